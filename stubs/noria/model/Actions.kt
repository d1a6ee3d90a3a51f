// Stand-in for Fleet's noria (the host is absent): actions, their triggers and the data they require.
package noria.model

import kotlinx.coroutines.CoroutineScope
import noria.FocusedPart
import noria.ui.components.editor.EditorModel

class DataKey<T>(val name: String)

class Requirement<T>(val key: DataKey<T>)

enum class CommonTrigger { Confirm, ArrowUp, ArrowDown }

object CommonDataKeys {
  val editorModel = DataKey<EditorModel>("editorModel")
}

class Action(val id: String, val name: String, val trigger: CommonTrigger?, val requirements: List<Requirement<*>>,
             val callback: PerformScope.() -> Unit)

class ActionBuilder {
  internal var trigger: CommonTrigger? = null
  internal val requirements = mutableListOf<Requirement<*>>()
  internal var callback: PerformScope.() -> Unit = {}

  fun shortcut(trigger: CommonTrigger) {
    this.trigger = trigger
  }

  fun <T> required(key: DataKey<T>): Requirement<T> = Requirement(key).also { requirements += it }

  fun callback(f: PerformScope.() -> Unit) {
    callback = f
  }
}

fun buildAction(id: String, name: String, f: ActionBuilder.() -> Unit): Action =
  ActionBuilder().apply(f).let { Action(id, name, it.trigger, it.requirements, it.callback) }

class PerformScope(val coroutineScope: CoroutineScope, private val data: Map<DataKey<*>, Any?>) {
  internal var propagated = false

  @Suppress("UNCHECKED_CAST")
  fun <T> getValue(requirement: Requirement<T>): T = data[requirement.key] as T

  fun propagate() {
    propagated = true
  }
}

/** Runs the part's first action for the trigger that doesn't propagate; false when none takes it. */
fun FocusedPart.press(trigger: CommonTrigger, coroutineScope: CoroutineScope): Boolean =
  actions.filter { a -> a.trigger == trigger && a.requirements.all { it.key in data } }.any { action ->
    !PerformScope(coroutineScope, data).also(action.callback).propagated
  }
