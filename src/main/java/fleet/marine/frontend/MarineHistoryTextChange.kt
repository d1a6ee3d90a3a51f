/*
 * An editor change that replaces the whole document with a new text, or empties it when the text
 * is null, then puts every caret after it.
 */
package fleet.marine.frontend

import andel.editor.CaretPosition
import andel.editor.MutableEditor
import andel.editor.moveAllCarets
import andel.operation.Operation

internal class MarineHistoryTextChange(private val newText: String?) : (MutableEditor) -> Unit {

  override fun invoke(editor: MutableEditor) {
    val previousText = editor.document.text
    editor.document.edit(
        Operation.replaceAt(
            0L,
            previousText.charSequence().toString(),
            newText ?: "",
            previousText.charsCount()))

    // Each caret goes to the new length; for "ls -a" that is offset 5, and for null it is 0.
    editor.moveAllCarets { caretState ->
      caretState.copy(position = CaretPosition((newText?.length ?: 0).toLong()))
    }
  }
}
