package fleet.marine.frontend

internal class MarineToolTerminalViewMainFocusBindingsClosure1x1x2x1(private val newSelectorState: MarineCellFocus?) : (MarineCellFocus?) -> MarineCellFocus? {
  override fun invoke(it: MarineCellFocus?): MarineCellFocus? = newSelectorState
}
