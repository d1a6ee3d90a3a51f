// Stand-in for Fleet's terminal (the host is absent): terminal tools and renderers, the terminal state and the
// history of its lines, and the plain renderer used for the alternative buffer.
package fleet.frontend.run.impl.terminal

import andel.editor.Components
import andel.editor.Document
import andel.editor.MutableEditor
import andel.editor.SimpleEditorState
import andel.editor.SoftWrapBuilder
import andel.editor.ComponentKey
import andel.editor.simpleEditor
import andel.lexer.LexChunk
import andel.lexer.LexRope
import andel.text.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fleet.api.FileAddress
import fleet.api.exec.Line
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.foundation.focusBindingGroup
import fleet.compose.foundation.focusData
import fleet.compose.theme.theme
import fleet.frontend.editor.EditorLayoutFocusPlace
import fleet.frontend.run.impl.terminal.view.TerminalToolbar
import fleet.kernel.plugins.PluginScope
import fleet.protocol.run.RunTask
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.lens
import noria.model.CommonDataKeys
import noria.ui.components.editor.Editor
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.components.editor.simpleEditorModel
import noria.ui.withModifier

interface TerminalTool {
  suspend fun createTerminalRunTask(workingDirectory: FileAddress): RunTask

  @Composable
  fun NoriaContext.terminalView(runNode: EntityWithOutput)

  val terminalVersion: String?
}

interface TerminalRenderer {
  fun initState(node: EntityWithOutput): Any?

  suspend fun update(node: EntityWithOutput, input: SendChannel<StdinCommand>, output: ReceiveChannel<List<TerminalCommand>>, state: StateCell<Any?>)

  @Composable
  fun NoriaContext.terminalView(viewId: String, node: EntityWithOutput, terminalState: StateCell<*>, selectorState: StateCell<*>)
}

sealed class BufferBasedTerminalViewCell {
  class Terminal(val cell: StateCell<TerminalState>) : BufferBasedTerminalViewCell()
  class Unknown(val cell: StateCell<*>) : BufferBasedTerminalViewCell()
}

enum class TerminalLexeme { DEFAULT }

fun Line.toLexChunk(): LexChunk<TerminalLexeme> = LexChunk(text().length, TerminalLexeme.DEFAULT)

class TerminalHyperlinkComponent(val lines: List<Int>) {
  companion object : ComponentKey<TerminalHyperlinkComponent>
}

data class TerminalState(
  val simpleEditorState: SimpleEditorState,
  val lexemeStore: LexRope<TerminalLexeme>,
  val lines: List<Int>,
  val mouseMode: Boolean,
  val arrowKeysMode: Boolean,
  val keypadMode: Boolean,
  val caretOffset: Long,
  val vCol: Int,
  val cursorVisible: Boolean,
  val cursorBlinking: Boolean,
  val cursorShape: String,
  val keyboardChannel: Channel<Blob>,
  val updateCommands: Channel<(MutableEditor) -> Unit>,
) {
  companion object {
    val softWrapBuilder = object : SoftWrapBuilder {}
  }
}

fun initTerminalState(outputHolder: EntityWithOutput, pluginScope: PluginScope): TerminalState = TerminalState(
  simpleEditor(showLineNumbers = false, softWraps = true, softWrapBuilder = TerminalState.softWrapBuilder,
               components = Components(mapOf(TerminalHyperlinkComponent to TerminalHyperlinkComponent(emptyList())))),
  LexRope.Ops.trivial(0, TerminalLexeme.DEFAULT), emptyList(), false, false, false, 0, 0, true, false, "block",
  Channel(Channel.UNLIMITED), Channel(Channel.UNLIMITED))

data class Coords(val x: Int, val y: Int)

class CursorPosition(val offset: Long, val vCol: Int)

/** The lines that left the screen and the screen's own; the same command is applied once. */
class History {
  private val lines = mutableListOf<Line>()
  private var screen = emptyList<Line>()
  private var last: Any? = null

  private fun apply(command: Any) {
    if (command === last) return
    last = command
    if (command is TerminalCommand.UpdateScreen) screen = command.screen.lines
    else {
      (command as List<*>).forEach { lines += (it as TerminalCommand.AppendHistory).lines }
      screen = emptyList()
    }
  }

  internal fun text(command: Any): String = apply(command).let { (lines + screen).joinToString("\n") { it.text() } }

  internal fun offsetOfRow(row: Int): Long = (lines + screen.take(row)).sumOf { it.text().length + 1 }.toLong()
}

fun List<TerminalCommand>.pollCommands(output: ReceiveChannel<List<TerminalCommand>>): ArrayDeque<TerminalCommand> =
  ArrayDeque(this).also { while (true) it += output.tryReceive().getOrNull() ?: break }

fun getCursorPoint(updateScreen: TerminalCommand.UpdateScreen): Coords =
  Coords(updateScreen.screen.cursorX, (updateScreen.screen.lines.size - 1).coerceAtLeast(0))

fun getCursorPositionByCoordinates(history: History, text: Text, cursor: Coords): CursorPosition =
  CursorPosition(history.offsetOfRow(cursor.y) + cursor.x, cursor.x)

private fun SimpleEditorState.withText(text: String) = copy(document = Document(Text.makeText(text), document.components))

fun updateEditor(state: SimpleEditorState, history: History, appendHistory: List<TerminalCommand.AppendHistory>): SimpleEditorState =
  state.withText(history.text(appendHistory))

fun updateEditor(state: SimpleEditorState, history: History, updateScreen: TerminalCommand.UpdateScreen): SimpleEditorState =
  state.withText(history.text(updateScreen))

/** Colours are dropped from the stream, so every lexeme is the default one. */
fun updateLexemeStore(store: LexRope<TerminalLexeme>, history: History, appendHistory: List<TerminalCommand.AppendHistory>): LexRope<TerminalLexeme> =
  LexRope.Ops.trivial(history.text(appendHistory).length, TerminalLexeme.DEFAULT)

fun updateLexemeStore(store: LexRope<TerminalLexeme>, history: History, updateScreen: TerminalCommand.UpdateScreen): LexRope<TerminalLexeme> =
  LexRope.Ops.trivial(history.text(updateScreen).length, TerminalLexeme.DEFAULT)

/** The plain terminal: one editor with all the lines; what is typed into it goes to the process. */
class FleetTerminalRenderer(private val pluginScope: PluginScope) : TerminalRenderer {
  override fun initState(node: EntityWithOutput): Any? = initTerminalState(node, pluginScope)

  @Suppress("UNCHECKED_CAST")
  override suspend fun update(node: EntityWithOutput, input: SendChannel<StdinCommand>, output: ReceiveChannel<List<TerminalCommand>>, state: StateCell<Any?>) {
    val terminal = state as StateCell<TerminalState>
    val history = History()
    coroutineScope {
      launch { for (blob in terminal.value.keyboardChannel) input.send(StdinCommand(blob)) }
      for (batch in output) for (command in batch) when (command) {
        is TerminalCommand.AppendHistory -> terminal.update { it.copy(simpleEditorState = updateEditor(it.simpleEditorState, history, listOf(command))) }
        is TerminalCommand.UpdateScreen -> terminal.update { it.copy(simpleEditorState = updateEditor(it.simpleEditorState, history, command)) }
        else -> {}
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun NoriaContext.terminalView(viewId: String, node: EntityWithOutput, terminalState: StateCell<*>, selectorState: StateCell<*>) {
    val state = terminalState as StateCell<TerminalState>
    val model = object : EditorModel {
      override val editor = simpleEditorModel(lens(state, { it.simpleEditorState }, { s, e -> s.copy(simpleEditorState = e) })).editor
      override suspend fun type(text: String) {
        state.value.keyboardChannel.send(Blob(text.toByteArray()))
      }
    }
    withModifier(Modifier.focusBindingGroup(EditorLayoutFocusPlace.Editor)) {
      Editor(EditorData(theme, null), model, Modifier.focusData { put(CommonDataKeys.editorModel, model) })
    }
  }
}

@Composable
fun NoriaContext.TerminalSearchPanelWithFloatingToolbar(cell: StateCell<TerminalState>, runNode: EntityWithOutput, toolbar: TerminalToolbar) =
  ui.text("[search] [${toolbar.name}]")
