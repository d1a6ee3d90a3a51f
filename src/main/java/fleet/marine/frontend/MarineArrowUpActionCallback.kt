package fleet.marine.frontend

import kotlinx.coroutines.launch
import noria.Cell
import noria.StateCell
import noria.model.PerformScope
import noria.model.Requirement
import noria.ui.components.editor.EditorModel

internal class MarineArrowUpActionCallback(
    private val editorModel: Requirement<EditorModel>,
    private val notebookState: Cell<List<Cell<MarineCell>>>,
    private val cellState: Cell<MarineCell>,
    private val selectorState: StateCell<MarineCellFocus?>,
) : (PerformScope) -> Unit {

  override fun invoke(scope: PerformScope) {
    /*
    With a single caret at the very beginning of the input (offset zero) and no selection,
    focus moves to the previous cell. Otherwise the key event is propagated.
    */
    val editor = scope.getValue(editorModel).editor
    val cursors = editor.multiCaret.carets
    val primaryCursor = editor.multiCaret.primaryCaret
    if (cursors.size == 1 && primaryCursor.selection.isEmpty() && primaryCursor.offset == 0L) {
      // The move runs in a coroutine, but the caret check above uses the editor state at key
      // press.
      scope.coroutineScope.launch(
          block = MarineArrowUpMoveCaret(notebookState, cellState, selectorState))
    } else {
      // Any other caret state hands the key on to other handlers.
      scope.propagate()
    }
  }
}
