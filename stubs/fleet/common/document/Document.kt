// Stand-in for Fleet (the host is absent): documents and the editors that show them, as entities.
package fleet.common.document

import andel.editor.CaretPosition
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.newEntity
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.frontend.user.currentUser
import fleet.kernel.SharedChangeScope
import fleet.kernel.shared

interface DocumentEntity : Entity {
  var text: Text
  var language: LanguageId?
  var location: FileAddress?
}

interface EditorEntity : Entity {
  var document: DocumentEntity
  var carets: List<CaretPosition>
  var user: Any?
  var focused: Boolean
  var visible: Boolean

  class Attr<T>(name: String)

  class Builder {
    internal val values = HashMap<Attr<*>, Any?>()
    operator fun <T> set(attr: Attr<T>, value: T) {
      values[attr] = value
    }
  }

  companion object {
    val DocumentAttr = Attr<DocumentEntity>("document")
    val CaretAttr = Attr<CaretPosition>("caret")

    fun new(init: (Builder) -> Unit): EditorEntity {
      val values = Builder().also(init).values
      return newEditor(values[DocumentAttr] as DocumentEntity, listOf(values[CaretAttr] as CaretPosition))
    }
  }
}

fun newEditor(document: DocumentEntity, carets: List<CaretPosition>): EditorEntity =
  newEntity(EditorEntity::class.java) {
    this.document = document
    this.carets = carets
    user = currentUser()
  }

class LocalAnchor(val offset: Long)

fun getEditors(document: DocumentEntity): List<EditorEntity> =
  Db.entities.filterIsInstance<EditorEntity>().filter { it.document == document }

fun DocumentEntity.getLocationFileAddress(): FileAddress? = location

fun ChangeScope.maybeShared(entity: Entity, f: SharedChangeScope.() -> Unit) = shared(f)
