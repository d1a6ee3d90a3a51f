/*
 * Returns the alternative selector state's current value, read through the scope it is given.
 */
package fleet.marine.frontend

import noria.ReadScope
import noria.StateCell

internal class AlternativeFocusGetter(private val alternativeSelectorState: StateCell<Any?>) : (ReadScope) -> Any? {
  override fun invoke(scope: ReadScope): Any? = scope.read(alternativeSelectorState)
}
