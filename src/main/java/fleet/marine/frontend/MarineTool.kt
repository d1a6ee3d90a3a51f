/*
 * Marine's TerminalTool. It builds the run task for a working directory: the shell comes from
 * MarineShellChoice, and withMarineRcFileOrNull adds a Marine rc file where it has one. For a run
 * node it keeps states for which buffer is shown and for focus in each buffer, and binds keyboard
 * focus to the buffer in use.
 */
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
    createShellRunTask(MarineShellChoice(workingDirectory)).withMarineRcFileOrNull()

  /**
   * The version of the loaded Marine plugin, or null when no plugin is registered under
   * MARINE_PLUGIN.
   */
  override val terminalVersion: String?
    get() = lookupOne(LoadedPluginNameProperty, MARINE_PLUGIN)?.version

  @Composable
  override fun NoriaContext.terminalView(runNode: EntityWithOutput) {
    // Each state is keyed by the run node and a fixed name, and starts from its Initial value.
    val isAlternativeBuffer = durableState(runNode, "marine/isAlternativeBuffer", InitialIsAlternativeBuffer)
    val mainSelectorState = durableState(runNode, "marine/mainSelectorState", InitialMainSelectorState)
    val alternativeSelectorState = durableState(runNode, "marine/alternativeSelectorState", InitialAlternativeSelectorState)
    // remember keeps one focus binding per buffer across recompositions.
    val mainFocusBindings = remember {
      FocusBinding(MainFocusGetter(mainSelectorState),
                   MainFocusSetter(mainSelectorState))
    }
    val alternativeFocusBindings = remember {
      FocusBinding(AlternativeFocusGetter(alternativeSelectorState),
                   AlternativeFocusSetter(alternativeSelectorState))
    }
    // Focus follows the buffer on screen, so keys go to that buffer's selector state.
    Box(Modifier.focusBinding(if (read(isAlternativeBuffer)) alternativeFocusBindings else mainFocusBindings),
        content = MarineTerminalViewContent(runNode, isAlternativeBuffer, mainSelectorState, alternativeSelectorState))
  }
}
