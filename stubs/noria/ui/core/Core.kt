// Stand-in for Fleet's noria (the host is absent): boundaries, the focus of the part being rendered, scrolling.
package noria.ui.core

import noria.Cell
import noria.NoriaContext

fun NoriaContext.boundary(content: NoriaContext.() -> Unit) = content()

fun NoriaContext.focusState(): Cell<Boolean> = ui.focused.let { focused -> object : Cell<Boolean> { override val value = focused } }

class ScrollState {
  companion object {
    fun empty(): ScrollState = ScrollState()
  }
}
