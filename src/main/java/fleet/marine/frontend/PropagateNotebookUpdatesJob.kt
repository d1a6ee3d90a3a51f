/*
 * A job that calls propagateNotebookUpdates with the run node, plugin scope, Marine state and
 * per-cell history map it was built with.
 */
package fleet.marine.frontend

import fleet.common.run.api.SequentialRunNodeEntity
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.History
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import noria.StateCell

internal class PropagateNotebookUpdatesJob(
  val outputHolder: EntityWithOutput,
  val pluginScope: PluginScope,
  val marineState: StateCell<MarineState>,
  val history: MutableMap<UID, History>
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // outputHolder must be a SequentialRunNodeEntity; any other kind fails this cast with
    // ClassCastException.
    propagateNotebookUpdates(outputHolder as SequentialRunNodeEntity, pluginScope, marineState, history)
  }
}
