/*
 * Renders a cell's output as an editor over the terminal state's simple editor state, highlighted
 * from the terminal's lexeme store. Each run first drains the terminal state's pending update
 * commands, applying each to the editor model's editor. It then builds editor data and shows the
 * editor under that data's theme, exposing the editor model as focus data.
 */
package fleet.marine.frontend

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.foundation.focusData
import fleet.compose.theme.localTheme
import fleet.compose.theme.text.TextSpec
import fleet.compose.theme.theme
import fleet.frontend.run.impl.terminal.TerminalState
import fleet.frontend.run.impl.terminal.view.terminalHighlighter
import fleet.frontend.run.impl.terminal.view.withTerminalTextSpec
import fleet.rpc.core.Blob
import fleet.util.UID
import kotlinx.coroutines.channels.Channel
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.cell
import noria.memo
import noria.model.CommonDataKeys
import noria.ui.components.editor.Editor
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.editorData

internal class MarineCellOutputContent(
  private val cellState: StateCell<MarineCell>,
  private val terminalStateCell: Cell<TerminalState>,
  private val uid: UID,
  private val composableTextCell: StateCell<Any?>,
  private val editorModel: EditorModel,
  private val visibleOffsets: StateCell<LongRange>,
  private val outputHolder: EntityWithOutput,
  private val textSpec: TextSpec,
  private val keyboardChannel: Channel<Blob>,
  private val outputSelectorState: StateCell<Any?>,
) : (NoriaContext) -> Unit {
  override fun invoke(boundary: NoriaContext) {
    val terminalState = boundary.read(terminalStateCell)
    // caret moves sent to this output
    while (true) {
      // tryReceive never suspends, so the loop stops at the first empty or closed result; only the
      // updates already queued are applied in this pass.
      val update = terminalState.updateCommands.tryReceive().getOrNull() ?: break
      update(editorModel.editor)
    }
    // This cell re-reads the terminal state, so the model follows the simple editor state as the
    // terminal replaces it.
    val model = boundary.cell { read(terminalStateCell).simpleEditorState }
    val editorData = boundary.memo {
      // The same lexeme store is passed as the syntax and used to build the highlighter, so the
      // lexemes and their colours stay in step.
      terminalState.simpleEditorState.editorData(
        model,
        theme.withTerminalTextSpec(textSpec),
        syntax = terminalState.lexemeStore,
        highlighter = terminalHighlighter(terminalState.lexemeStore)
      )
    }
    boundary.CompositionLocalProvider(localTheme provides editorData.theme) {
      // Expose the output to the arrow actions
      Editor(editorData, editorModel, Modifier.focusData {
        put(CommonDataKeys.editorModel, editorModel)
      })
    }
  }
}
