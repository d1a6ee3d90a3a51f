package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.foundation.FocusBinding
import fleet.compose.foundation.focusBinding
import fleet.frontend.run.impl.terminal.TerminalTool
import fleet.frontend.run.impl.terminal.createShellRunTask
import fleet.frontend.ui.db.durableState
import fleet.protocol.run.RunTask
import noria.NoriaContext

object MarineTool : TerminalTool {
  override suspend fun createTerminalRunTask(workingDirectory: FileAddress): RunTask =
    createShellRunTask(MarineToolCreateTerminalRunTaskRunTaskClosure(workingDirectory)).withMarineRcFileOrNull()

  override val terminalVersion: String?
    get() = lookupOne(MarineToolTerminalVersionClosure, MARINE_PLUGIN)?.version

  @Composable
  override fun NoriaContext.terminalView(runNode: EntityWithOutput) {
    val isAlternativeBuffer = durableState(runNode, "marine/isAlternativeBuffer", MarineToolTerminalViewIsAlternativeBufferClosure1x1)
    val mainSelectorState = durableState(runNode, "marine/mainSelectorState", MarineToolTerminalViewMainSelectorStateClosure1x1)
    val alternativeSelectorState = durableState(runNode, "marine/alternativeSelectorState", MarineToolTerminalViewAlternativeSelectorStateClosure1x1)
    val mainFocusBindings = remember {
      FocusBinding(MarineToolTerminalViewMainFocusBindingsClosure1x1x1(mainSelectorState),
                   MarineToolTerminalViewMainFocusBindingsClosure1x1x2(mainSelectorState))
    }
    val alternativeFocusBindings = remember {
      FocusBinding(MarineToolTerminalViewAlternativeFocusBindingsClosure1x1x1(alternativeSelectorState),
                   MarineToolTerminalViewAlternativeFocusBindingsClosure1x1x2(alternativeSelectorState))
    }
    Box(Modifier.focusBinding(if (read(isAlternativeBuffer)) alternativeFocusBindings else mainFocusBindings),
        content = MarineToolTerminalViewClosure1x1(runNode, isAlternativeBuffer, mainSelectorState, alternativeSelectorState))
  }
}
