package fleet.marine.frontend

import androidx.compose.foundation.layout.ColumnScope
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.resizeTerminal
import fleet.frontend.run.impl.terminal.view.TerminalSize

// Reports the measured size of the view to the terminal.
internal class ResizeTerminalOnMeasure(
  private val column: ColumnScope,
  private val outputHolder: EntityWithOutput,
) : (TerminalSize) -> Unit {
  /**
   * Each call passes the measured size on to resizeTerminal unchanged.
   */
  override fun invoke(size: TerminalSize) {
    resizeTerminal(outputHolder, size)
  }
}
