package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.kernel.plugins.PluginScope

internal class MarineViewMarineCellInputClosure2x1x1x1x1(
  private val pluginScope: PluginScope,
  private val editor: EditorEntity,
) : (Boolean) -> Unit {
  override fun invoke(focused: Boolean) {
    pluginScope.changeAsync(MarineViewMarineCellInputClosure2x1x1x1x1x1(editor, focused))
  }
}
