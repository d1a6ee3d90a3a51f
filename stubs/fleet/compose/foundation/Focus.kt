// Stand-in for Fleet's compose foundation (the host is absent): focus bindings and groups, context actions and
// focus data, recorded by the render they are part of.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import noria.ClosureContext
import noria.ReadScope
import noria.model.Action
import noria.model.DataKey

class FocusBinding<T>(val get: ReadScope.() -> T, val set: ClosureContext.(T) -> Unit)

fun Modifier.focusBinding(binding: FocusBinding<*>): Modifier = then { it.binding = binding }

fun Modifier.focusBindingGroup(key: Any?): Modifier = then { ui ->
  ui.focused = ui.focused && ui.binding?.get?.invoke(ui.readScope) == key
}

fun Modifier.contextActions(actions: List<Action>): Modifier = then { it.actions = actions + it.actions }

fun Modifier.overrideContextActions(actions: List<Action>): Modifier = then { it.overrides = it.overrides + actions }

class FocusDataBuilder {
  val values = HashMap<DataKey<*>, Any?>()
  fun <T> put(key: DataKey<T>, value: T) {
    values[key] = value
  }
}

fun Modifier.focusData(f: FocusDataBuilder.() -> Unit): Modifier = then { it.data = it.data + FocusDataBuilder().apply(f).values }
