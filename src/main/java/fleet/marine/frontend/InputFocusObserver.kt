/*
 * Receives the input's focus flag and queues an InputFocusChange carrying that flag, without
 * waiting for it to apply.
 */
package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.kernel.plugins.PluginScope

internal class InputFocusObserver(
  private val pluginScope: PluginScope,
  private val editor: EditorEntity,
) : (Boolean) -> Unit {
  override fun invoke(focused: Boolean) {
    pluginScope.changeAsync(InputFocusChange(editor, focused))
  }
}
