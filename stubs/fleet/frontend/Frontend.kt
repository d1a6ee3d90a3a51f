// Stand-in for Fleet's frontend (the host is absent): the plug-in scope of a render, a render into a text frame,
// and the completion list of an editor.
package fleet.frontend

import androidx.compose.foundation.layout.LayoutScope
import androidx.compose.runtime.compositionLocalOf
import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.protocol.code.completion.CompletionItem
import kotlinx.coroutines.flow.toList
import noria.FocusedPart
import noria.NoriaContext
import noria.Ui

val localPluginScope = compositionLocalOf<PluginScope> { error("no plug-in scope") }

@get:JvmName("getLocalPluginScopeAlias")
val LocalPluginScope get() = localPluginScope

class Frame(val text: String, val part: FocusedPart?)

fun render(pluginScope: PluginScope, content: NoriaContext.() -> Unit): Frame {
  val ui = Ui(mapOf(localPluginScope to pluginScope))
  Ui.rendering.set(ui)
  try {
    LayoutScope(ui).content()
  }
  finally {
    Ui.rendering.remove()
  }
  return Frame(ui.lines.joinToString("\n"), ui.focusedPart)
}

/** The items of the completer registered for the editor's language that start with the word before the caret, by priority, then name. */
suspend fun completionList(editor: EditorEntity): List<CompletionItem.Basic> {
  val completer = ContributionScope.completers[editor.document.language] ?: return emptyList()
  val caret = editor.carets.first().offset
  val prefix = editor.document.text.charSequence().substring(0, caret.toInt()).takeLastWhile { !it.isWhitespace() }
  return completer(editor, LocalAnchor(caret)).toList()
    .filterIsInstance<CompletionItem.Basic>()
    .filter { it.filteringString.startsWith(prefix) }
    .sortedWith(compareBy({ it.priority }, { it.filteringString }))
}
