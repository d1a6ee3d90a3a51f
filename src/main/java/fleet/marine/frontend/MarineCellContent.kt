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
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.impl.Runtime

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
  override operator fun invoke(ccolumn: ColumnScope) {
    Runtime.enterScope(ccolumn as NoriaContext, 29)
    ccolumn.marineCellHeader(uid, cellState, prompt, textSpec)
    Runtime.exitScope(ccolumn as NoriaContext)
    Runtime.enterScope(ccolumn as NoriaContext, 30)
    (ccolumn as NoriaContext).Spacer(Modifier.height(4.dp))
    Runtime.exitScope(ccolumn as NoriaContext)
    Runtime.enterScope(ccolumn as NoriaContext, 31)
    val cell = partSelectorState
    // The binding reads the selected part from the selector state and writes focus changes back into it.
    val binding = (ccolumn as NoriaContext).remember(Unit) {
      FocusBinding(Runtime.closure(arrayOf<Any?>(cell), fun ReadScope.(): MarineCellPart? = read(cell)),
                   Runtime.closure(arrayOf<Any?>(cell), fun ClosureContext.(newSelectorState: MarineCellPart?) {
                     cell.update { newSelectorState }
                   }))
    }
    Runtime.exitScope(ccolumn as NoriaContext)
    Runtime.enterScope(ccolumn as NoriaContext, 35)
    val context = ccolumn as NoriaContext
    val modifier = Modifier.focusBinding(binding)
    val captures =
      arrayOf<Any?>(uid, history, notebookState, cellState, cellSelectionState, keyboard, textSpec,
                    outputHolder)
    context.Column(modifier = modifier, content =
    Runtime.closure(captures, fun ColumnScope.() {
      Runtime.enterScope(this as NoriaContext, 32)
      (this as NoriaContext).marineCellInput(uid, history, notebookState,
                                             cellState, cellSelectionState, keyboard, textSpec,
                                             Modifier.focusBindingGroup(MarineCellPart.INPUT))
      Runtime.exitScope(this as NoriaContext)
      Runtime.enterScope(this as NoriaContext, 33)
      (this as NoriaContext).Spacer(Modifier.height(4.dp))
      Runtime.exitScope(this as NoriaContext)
      Runtime.enterScope(this as NoriaContext, 34)
      (this as NoriaContext).marineCellOutput(uid, outputHolder, notebookState,
                                              cellState, cellSelectionState, keyboard, textSpec,
                                              Modifier.focusBindingGroup(MarineCellPart.OUTPUT))
      Runtime.exitScope(this as NoriaContext)
    }))
    Runtime.exitScope(ccolumn as NoriaContext)
    Runtime.enterScope(ccolumn as NoriaContext, 36)
    (ccolumn as NoriaContext).Spacer(Modifier.height(4.dp))
    Runtime.exitScope(ccolumn as NoriaContext)
    Runtime.enterScope(ccolumn as NoriaContext, 37)
    ccolumn.marineCellFooter(uid, cellState)
    Runtime.exitScope(ccolumn as NoriaContext)
  }
}
