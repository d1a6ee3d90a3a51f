// Stand-in for Fleet's noria (the host is absent): the state of one render. Parts write lines into a text frame;
// modifiers set the focus binding, focus groups, actions and focus data of what they wrap. The first focused
// part that has focus data is the one keys and typing go to.
package noria

import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.Modifier
import fleet.compose.foundation.FocusBinding
import noria.model.Action
import noria.model.DataKey
import noria.ui.components.editor.EditorModel

class FocusedPart(val model: EditorModel, val data: Map<DataKey<*>, Any?>, val actions: List<Action>)

class Ui(var locals: Map<CompositionLocal<*>, Any?>) {
  val lines = mutableListOf<String>()
  var focused = true
  var binding: FocusBinding<*>? = null
  var actions: List<Action> = emptyList()
  var overrides: List<Action> = emptyList()
  var data: Map<DataKey<*>, Any?> = emptyMap()
  var focusedPart: FocusedPart? = null
  val readScope = object : ReadScope {}

  companion object {
    val rendering = ThreadLocal<Ui>()
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> current(local: CompositionLocal<T>): T = if (local in locals) locals[local] as T else local.default()

  fun <R> scoped(modifier: Modifier, f: () -> R): R {
    val saved = arrayOf(locals, focused, binding, actions, overrides, data)
    modifier.elements.forEach { it(this) }
    try {
      return f()
    }
    finally {
      @Suppress("UNCHECKED_CAST")
      run {
        locals = saved[0] as Map<CompositionLocal<*>, Any?>
        focused = saved[1] as Boolean
        binding = saved[2] as FocusBinding<*>?
        actions = saved[3] as List<Action>
        overrides = saved[4] as List<Action>
        data = saved[5] as Map<DataKey<*>, Any?>
      }
    }
  }

  fun text(text: String, marked: Boolean = false) {
    text.split('\n').forEach { lines += (if (marked) "> " else "  ") + it }
  }

  fun part(model: EditorModel) {
    if (focused && data.isNotEmpty() && focusedPart == null) focusedPart = FocusedPart(model, data, overrides + actions)
  }
}
