/*
 * Tests Marine's frontend state functions without starting a shell. Each cell is built from an
 * in-memory document and wrapped in a MutableStateCell, so a test can read its latest value and
 * update it. The first test runs updateMarineCell on a background coroutine and feeds it command
 * lists through a channel. Because that work is asynchronous, it polls the cell with eventually.
 * The second test sets a focus selector, calls moveCaret and reads back where the focus lands. The
 * third test checks the text that prettyPrint gives for durations.
 */
package fleet.marine

import andel.editor.CaretPosition
import andel.text.Text
import com.jetbrains.rhizomedb.newEntity
import fleet.api.exec.Line
import fleet.common.document.DocumentEntity
import fleet.common.document.newEditor
import fleet.common.run.api.RunOutputEntity
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.TerminalCommand
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.withCellUID
import fleet.marine.frontend.MarineCell
import fleet.marine.frontend.MarineCellFocus
import fleet.marine.frontend.MarineCellPart.INPUT
import fleet.marine.frontend.MarineCellPart.OUTPUT
import fleet.marine.frontend.MoveDirection
import fleet.marine.frontend.initMarineCell
import fleet.marine.frontend.initMarineState
import fleet.marine.frontend.moveCaret
import fleet.marine.frontend.prettyPrint
import fleet.marine.frontend.updateMarineCell
import fleet.util.UID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import noria.MutableStateCell

class MarineStateTest {
  /**
   * Every cell that cell() builds, and the updateMarineCell call in the first test, are given this
   * same plugin scope.
   */
  private val pluginScope = PluginScope(GlobalScope)
  /**
   * One run node, with an output entity attached, is shared by every cell and by updateMarineCell.
   */
  private val runNode = newEntity(SequentialRunNodeEntity::class.java) { output = newEntity(RunOutputEntity::class.java) {} }

  /**
   * Gives each cell a random UID and a document holding input. Its editor has a single caret at
   * offset 0. The default "" gives an empty input.
   */
  private fun cell(input: String = "") = MutableStateCell(initMarineCell(UID.random(), newEditor(newEntity(DocumentEntity::class.java) {
    text = Text.makeText(input)
  }, listOf(CaretPosition(0))), runNode, pluginScope))

  /**
   * The text of the cell's output editor, as a String. The test compares it with the sent lines
   * joined by newlines.
   */
  private val MarineCell.output get() = outputState.simpleEditorState.document.text.charSequence().toString()

  @Test
  fun `output reaches the cell, a completion completes it and a newer command clears it`() = runBlocking {
    val cell = cell()
    // The state holds just this one cell, so commands tagged with its UID have a single cell to
    // reach.
    val marineState = MutableStateCell(initMarineState().copy(cells = persistentListOf(cell)))
    // An unlimited channel, so trySend never fails for lack of room while the channel is open.
    val output = Channel<List<TerminalCommand>>(Channel.UNLIMITED)
    // Launched in GlobalScope rather than as a child of runBlocking, so nothing waits for it. The
    // job.cancel at the end stops it. The second channel is never written to by the test.
    val job = GlobalScope.launch(Dispatchers.Default) { updateMarineCell(runNode, Channel(Channel.UNLIMITED), output, marineState, pluginScope) }
    // Tags the command with the cell's UID and then sends it as a one-element list. apply returns
    // the command itself.
    fun send(command: TerminalCommand) = output.trySend(listOf(command.apply { withCellUID(cell.value.uid) }))

    // The begin marker is sent without a cell UID.
    output.trySend(listOf(TerminalCommand.ExecutionUnitBegin))
    send(TerminalCommand.AppendHistory(listOf(Line("hello"), Line("world")), 1))
    // "hello" and "world" arrive as two Lines, and the expected output joins them as
    // "hello\nworld".
    eventually { cell.value.output == "hello\nworld" }
    // The arguments are exit code 2, elapsed time 5000 and timestamp 2. The first prompt line is
    // wrapped, so it joins "b" with no newline, and the prompt expected below is "~/a/" + "b" +
    // "\n" + "$ ".
    send(TerminalCommand.ExecutionUnitComplete(2, 5_000, listOf(Line("~/a/", isWrapped = true), Line("b"), Line("$ ")), 2))
    // Waits for both the status and the prompt before any assert reads them.
    eventually { cell.value.cellStatus == MarineCellStatus.Complete(2) && marineState.value.currentPrompt.text.isNotEmpty() }
    assertEquals(2 to 5_000L, cell.value.exitCode to cell.value.elapsedTime)
    assertEquals("~/a/b\n$ ", marineState.value.currentPrompt.text)
    // New history with timestamp 3 replaces the completed output instead of extending it. The
    // result is "again", not "hello\nworld\nagain".
    send(TerminalCommand.AppendHistory(listOf(Line("again")), 3))
    eventually { cell.value.output == "again" }
    // The new output also sets the status back to Running and clears the exit code.
    assertEquals(MarineCellStatus.Running to null, cell.value.cellStatus to cell.value.exitCode)
    job.cancel()
  }

  @Test
  fun `focus moves between the parts of neighbouring cells`() = runBlocking {
    val cells = listOf(cell("first"), cell("second"), cell("third"))
    // The selector starts empty; move sets it before each call.
    val selector = MutableStateCell<MarineCellFocus?>(null)
    // Puts the focus on the given part of cell from, lets moveCaret move it and returns where the
    // focus ended.
    suspend fun move(direction: MoveDirection, from: Int, part: fleet.marine.frontend.MarineCellPart): MarineCellFocus? {
      selector.update { MarineCellFocus(cells[from].value.uid, part) }
      moveCaret(direction, cells, cells[from].value, selector)
      return selector.value
    }

    // From a cell's output, Up goes to the same cell's input.
    assertEquals(MarineCellFocus(cells[1].value.uid, INPUT), move(MoveDirection.UP, 1, OUTPUT))
    // That move puts the caret at the end of the input: offset 6 is "second".length.
    assertEquals(listOf(6L), cells[1].value.inputEditorState.carets.map { it.offset })
    assertEquals(MarineCellFocus(cells[2].value.uid, INPUT), move(MoveDirection.DOWN, 1, OUTPUT))
    // Down from the last cell's output finds no cell below, so the focus stays where it was.
    assertEquals(MarineCellFocus(cells[2].value.uid, OUTPUT), move(MoveDirection.DOWN, 2, OUTPUT))
    // Up from the first cell's input also stays put.
    assertEquals(MarineCellFocus(cells[0].value.uid, INPUT), move(MoveDirection.UP, 0, INPUT))
    cells[0].update { it.copy(cellStatus = MarineCellStatus.Running) }
    // Once cell 0 is running, Up from cell 1's input lands on cell 0's output.
    assertEquals(MarineCellFocus(cells[0].value.uid, OUTPUT), move(MoveDirection.UP, 1, INPUT))
    // That move also queues a command on cell 0's output channel.
    assertNotNull(cells[0].value.outputState.updateCommands.tryReceive().getOrNull())
    // Down from a running cell's input goes to its own output.
    assertEquals(MarineCellFocus(cells[0].value.uid, OUTPUT), move(MoveDirection.DOWN, 0, INPUT))
  }

  @Test
  fun `durations print with the given precision`() {
    // 1,234,567 ns is 1.234567 ms, which rounds to three decimals as 1.235ms.
    assertEquals("1.235ms", 1_234_567.nanoseconds.prettyPrint(3))
    assertEquals("5.0s", 5.seconds.prettyPrint(1))
    // 65 seconds print as minutes and seconds, with no decimals.
    assertEquals("1m 5s", 65.seconds.prettyPrint(3))
  }
}
