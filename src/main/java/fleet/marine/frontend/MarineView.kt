/*
 * Renders a terminal's output as a notebook of cells, each with a header, an input editor, an
 * output area and a footer, using Noria cells and Compose layout. marineView builds the view-wide
 * state (scroll position, text spec, font metrics, command history, the list of cell states) and
 * hands it to the notebook content inside a size-measuring column. The notebook content is built
 * from the per-cell composables marineCell, marineCellHeader, marineCellInput, marineCellOutput
 * and marineCellFooter. Cell focus is shared through one StateCell<MarineCellFocus?>, and keyboard
 * input reaches the process through a SendChannel<StdinCommand>.
 */
package fleet.marine.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.foundation.contextActions
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.localTheme
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.frontend.localPluginScope
import fleet.frontend.run.impl.terminal.view.measureSize
import fleet.frontend.run.impl.terminal.view.terminalHighlighter
import fleet.frontend.run.impl.terminal.view.withTerminalTextSpec
import fleet.frontend.ui.db.durableState
import fleet.kernel.saga
import fleet.rpc.core.Blob
import fleet.util.UID
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.logging.loggerNameFromSource
import kotlin.time.Duration
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.receiveAsFlow
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.cell
import noria.lens
import noria.memo
import noria.readNonReactive
import noria.state
import noria.ui.components.editor.Editor
import noria.ui.components.editor.editorData
import noria.ui.components.editor.gridAlignedMonospacedFontMetrics
import noria.ui.components.editor.simpleEditorModel
import noria.ui.core.boundary
import noria.ui.core.focusState
import noria.ui.withModifier

/**
 * File-level logger; the cell composables below use it only for trace messages when they redraw.
 */
private val logger: KLogger = KLoggers.logger(loggerNameFromSource(MarineViewLoggerSource))

@Composable
fun NoriaContext.marineView(viewId: String,
                            outputHolder: EntityWithOutput,
                            marineState: StateCell<MarineState>,
                            selectorState: StateCell<MarineCellFocus?>) {
  // The scroll state is durable and keyed by viewId on outputHolder, so each view over the same
  // output keeps its own scroll position across recompositions.
  val scrollStateCell = durableState(outputHolder, "terminalScrollState/$viewId", InitialScrollState)
  val textSpec = memo(ReadTerminalTextSpec)
  // Font metrics are derived from the memoized text spec, so they are computed again only when
  // that spec changes.
  val fontMetrics = memo {
    gridAlignedMonospacedFontMetrics(textSpec)
  }
  val history = cell(ReadNotebookHistory(outputHolder))
  val notebookState = notebookState(outputHolder, selectorState)
  // The notebook cells are read non-reactively, so this update copies the current list into
  // marineState without subscribing marineView to later list changes.
  marineState.update { marineState -> marineState.copy(cells = notebookState.readNonReactive().toPersistentList()) }

  // The same padding value goes to measureSize and to the notebook content, so the measured width
  // and the drawn padding agree.
  val paddingWidth = 8.dp
  val prompt = cell { read(marineState).currentPrompt }
  val keyboard = cell { read(marineState).commandInput }

  Column(Modifier
           .fillMaxWidth()
           .background(theme[ThemeKeys.terminalAnsiBackgroundBrightWhite]),
         propagateMinConstraints = true) {
    measureSize(fontMetrics,
                ResizeTerminalOnMeasure(this, outputHolder),
                paddingWidth,
                MarineNotebookContent(notebookState,
                                               scrollStateCell,
                                               keyboard,
                                               outputHolder,
                                               history,
                                               prompt,
                                               selectorState,
                                               textSpec,
                                               paddingWidth))
  }
}

@Composable
private fun NoriaContext.notebookState(outputHolder: EntityWithOutput, selectorState: StateCell<MarineCellFocus?>): Cell<List<StateCell<MarineCell>>> {
  return cell(ReadNotebookCells(outputHolder, selectorState))
}

@Composable
internal fun NoriaContext.marineCell(uid: UID, outputHolder: EntityWithOutput, history: Cell<List<String>>, notebookState: Cell<List<Cell<MarineCell>>>, cellState: StateCell<MarineCell>, prompt: Cell<MarinePrompt>, keyboard: SendChannel<StdinCommand>, cellSelectionState: StateCell<MarineCellFocus?>, textSpec: TextSpec, paddingWidth: Dp) {
  logger.trace { "Redraw Marine Cell: $uid" }
  // Narrows the shared focus to this cell: it yields the focused part only when the focus's
  // cellUID equals uid, and null otherwise; writes go through SetFocusedPart.
  val partSelectorState = lens(cellSelectionState, {
    it?.takeIf { x -> x.cellUID == uid }?.part
  }, SetFocusedPart)
  Column(Modifier.padding(paddingWidth),
         content = MarineCellContent(uid, cellState, prompt, textSpec, history, notebookState, cellSelectionState, keyboard, outputHolder, partSelectorState))
}

@Composable
internal fun NoriaContext.promptView(prompt: MarinePrompt, textSpec: TextSpec) {
  // Editor state is seeded from the prompt once; later changes to prompt.editorState do not reset
  // it.
  val model = state { prompt.editorState }
  // remember keeps one editor model bound to the state cell for the life of this composition.
  val editorModel = remember { simpleEditorModel(model) }
  val syntaxHighlighter = memo { terminalHighlighter(prompt.syntax) }

  // editorData combines the prompt's editor state, the theme adjusted to the terminal text spec,
  // and the syntax highlighter built above.
  val editorData = memo {
    prompt.editorState.editorData(
      model,
      theme.withTerminalTextSpec(textSpec),
      syntax = prompt.syntax,
      highlighter = syntaxHighlighter
    )
  }

  // The Editor reads the theme from the composition local, so it must be given editorData.theme
  // for the terminal text spec to take effect.
  CompositionLocalProvider(
    localTheme provides editorData.theme,
  ) {
    Editor(
      editorData,
      editorModel,
      modifier = Modifier.fillMaxWidth()
    )
  }
}

@Composable
internal fun ColumnScope.marineCellHeader(uid: UID, cellState: Cell<MarineCell>, promptCell: Cell<MarinePrompt>, textSpec: TextSpec) {
  // boundary confines recomposition to this header when the cell, the prompt or the focus changes.
  boundary {
    logger.trace { "Redraw Marine Cell Header: $uid" }
    val historyPrompt = memo(ReadLastExecPrompt(cellState))
    val cellStatus = memo(ReadCellStatus(cellState))
    val isFocused = read(focusState())
    val prompt = read(promptCell)
    Box(propagateMinConstraints = true,
        content = MarineCellHeaderContent(isFocused, historyPrompt, prompt, textSpec, cellStatus))
  }
}

@Composable
internal fun NoriaContext.marineCellInput(uid: UID, history: Cell<List<String>>, notebookState: Cell<List<Cell<MarineCell>>>, cellState: Cell<MarineCell>, selectorState: StateCell<MarineCellFocus?>, keyboard: SendChannel<StdinCommand>, textSpec: TextSpec, modifier: Modifier = Modifier) {
  // The plugin scope is passed to each context action for use when it runs.
  val plugin = getCurrent(localPluginScope)
  logger.trace { "Redraw Marine Cell Input: $uid" }
  withModifier(modifier
                 .fillMaxWidth()
                 .contextActions(listOf(MarineExecAction(cellState, selectorState, keyboard, plugin), MarineHistoryAction(uid, history, false, plugin), MarineHistoryAction(uid, history, true, plugin)))) {
    boundary(MarineCellInputContent(cellState, textSpec, plugin))
  }
}

@Composable
internal fun NoriaContext.marineCellOutput(uid: UID, outputHolder: EntityWithOutput, notebookState: Cell<List<Cell<MarineCell>>>, cellState: StateCell<MarineCell>, selectorState: StateCell<MarineCellFocus?>, keyboard: SendChannel<StdinCommand>?, textSpec: TextSpec, modifier: Modifier = Modifier) {
  // Visible offsets are durable per cell, keyed by uid.id, so each cell's output keeps its own
  // position.
  val visibleOffsets = durableState(outputHolder, "visibleOffsets/marine/${uid.id}", InitialVisibleOffsets)

  val outputSelectorState = state(InitialOutputSelectorState)
  val composableTextCell = state(InitialComposableTextCell)
  val plugin = getCurrent(localPluginScope)
  // input typed into the output terminal goes through this channel, drained by a saga in the plugin scope
  val keyboardChannel = remember {
    Channel<Blob>().also { channel ->
      plugin.saga {
        channel.receiveAsFlow().collect(OutputKeyboardForwarder(keyboard, uid))
      }
    }
  }
  // Each read of the cell's output state is copied with keyboardChannel replaced, so the output
  // terminal always sends input to this composable's channel.
  val terminalStateCell = cell { read(cellState).outputState.copy(keyboardChannel = keyboardChannel) }

  val editorModel = remember { MarineCellOutputEditorModel(terminalStateCell, cellState) }

  withModifier(modifier
                 .fillMaxWidth()
                 .overrideContextActions(listOf(MarineArrowUpAction(notebookState, cellState, selectorState, plugin), MarineArrowDownAction(notebookState, cellState, selectorState, plugin)))) {
    boundary(MarineCellOutputContent(cellState, terminalStateCell, uid, composableTextCell, editorModel, visibleOffsets, outputHolder, textSpec, keyboardChannel, outputSelectorState))
  }
}

@Composable
internal fun ColumnScope.marineCellFooter(uid: UID, cellState: Cell<MarineCell>) {
  boundary {
    logger.trace { "Redraw Marine Cell Footer: $uid" }
    val pair = memo(ReadElapsedTimeAndExitCode(cellState))
    // The memoized pair is split into elapsed time and exit code for the footer row.
    val (elapsedTime, exitCode) = pair

    Row(content = MarineCellFooterContent(elapsedTime, exitCode))
  }
}

/**
 * Rounds the number at the end of Duration.toString to precision decimals and keeps the trailing
 * unit. For example, "1.234567s" with precision 2 drops to "1.234567", formats to "1.23" and gets
 * "s" back, giving "1.23s". A multi-unit string such as "1m 30.5s" leaves "1m 30.5", which does
 * not parse, so the original string is returned unchanged.
 */
internal fun Duration.prettyPrint(precision: Int): String {
  val string = toString()
  return string.dropLastWhile { c -> c.isDigit().not() }.toDoubleOrNull()?.let { double ->
    "%.${precision}f".format(double) + string.takeLastWhile { it.isDigit().not() }
  } ?: string
}
