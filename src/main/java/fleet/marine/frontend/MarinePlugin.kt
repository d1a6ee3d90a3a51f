/*
 * Plugin entry point. Loading it contributes the Marine terminal tool, the node highlighter and
 * the completer for MarineLanguageId, and the Marine action ids.
 */
package fleet.marine.frontend

import fleet.bundles.PluginName
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.marine.frontend.completion.collectCompletionItems

class MarinePlugin : Plugin {
  override val name: PluginName = MARINE_PLUGIN

  override fun ContributionScope.load(pluginScope: PluginScope) {
    terminalTool(MarineTerminalToolProvider)
    nodeHighlighter(MarineLanguageId, MarineNodeHighlighter)
    registerMarineActionIds()
    completer(MarineLanguageId, ::collectCompletionItems)
  }
}
