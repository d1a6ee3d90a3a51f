/*
 * Returns the main selector state's current focus, possibly null, read through the given scope.
 */
package fleet.marine.frontend

import noria.ReadScope
import noria.StateCell

internal class MainFocusGetter(private val mainSelectorState: StateCell<MarineCellFocus?>) : (ReadScope) -> MarineCellFocus? {
  override fun invoke(scope: ReadScope): MarineCellFocus? = scope.read(mainSelectorState)
}
