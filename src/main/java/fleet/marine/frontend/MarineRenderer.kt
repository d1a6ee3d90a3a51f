/*
 * Plugs Marine into the terminal as a renderer. update places the notebook between the cells and
 * the shell and links them through two channels, while updateMarineCell drives the cell side.
 * terminalView draws the state together with the focus selector.
 */
package fleet.marine.frontend

import androidx.compose.runtime.Composable
import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.TerminalRenderer
import fleet.kernel.plugins.PluginScope
import fleet.marine.common.runMarineNotebook
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell

// the main buffer of a Marine terminal: its cells' state, kept by the notebook between the cells and the shell
class MarineRenderer(private val pluginScope: PluginScope) : TerminalRenderer {
  override fun initState(node: EntityWithOutput): Any? = initMarineState()

  @Suppress("UNCHECKED_CAST")
  override suspend fun update(node: EntityWithOutput,
                              input: SendChannel<StdinCommand>,
                              output: ReceiveChannel<List<TerminalCommand>>,
                              state: StateCell<Any?>) {
    // Unlimited capacity means sends on either channel never suspend, so the notebook and the cell
    // updater never wait on each other to deliver.
    val cellInput = Channel<StdinCommand>(Channel.UNLIMITED)
    val cellOutput = Channel<List<TerminalCommand>>(Channel.UNLIMITED)
    // Returns only once both the notebook and updateMarineCell finish; the notebook closes
    // cellOutput when the shell output ends.
    coroutineScope {
      launch { runMarineNotebook(node as SequentialRunNodeEntity, cellInput, input, output, cellOutput) }
      updateMarineCell(node, cellInput, cellOutput, state as StateCell<MarineState>, pluginScope)
    }
  }

  @Suppress("UNCHECKED_CAST")
  @Composable
  override fun NoriaContext.terminalView(viewId: String, node: EntityWithOutput, terminalState: StateCell<*>, selectorState: StateCell<*>) =
    marineView(viewId, node, terminalState as StateCell<MarineState>, selectorState as StateCell<MarineCellFocus?>)
}
