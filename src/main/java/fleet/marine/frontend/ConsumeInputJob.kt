/*
 * Wraps a call to consumeInputTo as a suspend function object, so it can be passed around as a
 * job. The five arguments it forwards are held as properties, and the coroutine scope it receives
 * is not used.
 */
package fleet.marine.frontend

import fleet.common.run.api.StdinCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.History
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import noria.StateCell

internal class ConsumeInputJob(
  val marineState: StateCell<MarineState>,
  val input: SendChannel<StdinCommand>,
  val outputHolder: EntityWithOutput,
  val history: MutableMap<UID, History>,
  val pluginScope: PluginScope,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    consumeInputTo(marineState, input, outputHolder, history, pluginScope)
  }
}
