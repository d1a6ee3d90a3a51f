/*
 * Draws the Marine terminal in a box and switches between two buffers. The main buffer is drawn by
 * MarineRenderer and the alternative buffer by FleetTerminalRenderer. Both states are created once
 * from the run node. isAlternativeBuffer picks the buffer that is shown, and each buffer has its
 * own selector state. Only the alternative buffer gets a search panel.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.localPluginScope
import fleet.frontend.run.impl.terminal.BufferBasedTerminalViewCell
import fleet.frontend.run.impl.terminal.FleetTerminalRenderer
import fleet.frontend.run.impl.terminal.TerminalRenderer
import fleet.frontend.run.impl.terminal.TerminalSearchPanelWithFloatingToolbar
import fleet.frontend.run.impl.terminal.createTerminalStates
import fleet.frontend.run.impl.terminal.view.defaultTerminalFloatingToolbar
import noria.StateCell
import noria.memo

internal class MarineTerminalViewContent(
  private val runNode: EntityWithOutput,
  private val isAlternativeBuffer: StateCell<Boolean>,
  private val mainSelectorState: StateCell<MarineCellFocus?>,
  private val alternativeSelectorState: StateCell<Any?>,
) : @Composable (BoxScope) -> Unit {
  @Composable
  override fun invoke(boxScope: BoxScope): Unit = with(boxScope) {
    // Renderers are built again on each composition, but createTerminalStates sees only the pair
    // from the first one, because memo keeps its first result.
    val mainBufferRenderer: TerminalRenderer = MarineRenderer(localPluginScope.current)
    val alternativeBufferRenderer: TerminalRenderer = FleetTerminalRenderer(localPluginScope.current)

    val viewId = ""

    // memo keeps both states across recompositions, so switching buffers reuses them instead of
    // creating new ones.
    val (mainState, alternativeBufferState) = memo {
      createTerminalStates(
        runNode = runNode,
        mainBufferRenderer = mainBufferRenderer,
        alternativeBufferRenderer = alternativeBufferRenderer,
        isAlternativeBuffer = isAlternativeBuffer,
        viewId = viewId
      )
    }

    // Reading isAlternativeBuffer here makes the view follow buffer switches. The branch yields a
    // tag that says which kind of state is on screen.
    val terminalStateCell = if (read(isAlternativeBuffer)) {
      with(alternativeBufferRenderer) {
        terminalView(
          viewId = "alternative" + viewId,
          node = runNode,
          terminalState = alternativeBufferState,
          selectorState = alternativeSelectorState
        )
      }
      // Terminal marks a TerminalState, the only kind the search panel below can work on.
      BufferBasedTerminalViewCell.Terminal(alternativeBufferState)
    }
    else {
      with(mainBufferRenderer) {
        terminalView(
          viewId = "main" + viewId,
          node = runNode,
          terminalState = mainState,
          selectorState = mainSelectorState
        )
      }
      // the main buffer holds a MarineState, not a TerminalState
      BufferBasedTerminalViewCell.Unknown(mainState)
    }

    // Only the alternative buffer gets the search panel and floating toolbar; the main buffer adds
    // nothing here.
    when (terminalStateCell) {
      is BufferBasedTerminalViewCell.Terminal -> TerminalSearchPanelWithFloatingToolbar(terminalStateCell.cell, runNode, defaultTerminalFloatingToolbar)
      is BufferBasedTerminalViewCell.Unknown -> Unit
    }
  }
}
