/*
 * A change applied in a shared scope that sets a cell's history cursor and the command text it
 * keeps as backup.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.shared
import fleet.marine.common.MarineCellEntity

internal class MarineHistoryEntryChange(
    private val cellEntity: MarineCellEntity,
    private val nextHistoryEntry: Int,
    private val backup: String,
    private val history: List<String>,
) : (ChangeScope) -> Unit {

  override fun invoke(scope: ChangeScope) {
    scope.shared {
      // An index at or past the end of history leaves no cursor; with 3 entries, index 3 gives
      // null.
      cellEntity.currentHistoryEntry =
          if (nextHistoryEntry < history.size) nextHistoryEntry else null
      cellEntity.commandBackup = backup
    }
  }
}
