// Stand-in for Fleet's andel (the host is absent): editor states, carets and the mutable editor.
package andel.editor

import andel.operation.Operation
import andel.text.Text

data class CaretPosition(val offset: Long)

data class Caret(val position: CaretPosition) {
  val offset: Long get() = position.offset
  val selection: LongRange get() = offset until offset
}

class MultiCaret(val carets: List<Caret>) {
  val primaryCaret: Caret get() = carets.first()
}

data class SimpleMultiCaretState(val primary: CaretPosition, val selection: LongRange?)

interface SoftWrapBuilder

class Components(private val values: Map<ComponentKey<*>, Any>) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(key: ComponentKey<T>): T? = values[key] as T?
}

class Document(val text: Text, val components: Components = Components(emptyMap()))

interface ComponentKey<T : Any>

data class SimpleEditorState(val document: Document, val multiCaretState: SimpleMultiCaretState, val softWraps: Boolean)

fun simpleEditor(content: Text = Text.makeText(""),
                 showLineNumbers: Boolean,
                 softWraps: Boolean,
                 softWrapBuilder: SoftWrapBuilder,
                 components: Components = Components(emptyMap())): SimpleEditorState =
  SimpleEditorState(Document(content, components), SimpleMultiCaretState(CaretPosition(0), null), softWraps)

interface MutableDocument {
  val text: Text
  fun edit(operation: Operation)
}

enum class EditorScrollKind { Exact }

data class EditorScrollCommand(val offset: Long, val line: Long, val horizontal: EditorScrollKind, val vertical: EditorScrollKind,
                               val animated: Boolean, val id: Long)

interface MutableEditor {
  val document: MutableDocument
  val multiCaret: MultiCaret
  fun setCarets(carets: List<Caret>)

  /** A text frame has no viewport: scrolling changes nothing in it. */
  fun scrollTo(command: EditorScrollCommand) {}
}

fun MutableEditor.moveAllCarets(f: (Caret) -> Caret) = setCarets(multiCaret.carets.map(f))
