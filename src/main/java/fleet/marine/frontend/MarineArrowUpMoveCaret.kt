package fleet.marine.frontend

import kotlinx.coroutines.CoroutineScope
import noria.Cell
import noria.StateCell
import noria.readNonReactive

// Moves the caret from the given cell one step up in the notebook.
internal class MarineArrowUpMoveCaret(
    private val notebookState: Cell<List<Cell<MarineCell>>>,
    private val cellState: Cell<MarineCell>,
    private val selectorState: StateCell<MarineCellFocus?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Notebook and cell are read without tracking, so the move subscribes to neither.
        moveCaret(MoveDirection.UP, readNonReactive(notebookState), readNonReactive(cellState), selectorState)
    }
}
