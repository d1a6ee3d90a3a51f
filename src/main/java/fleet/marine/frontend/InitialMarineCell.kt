/*
 * Builds a cell's starting MarineCell state and makes that cell the focused one. It first points
 * the selector state at the cell's INPUT part, then builds the state with initMarineCell. It then
 * queues a change in the plugin scope that scrolls the new input editor exactly to offsets zero
 * and zero. The state is returned without waiting for that scroll change to run.
 */
package fleet.marine.frontend

import andel.editor.EditorScrollCommand
import andel.editor.EditorScrollKind
import fleet.common.document.EditorEntity
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.editor.mutateNoCommand
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineCellEntity
import fleet.util.nextLongValue
import noria.StateCell
import noria.set

internal class InitialMarineCell(private val selectorState: StateCell<MarineCellFocus?>,
                                                   private val cellEntity: MarineCellEntity,
                                                   private val editor: EditorEntity,
                                                   private val outputHolder: EntityWithOutput,
                                                   private val pluginScope: PluginScope) : () -> MarineCell {
  override fun invoke(): MarineCell {
    // Set before the state is built, so creating a cell's state always moves the focus to its
    // input, replacing any earlier focus.
    selectorState.set(MarineCellFocus(cellEntity.uid, MarineCellPart.INPUT))
   return initMarineCell(cellEntity.uid, editor, outputHolder, pluginScope).also {
      // The scroll is a change to the input editor state that adds no command of its own, and
      // changeAsync does not suspend this non-suspending factory.
      pluginScope.changeAsync {
        it.inputEditorState.mutateNoCommand(this) {
          scrollTo(EditorScrollCommand(
            0L,
            0L,
            EditorScrollKind.Exact,
            EditorScrollKind.Exact,
            false,
            nextLongValue(),
          ))
        }
      }
    }
  }
}
