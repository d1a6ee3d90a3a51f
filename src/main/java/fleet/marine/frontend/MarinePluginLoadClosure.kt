package fleet.marine.frontend

import fleet.frontend.run.impl.terminal.TerminalTool

object MarinePluginLoadClosure : () -> TerminalTool {
  override fun invoke(): TerminalTool = MarineTool
}
