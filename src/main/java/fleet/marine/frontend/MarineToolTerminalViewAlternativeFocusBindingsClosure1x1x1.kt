package fleet.marine.frontend

import noria.ReadScope
import noria.StateCell

internal class MarineToolTerminalViewAlternativeFocusBindingsClosure1x1x1(private val alternativeSelectorState: StateCell<Any?>) : (ReadScope) -> Any? {
  override fun invoke(scope: ReadScope): Any? = scope.read(alternativeSelectorState)
}
