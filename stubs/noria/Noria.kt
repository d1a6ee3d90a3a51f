// Stand-in for Fleet's noria (the host is absent): cells and the composition context. Each render composes from
// scratch into a text frame (see Ui); remember, memo and state therefore keep nothing between renders.
package noria

import androidx.compose.runtime.CompositionLocal

interface Cell<out T> {
  val value: T
}

interface StateCell<T> : Cell<T> {
  fun update(f: (T) -> T)
}

class MutableStateCell<T>(initial: T) : StateCell<T> {
  @Volatile
  override var value: T = initial
    private set

  @Synchronized
  override fun update(f: (T) -> T) {
    value = f(value)
  }
}

interface ReadScope {
  fun <T> read(cell: Cell<T>): T = cell.value
}

interface ClosureContext

interface NoriaContext : ReadScope, ClosureContext {
  val ui: Ui

  fun <T> getCurrent(local: CompositionLocal<T>): T = ui.current(local)
}

fun <T> readNonReactive(cell: Cell<T>): T = cell.value

fun <T> set(cell: StateCell<T>, value: T) = cell.update { value }

fun <T> NoriaContext.cell(f: NoriaContext.() -> T): Cell<T> = object : Cell<T> {
  override val value: T get() = this@cell.f()
}

fun <T> NoriaContext.state(init: () -> T): StateCell<T> = MutableStateCell(init())

fun <T> NoriaContext.memo(f: NoriaContext.() -> T): T = f()

fun <T> NoriaContext.remember(vararg keys: Any?, f: () -> T): T = f()

fun <T, R> lens(cell: StateCell<T>, get: (T) -> R, set: (T, R) -> T): StateCell<R> = object : StateCell<R> {
  override val value: R get() = get(cell.value)
  override fun update(f: (R) -> R) = cell.update { set(it, f(get(it))) }
}

fun <T> NoriaContext.observe(cell: Cell<T>, f: (T) -> Unit) = f(read(cell))

/** A render keeps no composition, so no part is ever destroyed. */
fun NoriaContext.onDestroy(f: () -> Unit) {}
