/*
 * Supplier given to terminalTool; it always returns the MarineTool singleton.
 */
package fleet.marine.frontend

import fleet.frontend.run.impl.terminal.TerminalTool

object MarineTerminalToolProvider : () -> TerminalTool {
  override fun invoke(): TerminalTool = MarineTool
}
