/*
 * Adapts marineCell to the notebook component's renderer signature. Each call draws one cell from
 * its key and state cell, together with the shared notebook cells, history, prompt, focus state,
 * text spec and padding that the renderer holds.
 */
package fleet.marine.frontend

import androidx.compose.ui.unit.Dp
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.theme.text.TextSpec
import fleet.util.UID
import kotlinx.coroutines.channels.Channel
import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.NotebookCellState

// Renders one cell of the notebook.
internal class MarineNotebookCellRenderer(
  private val keyboard: Cell<Channel<StdinCommand>>,
  private val outputHolder: EntityWithOutput,
  private val history: Cell<List<String>>,
  private val notebookState: Cell<List<StateCell<MarineCell>>>,
  private val prompt: Cell<MarinePrompt>,
  private val selectorState: StateCell<MarineCellFocus?>,
  private val textSpec: TextSpec,
  private val paddingWidth: Dp,
) : (NoriaContext, NotebookCellState<StateCell<MarineCell>>) -> Unit {
  override fun invoke(notebook: NoriaContext, cell: NotebookCellState<StateCell<MarineCell>>) {
    // The key is cast to UID; MarineNotebookContent keys each NotebookCellState by the cell's uid,
    // so the cast holds for the cells it builds. The keyboard channel is read from its cell on
    // each call rather than stored.
    notebook.marineCell(cell.key as UID, outputHolder, history, notebookState, cell.state, prompt, notebook.read(keyboard),
                        selectorState, textSpec, paddingWidth)
  }
}
