package fleet.marine.frontend

import fleet.util.UID
import noria.ReadScope
import noria.StateCell

// The notebook's focused cell is the selector's cell.
internal class FocusedCellGetter(
  private val selectorState: StateCell<MarineCellFocus?>,
) : (ReadScope) -> UID? {
  /**
   * Null when nothing is selected, so then no cell is focused.
   */
  override fun invoke(scope: ReadScope): UID? = scope.read(selectorState)?.cellUID
}
