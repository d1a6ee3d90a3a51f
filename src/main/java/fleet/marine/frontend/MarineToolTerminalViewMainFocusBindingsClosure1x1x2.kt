package fleet.marine.frontend

import noria.ClosureContext
import noria.StateCell

internal class MarineToolTerminalViewMainFocusBindingsClosure1x1x2(
    private val mainSelectorState: StateCell<MarineCellFocus?>
) : (ClosureContext, MarineCellFocus?) -> Unit {
    override fun invoke(updateContext: ClosureContext, newSelectorState: MarineCellFocus?) {
        mainSelectorState.update(MarineToolTerminalViewMainFocusBindingsClosure1x1x2x1(newSelectorState))
    }
}
