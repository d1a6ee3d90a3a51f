/*
 * Drives runMarineNotebook through four unbounded channels. The tests write cell commands and
 * shell output, then read what reaches the shell and what comes back as cell output. Each test
 * launches the notebook on Dispatchers.Default, waits for its notebook entity, checks cell
 * statuses and history step by step, and cancels the job at the end.
 */
package fleet.marine

import com.jetbrains.rhizomedb.lookupOne
import com.jetbrains.rhizomedb.newEntity
import fleet.common.run.api.RunOutputEntity
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineCellStatus
import fleet.marine.common.MarineNotebookEntity
import fleet.marine.common.asExecInput
import fleet.marine.common.getCellUID
import fleet.marine.common.runMarineNotebook
import fleet.marine.common.withCellUID
import fleet.rpc.core.Blob
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MarineNotebookTest {
  private val runNode = newEntity(SequentialRunNodeEntity::class.java) { output = newEntity(RunOutputEntity::class.java) {} }
  /**
   * UNLIMITED capacity means trySend in exec always finds room and sends never suspend.
   */
  private val cellInput = Channel<StdinCommand>(Channel.UNLIMITED)
  private val shellInput = Channel<StdinCommand>(Channel.UNLIMITED)
  private val shellOutput = Channel<List<TerminalCommand>>(Channel.UNLIMITED)
  private val cellOutput = Channel<List<TerminalCommand>>(Channel.UNLIMITED)

  private fun notebook(): MarineNotebookEntity {
    // The notebook counts as ready once the output's tabEntity is set; the notebook found must be
    // that tab.
    eventually { runNode.output.tabEntity != null }
    return lookupOne(MarineNotebookEntity::outputHolder, runNode)!!.also { assertSame(it, runNode.output.tabEntity?.tab) }
  }

  /**
   * Tags the text with the cell's uid and marks it as exec input, which asks the notebook to run
   * that cell.
   */
  private fun exec(cell: MarineCellEntity, text: String) =
    cellInput.trySend(StdinCommand(Blob(text.toByteArray())).withCellUID(cell.uid).asExecInput())

  private suspend fun shellReceives() = shellInput.receive().data.bytes.decodeToString()

  /**
   * Reports the current execution unit as complete at the given timestamp, then waits for the
   * forwarded output so that later checks see its effect.
   */
  private suspend fun complete(timestamp: Long) {
    shellOutput.send(listOf(TerminalCommand.ExecutionUnitComplete(0, 1, emptyList(), timestamp)))
    cellOutput.receive()
  }

  @Test
  fun `the last cell runs with its output tagged, completes, and a new cell follows`() = runBlocking {
    val job = launch(Dispatchers.Default) { runMarineNotebook(runNode, cellInput, shellInput, shellOutput, cellOutput) }
    val notebook = notebook()
    val cell = notebook.cells.single()
    assertEquals(MarineCellStatus.Created, cell.status)
    // Running the only cell sends its text plus a newline to the shell, sets the cell to Running
    // and adds the text to history.
    exec(cell, "echo a")
    assertEquals("echo a\n", shellReceives())
    assertEquals(MarineCellStatus.Running to listOf("echo a"), cell.status to notebook.history)
    shellOutput.send(listOf(TerminalCommand.AppendHistory(emptyList(), 1)))
    // Output that arrives while the cell runs comes back tagged with that cell's uid.
    assertEquals(cell.uid, cellOutput.receive().single().getCellUID())
    // Completion at timestamp 2 turns the cell into Complete(2) and appends a fresh Created cell.
    complete(2)
    eventually { notebook.cellsOrder.size == 2 }
    assertEquals(MarineCellStatus.Complete(2), cell.status)
    assertEquals(MarineCellStatus.Created, notebook.cells.last().status)
    shellOutput.send(listOf(TerminalCommand.AppendHistory(emptyList(), 3)))
    // Output after completion, when no cell is running, carries no cell uid.
    assertNull(cellOutput.receive().single().getCellUID())
    job.cancel()
  }

  @Test
  fun `an older cell run while another runs waits for it`() = runBlocking {
    val job = launch(Dispatchers.Default) { runMarineNotebook(runNode, cellInput, shellInput, shellOutput, cellOutput) }
    val notebook = notebook()
    val first = notebook.cells.single()
    exec(first, "echo a")
    shellReceives()
    complete(1)
    eventually { notebook.cells.size == 2 }
    val second = notebook.cells.last()
    exec(second, "sleep 1")
    assertEquals("sleep 1\n", shellReceives())
    // Running the first cell again while the second runs puts the first in Waiting and sends
    // nothing to the shell.
    exec(first, "echo b")
    eventually { first.status == MarineCellStatus.Waiting }
    assertNull(shellInput.tryReceive().getOrNull())
    // Completing the second cell at 2 releases the waiting one: "echo b" reaches the shell and the
    // first cell runs.
    complete(2)
    assertEquals("echo b\n", shellReceives())
    assertEquals(MarineCellStatus.Running to MarineCellStatus.Complete(2), first.status to second.status)
    eventually { notebook.cells.size == 3 }
    // History follows the order commands reached the shell, not the order of the cells.
    assertEquals(listOf("echo a", "sleep 1", "echo b"), notebook.history)
    job.cancel()
  }
}
