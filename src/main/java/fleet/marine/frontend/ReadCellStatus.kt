/*
 * Reads a cell's status from its state cell, so a reader in this context follows status changes.
 */
package fleet.marine.frontend

import fleet.marine.common.MarineCellStatus
import noria.Cell
import noria.NoriaContext

internal class ReadCellStatus(
  private val cellState: Cell<MarineCell>
) : (NoriaContext) -> MarineCellStatus {
  override fun invoke(context: NoriaContext): MarineCellStatus =
    context.read(cellState).cellStatus
}
