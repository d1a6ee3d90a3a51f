/*
 * Supplies EditorLayoutFocusPlace.Editor as the alternative selector's starting value.
 */
package fleet.marine.frontend

import fleet.frontend.editor.EditorLayoutFocusPlace

internal object InitialAlternativeSelectorState : () -> Any? {
  override fun invoke(): Any? = EditorLayoutFocusPlace.Editor
}
