/*
 * Writes a cell UID into the notebook's focus state.
 */
package fleet.marine.frontend

import fleet.util.UID
import noria.ClosureContext
import noria.StateCell

// Focusing another cell of the notebook selects its input.
internal class FocusedCellSetter(
  private val selectorState: StateCell<MarineCellFocus?>,
) : (ClosureContext, UID?) -> Unit {
  override fun invoke(context: ClosureContext, cellUID: UID?) {
    // Null clears the focus, and the already focused cell keeps its current part; any other cell
    // gets its INPUT part.
    selectorState.update { focus ->
      cellUID?.let { focus?.takeIf { it.cellUID == cellUID } ?: MarineCellFocus(cellUID, MarineCellPart.INPUT) }
    }
  }
}
