/*
 * Updates the main selector state with ReplaceMainFocus built from the new focus; the update
 * context is not used.
 */
package fleet.marine.frontend

import noria.ClosureContext
import noria.StateCell

internal class MainFocusSetter(
    private val mainSelectorState: StateCell<MarineCellFocus?>
) : (ClosureContext, MarineCellFocus?) -> Unit {
    override fun invoke(updateContext: ClosureContext, newSelectorState: MarineCellFocus?) {
        mainSelectorState.update(ReplaceMainFocus(newSelectorState))
    }
}
