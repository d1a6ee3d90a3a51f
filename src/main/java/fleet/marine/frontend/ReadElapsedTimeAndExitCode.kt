/*
 * Reads a cell once and returns its elapsed time and exit code as a pair; either one may be null.
 */
package fleet.marine.frontend

import noria.Cell
import noria.NoriaContext

internal class ReadElapsedTimeAndExitCode(
  private val cellState: Cell<MarineCell>,
) : (NoriaContext) -> Pair<Long?, Int?> {
  override operator fun invoke(ctx: NoriaContext): Pair<Long?, Int?> {
    val cell = ctx.read(cellState)
    return cell.elapsedTime to cell.exitCode
  }
}
