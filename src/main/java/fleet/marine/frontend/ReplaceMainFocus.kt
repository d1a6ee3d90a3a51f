/*
 * A focus update that ignores the old value and returns the stored one, null included.
 */
package fleet.marine.frontend

internal class ReplaceMainFocus(private val newSelectorState: MarineCellFocus?) : (MarineCellFocus?) -> MarineCellFocus? {
  override fun invoke(it: MarineCellFocus?): MarineCellFocus? = newSelectorState
}
