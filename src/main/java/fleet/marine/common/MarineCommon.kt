/*
 * Defines the notebook and cell entities a Marine terminal keeps, and the metadata keys that route
 * commands to cells. Stdin commands get a cell's UID and an exec flag through copies, and only
 * those with both are run by the notebook. Shell output commands are tagged in place with the
 * running cell's UID.
 */
package fleet.marine.common

import com.jetbrains.rhizomedb.Entity
import fleet.common.document.DocumentEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.util.UID

/**
 * A cell starts Created, becomes Waiting while another cell runs, then Running, then Complete with
 * the timestamp of the shell's completion.
 */
sealed class MarineCellStatus {
  data object Created : MarineCellStatus()
  data object Waiting : MarineCellStatus()
  data object Running : MarineCellStatus()
  data class Complete(val timestamp: Long) : MarineCellStatus()
}

val MarineCellStatus.inProgress: Boolean
  get() = this == MarineCellStatus.Waiting || this == MarineCellStatus.Running

interface MarineNotebookEntity : Entity {
  var outputHolder: EntityWithOutput
  var cells: List<MarineCellEntity>
  var cellsOrder: List<UID>
  var history: List<String>
}

interface MarineCellEntity : Entity {
  var uid: UID
  var document: DocumentEntity
  var status: MarineCellStatus
  var currentHistoryEntry: Int?
  var commandBackup: String?
}

private const val CELL_UID = "marine.cellUID"
private const val EXEC_INPUT = "marine.execInput"

fun StdinCommand.withCellUID(uid: UID): StdinCommand = copy(metadata = metadata + (CELL_UID to uid))

fun StdinCommand.asExecInput(): StdinCommand = copy(metadata = metadata + (EXEC_INPUT to true))

/**
 * False when the key is absent or holds anything other than true.
 */
fun StdinCommand.isExecInput(): Boolean = metadata[EXEC_INPUT] == true

fun StdinCommand.getCellUID(): UID? = metadata[CELL_UID] as UID?

fun TerminalCommand.getCellUID(): UID? = metadata[CELL_UID] as UID?

internal fun TerminalCommand.withCellUID(uid: UID) {
  metadata[CELL_UID] = uid
}
