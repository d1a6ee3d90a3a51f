/*
 * Moves a cell's input through the notebook history, one step back or, with isNext, one step
 * forward. The cell entity's currentHistoryEntry holds the position, with null meaning outside the
 * history. commandBackup holds the text typed before the history was entered.
 * MarineExecActionCallback clears both after a run.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.kernel.change
import fleet.marine.common.MarineCellEntity
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.Cell
import noria.model.PerformScope
import noria.model.Requirement
import noria.readNonReactive
import noria.ui.components.editor.EditorModel

internal class MarineHistoryActionCallback(
    private val editorModel: Requirement<EditorModel>,
    private val historyCell: Cell<List<String>>,
    private val isNext: Boolean,
    private val uid: UID,
) : (PerformScope) -> Unit {
  override fun invoke(scope: PerformScope) {
    val editor = scope.getValue(editorModel).editor
    val history = readNonReactive(historyCell)
    val cellEntity = lookupOne(MarineCellEntity::uid, uid)
    val currentHistoryEntry = cellEntity?.currentHistoryEntry
    // Next only moves while in the history; an empty history has nothing to move through
    if (cellEntity == null || history.isEmpty() || (isNext && currentHistoryEntry == null)) {
      scope.propagate()
      return
    }
    // With three entries, stepping back from outside gives index 2, then 1, then 0, and stays at
    // 0; stepping forward from 2 gives 3, which is past the end.
    val nextHistoryEntry = when {
      isNext -> currentHistoryEntry!! + 1
      currentHistoryEntry == null -> history.lastIndex
      else -> (currentHistoryEntry - 1).coerceAtLeast(0)
    }
    // The backup is the text typed when the history was entered
    val backup = if (currentHistoryEntry == null) editor.document.text.charSequence().toString() else cellEntity.commandBackup ?: ""
    // Any index at or past history.size stands for the backup, so stepping forward beyond the
    // newest entry restores the typed text.
    val newText = if (nextHistoryEntry < history.size) history[nextHistoryEntry] else backup
    scope.coroutineScope.launch {
      // The position update and the text replacement are applied inside one change, using the
      // values computed before launching.
      change {
        MarineHistoryEntryChange(cellEntity, nextHistoryEntry, backup, history).invoke(this)
        MarineHistoryTextChange(newText).invoke(editor)
      }
    }
  }
}
