/*
 * When the input's view is destroyed, queues an InputHideChange for its editor in the plugin
 * scope, without waiting for it.
 */
package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.kernel.plugins.PluginScope

internal class InputDestroyHandler(
  private val pluginScope: PluginScope,
  private val editor: EditorEntity,
) : () -> Unit {
  override fun invoke() {
    pluginScope.changeAsync(InputHideChange(editor))
  }
}
