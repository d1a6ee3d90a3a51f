// Stand-in for Fleet's noria (the host is absent): the editor component writes its document's text into the frame,
// each highlighted range as {key|text}, and marks it with "> " when it has the focus.
package noria.ui.components.editor

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.editor.Document
import andel.editor.MultiCaret
import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.editor.SimpleEditorState
import andel.editor.SimpleMultiCaretState
import andel.editor.moveAllCarets
import andel.lexer.LexRope
import andel.operation.Operation
import andel.text.Text
import androidx.compose.ui.Modifier
import fleet.compose.theme.Theme
import fleet.compose.theme.text.TextSpec
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.model.components.editor.TextAttributesKey

interface EditorModel {
  val editor: MutableEditor

  /** Typing inserts at the primary caret. */
  suspend fun type(text: String) {
    val at = editor.multiCaret.primaryCaret.offset
    editor.document.edit(Operation(at, "", text))
    editor.moveAllCarets { Caret(CaretPosition(at + text.length)) }
  }
}

fun interface Highlighter {
  fun highlight(text: String): List<Pair<IntRange, TextAttributesKey>>
}

class EditorData(val theme: Theme, val highlighter: Highlighter?)

class FontMetrics(val textSpec: TextSpec)

fun gridAlignedMonospacedFontMetrics(textSpec: TextSpec): FontMetrics = FontMetrics(textSpec)

fun SimpleEditorState.editorData(model: Cell<SimpleEditorState>, theme: Theme, syntax: LexRope<*>, highlighter: Highlighter?): EditorData =
  EditorData(theme, highlighter)

private class StateEditor(val state: StateCell<SimpleEditorState>) : MutableEditor, MutableDocument {
  override val document: MutableDocument get() = this
  override val text: Text get() = state.value.document.text
  override val multiCaret: MultiCaret get() = MultiCaret(listOf(Caret(state.value.multiCaretState.primary)))

  override fun edit(operation: Operation) = state.update {
    it.copy(document = Document(Text.makeText(operation.apply(it.document.text.charSequence().toString())), it.document.components))
  }

  override fun setCarets(carets: List<Caret>) = state.update { it.copy(multiCaretState = SimpleMultiCaretState(carets.first().position, null)) }
}

fun simpleEditorModel(model: StateCell<SimpleEditorState>): EditorModel = object : EditorModel {
  override val editor: MutableEditor = StateEditor(model)
}

fun NoriaContext.Editor(editorData: EditorData, editorModel: EditorModel, modifier: Modifier = Modifier) = ui.scoped(modifier) {
  val text = editorModel.editor.document.text.charSequence().toString()
  var at = 0
  val marked = buildString {
    for ((range, key) in editorData.highlighter?.highlight(text).orEmpty().sortedBy { it.first.first }) {
      if (range.first < at) continue
      append(text, at, range.first).append("{${key.name}|").append(text, range.first, range.last + 1).append("}")
      at = range.last + 1
    }
    append(text, at, text.length)
  }
  ui.part(editorModel)
  ui.text(marked, ui.focusedPart?.model === editorModel)
}
