/*
 * A cell update that sets a new status. When the status changes to anything other than Complete,
 * clear runs first, using the run node, plugin scope and history map.
 */
package fleet.marine.frontend

import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.History
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellStatus
import fleet.util.UID

internal class UpdateCellStatus(
  val status: MarineCellStatus,
  val entity: SequentialRunNodeEntity,
  val pluginScope: PluginScope,
  val history: MutableMap<UID, History>
) : (MarineCell) -> MarineCell {
  override fun invoke(cell: MarineCell): MarineCell =
    if (cell.cellStatus != status && status !is MarineCellStatus.Complete) {
      clear(cell, entity as EntityWithOutput, pluginScope, history).copy(cellStatus = status)
    }
    else {
      cell.copy(cellStatus = status)
    }
}
