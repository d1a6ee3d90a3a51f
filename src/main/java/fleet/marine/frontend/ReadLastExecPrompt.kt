/*
 * Reads the prompt stored with a cell's last execution, or null when the cell has none.
 */
package fleet.marine.frontend

import noria.Cell
import noria.NoriaContext

internal class ReadLastExecPrompt(
  private val cellState: Cell<MarineCell>
) : (NoriaContext) -> MarinePrompt? {
  override fun invoke(context: NoriaContext): MarinePrompt? =
    context.read(cellState).lastExecPrompt
}
