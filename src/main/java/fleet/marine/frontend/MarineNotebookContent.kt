/*
 * Fills the Marine notebook area. An empty cell list shows EmptyNotebookContent at full size.
 * Otherwise the notebook component lays out the cells, draws each one through
 * MarineNotebookCellRenderer and scrolls them through the given scroll state. Focus among the
 * cells goes through a FocusBinding whose getter and setter share one selector state, which the
 * renderer also receives.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.foundation.FocusBinding
import fleet.compose.theme.text.TextSpec
import kotlinx.coroutines.channels.Channel
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.readNonReactive
import noria.remember
import noria.ui.components.NotebookCellState
import noria.ui.components.notebook
import noria.ui.core.ScrollState
import noria.ui.withModifier

internal class MarineNotebookContent(
  private val notebookState: Cell<List<StateCell<MarineCell>>>,
  private val scrollStateCell: StateCell<ScrollState>,
  private val keyboard: Cell<Channel<StdinCommand>>,
  private val outputHolder: EntityWithOutput,
  private val history: Cell<List<String>>,
  private val prompt: Cell<MarinePrompt>,
  private val selectorState: StateCell<MarineCellFocus?>,
  private val textSpec: TextSpec,
  private val paddingWidth: Dp,
): (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // This read is reactive, so adding or removing cells runs this content again.
    if (context.read(notebookState).isEmpty()) {
      context.withModifier(Modifier.fillMaxSize(), EmptyNotebookContent)
    } else {
      // remember keeps one binding across runs, so focus handling stays tied to the same
      // selectorState.
      val keyBinding = context.remember {
        FocusBinding(FocusedCellGetter(selectorState),
                     FocusedCellSetter(selectorState))
      }
      // Each cell is keyed by its uid, read without subscribing, so a change inside a cell doesn't
      // run this content again; the state cell itself goes to the renderer.
      val notebookCells = context.read(notebookState).map { NotebookCellState(it.readNonReactive().uid, it) }
      context.notebook(notebookCells, keyBinding, scrollStateCell, renderer = MarineNotebookCellRenderer(keyboard,
        outputHolder,
        history,
        notebookState,
        prompt,
        selectorState,
        textSpec,
        paddingWidth))
    }
  }

}
