/*
 * Sorts a notebook's cells by where their UIDs sit in its cellsOrder list.
 */
package fleet.marine.frontend

import fleet.marine.common.MarineCellEntity
import fleet.marine.common.MarineNotebookEntity

// Orders cells by their position in the notebook's cellsOrder
class CellsOrderComparator(private val notebookEntity: MarineNotebookEntity): Comparator<MarineCellEntity> {
  override fun compare(first: MarineCellEntity, second: MarineCellEntity): Int {
    // A cell missing from cellsOrder gets index -1 and sorts before every listed cell; each call
    // scans the list twice.
    return compareValues(notebookEntity.cellsOrder.indexOf(first.uid), notebookEntity.cellsOrder.indexOf(second.uid))
  }
}
