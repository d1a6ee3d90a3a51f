package fleet.marine.frontend

import fleet.common.document.EditorEntity
import fleet.kernel.plugins.PluginScope

internal class MarineViewMarineCellInputClosure2x1x1x1x2(
  private val pluginScope: PluginScope,
  private val editor: EditorEntity,
) : () -> Unit {
  override fun invoke() {
    pluginScope.changeAsync(MarineViewMarineCellInputClosure2x1x1x1x2x1(editor))
  }
}
