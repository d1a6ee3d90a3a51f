/*
 * Runs a cell's input. It reads the cell state once, then, in a coroutine, returns early for a
 * cell still in progress. Otherwise it moves the selection to the output and sends the input text
 * as an exec input tagged with the cell UID. Finally it clears the cell entity's history position
 * and command backup.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.run.api.StdinCommand
import fleet.kernel.change
import fleet.kernel.shared
import fleet.marine.common.MarineCellEntity
import fleet.marine.common.asExecInput
import fleet.marine.common.inProgress
import fleet.marine.common.withCellUID
import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import noria.Cell
import noria.StateCell
import noria.model.PerformScope
import noria.readNonReactive

internal class MarineExecActionCallback(
    private val cellState: Cell<MarineCell>,
    private val selectorState: StateCell<MarineCellFocus?>,
    private val keyboard: SendChannel<StdinCommand>,
) : (PerformScope) -> Unit {

  override fun invoke(scope: PerformScope) {
    // The cell is read non-reactively before launching, so the coroutine works on this snapshot
    // even if the state changes meanwhile.
    val cell = cellState.readNonReactive()

    scope.coroutineScope.launch {
      // A cell whose status counts as in progress sends nothing, so pressing Enter again does not
      // queue it twice.
      if (cell.cellStatus.inProgress) return@launch

      // Only an existing selection moves to OUTPUT; a null selection stays null.
      selectorState.update { selection -> selection?.copy(part = MarineCellPart.OUTPUT) }

      // The text is sent without a trailing newline; given an exec input with a known cell UID,
      // runMarineNotebook records it in the history and appends the newline when it starts the
      // cell.
      keyboard.send(
          cell.inputEditorState.document.text
              .charSequence()
              .toString()
              .toByteArray()
              .let(::Blob)
              .let(::StdinCommand)
              .withCellUID(cell.uid)
              .asExecInput())

      // Leave history navigation once the command has been sent
      val cellEntity = lookupOne(MarineCellEntity::uid, cell.uid) ?: return@launch
      // With both fields cleared, the next backward step in MarineHistoryActionCallback starts
      // again from the newest entry and backs up whatever text is then typed.
      change {
        shared {
          cellEntity.currentHistoryEntry = null
          cellEntity.commandBackup = null
        }
      }
    }
  }
}
