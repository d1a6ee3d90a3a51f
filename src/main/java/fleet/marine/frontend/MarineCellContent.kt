/*
 * Lays out one notebook cell as a column of header, input, output and footer, with a 4 dp spacer
 * between each. Only the input and output sit inside the inner focus-bound column, and they are
 * tagged as the focus groups INPUT and OUTPUT. That binding keeps partSelectorState in step with
 * which of the two parts holds focus. The input, output and footer read the same cellState, and
 * the input and output share the notebook state, the cell selection state and the keyboard
 * channel.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.compose.foundation.focusBindingGroup
import fleet.compose.theme.text.TextSpec
import fleet.util.UID
import kotlinx.coroutines.channels.SendChannel
import noria.Cell
import noria.ClosureContext
import noria.ReadScope
import noria.StateCell

internal class MarineCellContent(
  private val uid: UID,
  private val cellState: StateCell<MarineCell>,
  private val prompt: Cell<MarinePrompt>,
  private val textSpec: TextSpec,
  private val history: Cell<List<String>>,
  private val notebookState: Cell<List<Cell<MarineCell>>>,
  private val cellSelectionState: StateCell<MarineCellFocus?>,
  private val keyboard: SendChannel<StdinCommand>,
  private val outputHolder: EntityWithOutput,
  private val partSelectorState: StateCell<MarineCellPart?>,
) : (ColumnScope) -> Unit {
  override operator fun invoke(column: ColumnScope) {
    with(column) {
      marineCellHeader(uid, cellState, prompt, textSpec)
      Spacer(Modifier.height(4.dp))
      // The binding reads the selected part from the selector state and writes focus changes back into it.
      val binding = remember(Unit) {
        // Because remember is keyed on Unit, one binding is kept for the life of this composition
        // instead of being rebuilt on every recomposition.
        FocusBinding(fun ReadScope.(): MarineCellPart? = read(partSelectorState),
                     fun ClosureContext.(newSelectorState: MarineCellPart?) {
                       partSelectorState.update { newSelectorState }
                     })
      }
      // Since the header and footer are outside this column, focus inside them never writes a part
      // into partSelectorState.
      Column(modifier = Modifier.focusBinding(binding)) {
        marineCellInput(uid, history, notebookState,
                        cellState, cellSelectionState, keyboard, textSpec,
                        Modifier.focusBindingGroup(MarineCellPart.INPUT))
        Spacer(Modifier.height(4.dp))
        // Unlike the input, the output also receives outputHolder, which gives it the holder of
        // the terminal output.
        marineCellOutput(uid, outputHolder, notebookState,
                         cellState, cellSelectionState, keyboard, textSpec,
                         Modifier.focusBindingGroup(MarineCellPart.OUTPUT))
      }
      Spacer(Modifier.height(4.dp))
      marineCellFooter(uid, cellState)
    }
  }
}
