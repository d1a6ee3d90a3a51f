/*
 * Wraps a call to consumeOutput as a suspend function object. The five arguments it forwards are
 * held as properties, in a different order from ConsumeInputJob, and the coroutine scope it
 * receives is not used.
 */
package fleet.marine.frontend

import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.History
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import noria.StateCell

internal class ConsumeOutputJob(
  val outputHolder: EntityWithOutput,
  val output: ReceiveChannel<List<TerminalCommand>>,
  val history: MutableMap<UID, History>,
  val marineState: StateCell<MarineState>,
  val pluginScope: PluginScope
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    consumeOutput(outputHolder, output, history, marineState, pluginScope)
  }
}
