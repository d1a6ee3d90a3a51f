package fleet.marine.frontend

import andel.editor.CaretPosition
import andel.editor.MutableEditor
import andel.editor.moveAllCarets

// Places the caret at the end of the part focus moved to.
internal object MoveCaretToEnd : (MutableEditor) -> Unit {
  /**
   * Every caret moves to the document's char count, which is just past the last character.
   */
  override fun invoke(editor: MutableEditor) {
    editor.moveAllCarets { caretState ->
      caretState.copy(position = CaretPosition(editor.document.text.charsCount()))
    }
  }
}
