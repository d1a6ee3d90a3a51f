/*
 * Builds the state cells for a run node's notebook. It finds the notebook through its output
 * holder and sorts the cells with CellsOrderComparator. Each cell that has an editor gets a
 * durable state keyed by its uid.
 */
package fleet.marine.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.LocalPluginScope
import fleet.frontend.ui.db.durableState
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.MarineNotebookEntity
import noria.NoriaContext
import noria.StateCell

internal class ReadNotebookCells(
  private val outputHolder: EntityWithOutput,
  private val selectorState: StateCell<MarineCellFocus?>
) : (NoriaContext) -> List<StateCell<MarineCell>> {
  override fun invoke(cx: NoriaContext): List<StateCell<MarineCell>> {
    val pluginScope: PluginScope = cx.getCurrent(LocalPluginScope)
    // A holder with no notebook yields an empty list.
    val notebook = lookupOne(MarineNotebookEntity::outputHolder, outputHolder) ?: return emptyList()
    // The key "marineCell/<uid>" ties each state to its cell and not to its place, so reordering
    // keeps each cell with its own state.
    return notebook.cells.sortedWith(CellsOrderComparator(notebook)).mapNotNull { cell ->
      // Cells without an editor get no state
      cell.editor?.let { editor ->
        cx.durableState(outputHolder, "marineCell/${cell.uid}",
          InitialMarineCell(selectorState, cell, editor, outputHolder, pluginScope))
      }
    }
  }
}
