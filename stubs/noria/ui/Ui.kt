// Stand-in for Fleet's noria (the host is absent): content under a modifier.
package noria.ui

import androidx.compose.ui.Modifier
import noria.NoriaContext

fun NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> Unit) = ui.scoped(modifier) { content() }
