// Stand-in for Fleet's terminal view (the host is absent): text specs, the view's size and highlighting.
package fleet.frontend.run.impl.terminal.view

import andel.lexer.LexRope
import androidx.compose.ui.unit.Dp
import fleet.compose.theme.Theme
import fleet.compose.theme.text.TextSpec
import fleet.frontend.run.impl.terminal.TerminalLexeme
import noria.NoriaContext
import noria.ui.components.editor.FontMetrics
import noria.ui.components.editor.Highlighter

class TerminalToolbar(val name: String)

val defaultTerminalFloatingToolbar = TerminalToolbar("toolbar")

data class TerminalSize(val columns: Int, val rows: Int)

fun NoriaContext.terminalTextSpec(): TextSpec = TextSpec("monospace")

fun Theme.withTerminalTextSpec(textSpec: TextSpec): Theme = Theme(textSpec)

/** Every lexeme of the stand-in is the default one, which has no style to show. */
fun terminalHighlighter(syntax: LexRope<TerminalLexeme>): Highlighter? = null

/** A text frame is 80 columns by 24 rows. */
fun NoriaContext.measureSize(fontMetrics: FontMetrics, onResize: (TerminalSize) -> Unit, padding: Dp, content: (NoriaContext) -> Unit) {
  onResize(TerminalSize(80, 24))
  content(this)
}
