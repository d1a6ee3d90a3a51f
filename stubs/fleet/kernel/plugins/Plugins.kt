// Stand-in for Fleet (the host is absent): plug-in loading and what a plug-in contributes.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.newEntity
import fleet.api.workspace.document.LanguageId
import fleet.bundles.PluginName
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.common.document.EditorEntity
import fleet.common.document.LocalAnchor
import fleet.frontend.run.impl.terminal.TerminalTool
import fleet.protocol.code.completion.CompletionItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import noria.model.components.editor.TextAttributesKey

class PluginScope(val coroutineScope: CoroutineScope) {
  fun changeAsync(f: ChangeScope.() -> Unit) {
    coroutineScope.launch { ChangeScope.f() }
  }
}

interface LoadedPluginEntity : Entity {
  var pluginName: PluginName
  var version: String
}

interface Plugin {
  val name: PluginName
  fun ContributionScope.load(pluginScope: PluginScope)
}

/** What the loaded plug-ins registered. */
object ContributionScope {
  val terminalTools = mutableListOf<() -> TerminalTool>()
  val nodeHighlighters = mutableMapOf<LanguageId, (SyntaxNode) -> TextAttributesKey?>()
  val completers = mutableMapOf<LanguageId, suspend (EditorEntity, LocalAnchor) -> Flow<CompletionItem>>()
  val actionIds = mutableListOf<String>()

  fun terminalTool(tool: () -> TerminalTool) {
    terminalTools += tool
  }

  fun nodeHighlighter(language: LanguageId, highlighter: (SyntaxNode) -> TextAttributesKey?) {
    nodeHighlighters[language] = highlighter
  }

  fun completer(language: LanguageId, completer: suspend (EditorEntity, LocalAnchor) -> Flow<CompletionItem>) {
    completers[language] = completer
  }
}

fun loadPlugin(plugin: Plugin, coroutineScope: CoroutineScope): PluginScope {
  newEntity(LoadedPluginEntity::class.java) {
    pluginName = plugin.name
    version = "1.0-SNAPSHOT"
  }
  return PluginScope(coroutineScope).also { with(plugin) { ContributionScope.load(it) } }
}
