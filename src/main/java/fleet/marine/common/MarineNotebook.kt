package fleet.marine.common

import andel.text.Text
import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.DocumentEntity
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TabEntity
import fleet.common.run.api.TerminalCommand
import fleet.kernel.change
import fleet.marine.frontend.MarineLanguageId
import fleet.rpc.core.Blob
import fleet.util.UID
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The notebook of a Marine terminal, between its cells and its shell. The run node gets a notebook with one empty
 * cell; an exec input runs its cell (or lets it wait while another runs), adds its text to the history and sends it to
 * the shell; output is tagged with the cell that runs; a completion completes that cell, starts the next waiting one
 * and, after the notebook's last cell, adds a new empty cell.
 */
suspend fun runMarineNotebook(runNode: SequentialRunNodeEntity,
                              cellInput: ReceiveChannel<StdinCommand>,
                              shellInput: SendChannel<StdinCommand>,
                              shellOutput: ReceiveChannel<List<TerminalCommand>>,
                              cellOutput: SendChannel<List<TerminalCommand>>) {
  val notebook = change {
    new(MarineNotebookEntity::class) {
      outputHolder = runNode
      cells = emptyList()
      cellsOrder = emptyList()
      history = emptyList()
    }
  }
  addCell(notebook, runNode)
  change { runNode.output.tabEntity = new(TabEntity::class) { tab = notebook } }

  val lock = Mutex()
  var running: MarineCellEntity? = null
  val waiting = ArrayDeque<Pair<MarineCellEntity, StdinCommand>>()

  suspend fun start(cell: MarineCellEntity, command: StdinCommand) {
    running = cell
    change { cell.status = MarineCellStatus.Running }
    shellInput.send(StdinCommand(Blob(command.data.bytes + '\n'.code.toByte())))
  }

  coroutineScope {
    launch {
      for (command in cellInput) lock.withLock {
        val cell = command.getCellUID()?.let { lookupOne(MarineCellEntity::uid, it) }
        if (cell == null || !command.isExecInput()) return@withLock shellInput.send(command)
        change { notebook.history += command.data.bytes.decodeToString() }
        if (running == null) start(cell, command)
        else {
          waiting += cell to command
          change { cell.status = MarineCellStatus.Waiting }
        }
      }
    }
    for (batch in shellOutput) lock.withLock {
      val cell = running
      cell?.let { batch.forEach { command -> command.withCellUID(it.uid) } }
      cellOutput.send(batch)
      val complete = batch.filterIsInstance<TerminalCommand.ExecutionUnitComplete>().lastOrNull()
      if (cell == null || complete == null) return@withLock
      running = null
      change { cell.status = MarineCellStatus.Complete(complete.timestamp) }
      waiting.removeFirstOrNull()?.let { (next, command) -> start(next, command) }
      if (notebook.cellsOrder.last() == cell.uid) addCell(notebook, runNode)
    }
    cellOutput.close()
  }
}

private suspend fun addCell(notebook: MarineNotebookEntity, runNode: SequentialRunNodeEntity) = change {
  val cell = new(MarineCellEntity::class) {
    uid = UID.random()
    document = new(DocumentEntity::class) {
      text = Text.makeText("")
      language = MarineLanguageId
      location = runNode.workingDirectory
    }
    status = MarineCellStatus.Created
  }
  notebook.cells += cell
  notebook.cellsOrder += cell.uid
}
