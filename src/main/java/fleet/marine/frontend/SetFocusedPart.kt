/*
 * Moves focus to another part of the focused cell; a null part, or no previous focus, gives null.
 */
package fleet.marine.frontend

internal object SetFocusedPart : (MarineCellFocus?, MarineCellPart?) -> (MarineCellFocus?) {
  override operator fun invoke(previousData: MarineCellFocus?, selectionPart: MarineCellPart?): MarineCellFocus? {
    return with(selectionPart) {
      if (selectionPart != null) {
        previousData?.copy(part = selectionPart)
      } else {
        null
      }
    }
  }
}
