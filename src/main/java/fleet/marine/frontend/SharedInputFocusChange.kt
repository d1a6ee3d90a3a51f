/*
 * A shared change that sets an editor's focus flag and marks it visible. It does nothing when the
 * editor entity no longer exists.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.kernel.SharedChangeScope

internal class SharedInputFocusChange(
  private val editor: EditorEntity,
  private val focused: Boolean
) : (SharedChangeScope) -> Unit {
  override fun invoke(changeScope: SharedChangeScope) {
    if (editor.exists()) {
      editor.focused = focused
      editor.visible = true
    }
  }
}
