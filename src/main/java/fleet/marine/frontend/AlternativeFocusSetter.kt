/*
 * Replaces the alternative selector state's value with the new one, ignoring both the closure
 * context and the previous value.
 */
package fleet.marine.frontend

import noria.ClosureContext
import noria.StateCell

internal class AlternativeFocusSetter(private val alternativeSelectorState: StateCell<Any?>) : (ClosureContext, Any?) -> Unit {
  override fun invoke(scope: ClosureContext, newSelectorState: Any?) {
    alternativeSelectorState.update { newSelectorState }
  }
}
