/*
 * Applies SharedInputFocusChange with the given focus flag to the editor, through maybeShared,
 * inside the change scope it is given.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.EditorEntity
import fleet.common.document.maybeShared

internal class InputFocusChange(private val editor: EditorEntity, private val focused: Boolean) : (ChangeScope) -> Unit {
  override fun invoke(self: ChangeScope) {
    self.maybeShared(editor, SharedInputFocusChange(editor, focused))
  }
}
