// Stand-in for Fleet's editors (the host is absent): an editor entity seen as a mutable editor.
package fleet.frontend.editor

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.editor.MultiCaret
import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.operation.Operation
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.newEditor

enum class EditorLayoutFocusPlace { Editor }

interface LinesLayoutEntity : Entity {
  var editor: EditorEntity
  var softWrapEnabled: Boolean
}

class EntityEditor(private val entity: EditorEntity) : MutableEditor, MutableDocument {
  override val document: MutableDocument get() = this
  override val text: Text get() = entity.document.text
  override val multiCaret: MultiCaret get() = MultiCaret(entity.carets.map(::Caret))

  override fun edit(operation: Operation) {
    entity.document.text = Text.makeText(operation.apply(text.charSequence().toString()))
  }

  override fun setCarets(carets: List<Caret>) {
    entity.carets = carets.map { it.position }
  }
}

fun ChangeScope.createEditor(document: DocumentEntity, carets: List<CaretPosition>): EditorEntity = newEditor(document, carets)

fun EditorEntity.mutateNoCommand(scope: ChangeScope, f: MutableEditor.() -> Unit) = EntityEditor(this).f()
