package fleet.marine.frontend

import fleet.common.run.api.StdinCommand
import fleet.marine.common.withCellUID
import fleet.rpc.core.Blob
import fleet.util.UID
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

// What is typed into a cell's output goes to the program running in it.
internal class OutputKeyboardForwarder(
  private val keyboard: SendChannel<StdinCommand>?,
  private val uid: UID,
) : FlowCollector<Blob> {
  /**
   * With no keyboard channel the bytes are dropped. Otherwise each blob is tagged with the cell
   * uid, and send may suspend.
   */
  override suspend fun emit(value: Blob) {
    keyboard?.send(StdinCommand(value).withCellUID(uid))
  }
}
