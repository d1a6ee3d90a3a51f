// Stand-in for Fleet's fork of Compose (the host is absent): layouts of a text frame. A column or box stacks the
// lines of its content, a row joins them into one line; sizes and paddings change nothing in it.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.NoriaContext
import noria.Ui

interface ColumnScope : NoriaContext

interface RowScope : NoriaContext

interface BoxScope : NoriaContext {
  fun Modifier.matchParentSize(): Modifier = this
}

class LayoutScope(override val ui: Ui) : ColumnScope, RowScope, BoxScope

fun NoriaContext.Column(modifier: Modifier = Modifier, propagateMinConstraints: Boolean = false, content: ColumnScope.() -> Unit) =
  ui.scoped(modifier) { LayoutScope(ui).content() }

fun NoriaContext.Box(modifier: Modifier = Modifier,
                     contentAlignment: Alignment = Alignment.TopStart,
                     propagateMinConstraints: Boolean = false,
                     content: BoxScope.() -> Unit = {}) =
  ui.scoped(modifier) { LayoutScope(ui).content() }

fun NoriaContext.Row(modifier: Modifier = Modifier, content: RowScope.() -> Unit) = ui.scoped(modifier) {
  val start = ui.lines.size
  LayoutScope(ui).content()
  val row = ui.lines.subList(start, ui.lines.size)
  if (row.isEmpty()) return@scoped
  val line = row.joinToString(" ") { it.trim() }
  row.clear()
  ui.text(line)
}

fun NoriaContext.Spacer(modifier: Modifier) {}

fun Modifier.fillMaxWidth(): Modifier = this
fun Modifier.fillMaxSize(): Modifier = this
fun Modifier.height(height: Dp): Modifier = this
fun Modifier.padding(padding: Dp): Modifier = this
