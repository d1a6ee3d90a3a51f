// Stand-in for Fleet's durable UI state (the host is absent): state kept per entity and key across renders.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.Entity
import noria.MutableStateCell
import noria.NoriaContext
import noria.StateCell

private val states = HashMap<Pair<Entity, String>, StateCell<*>>()

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableState(entity: Entity, key: String, init: () -> T): StateCell<T> = synchronized(states) {
  states[entity to key] as StateCell<T>? ?: MutableStateCell(init()).also { states[entity to key] = it }
}
