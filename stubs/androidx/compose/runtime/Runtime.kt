// Stand-in for Fleet's fork of Compose (the host is absent): composition locals, provided while their content renders.
package androidx.compose.runtime

import noria.NoriaContext
import noria.Ui
import noria.remember as noriaRemember
import androidx.compose.ui.Modifier

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

class CompositionLocal<T>(val default: () -> T) {
  /** The value for what the current render composes. */
  val current: T get() = Ui.rendering.get().current(this)

  infix fun provides(value: T): ProvidedValue<T> = ProvidedValue(this, value)
}

class ProvidedValue<T>(val local: CompositionLocal<T>, val value: T)

fun <T> compositionLocalOf(default: () -> T): CompositionLocal<T> = CompositionLocal(default)

fun NoriaContext.CompositionLocalProvider(vararg values: ProvidedValue<*>, content: NoriaContext.() -> Unit) =
  ui.scoped(Modifier.then { ui -> ui.locals = ui.locals + values.map { it.local to it.value } }) { content() }

fun <T> NoriaContext.remember(vararg keys: Any?, f: () -> T): T = noriaRemember(*keys, f = f)
