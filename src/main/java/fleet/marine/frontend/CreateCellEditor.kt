/*
 * Inside a change, creates an editor over the cell's document with the single given caret. It also
 * adds a lines layout entity with soft wrap on for that editor, and returns the editor.
 */
package fleet.marine.frontend

import andel.editor.CaretPosition
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.EditorEntity
import fleet.frontend.editor.LinesLayoutEntity
import fleet.frontend.editor.createEditor
import fleet.marine.common.MarineCellEntity

internal class CreateCellEditor(
  val cell: MarineCellEntity,
  val caret: CaretPosition,
) : (ChangeScope) -> EditorEntity {
  override fun invoke(ch: ChangeScope): EditorEntity =
    ch.createEditor(cell.document, listOf(caret)).also {
      ch.new(LinesLayoutEntity::class) {
        editor = it
        softWrapEnabled = true
      }
    }
}
