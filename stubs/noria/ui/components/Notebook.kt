// Stand-in for Fleet's noria (the host is absent): a notebook renders its cells one after another; the cell whose
// key the binding holds is focused.
package noria.ui.components

import androidx.compose.ui.Modifier
import fleet.compose.foundation.FocusBinding
import noria.NoriaContext
import noria.StateCell
import noria.ui.core.ScrollState

class NotebookCellState<T>(val key: Any, val state: T)

fun <T> NoriaContext.notebook(cells: List<NotebookCellState<T>>,
                              binding: FocusBinding<*>,
                              scrollState: StateCell<ScrollState>,
                              renderer: (NoriaContext, NotebookCellState<T>) -> Unit) {
  val focusedKey = binding.get(ui.readScope)
  for ((index, cell) in cells.withIndex()) {
    if (index > 0) ui.text("----")
    ui.scoped(Modifier.then { it.focused = it.focused && focusedKey == cell.key }) { renderer(this, cell) }
  }
}
