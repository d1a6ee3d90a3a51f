/*
 * Within maybeShared for the editor, marks the editor unfocused and invisible. The exists check
 * skips an editor entity that is already gone, so a late hide does nothing.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.document.EditorEntity
import fleet.common.document.maybeShared

internal class InputHideChange(private val editor: EditorEntity) : (ChangeScope) -> Unit {
  override fun invoke(self: ChangeScope) {
    self.maybeShared(editor) {
      if (editor.exists()) {
        editor.focused = false
        editor.visible = false
      }
    }
  }
}
