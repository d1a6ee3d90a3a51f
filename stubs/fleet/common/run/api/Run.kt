// Stand-in for Fleet (the host is absent): run nodes and what flows between a terminal and its process.
// Commands carry a small metadata map that plug-ins may tag them with.
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.api.exec.Line
import fleet.common.run.api.output.EntityWithOutput
import fleet.rpc.core.Blob

data class RunOutputKind(val id: String)

interface TabEntity : Entity {
  var tab: Entity?
}

interface RunOutputEntity : Entity {
  var tabEntity: TabEntity?
}

interface SequentialRunNodeEntity : EntityWithOutput {
  var workingDirectory: FileAddress
}

data class StdinCommand(val data: Blob, val metadata: Map<String, Any> = emptyMap())

data class Screen(
  val lines: List<Line>,
  val cursorX: Int,
  val mouseMode: Boolean = false,
  val arrowKeysMode: Boolean = false,
  val keypadMode: Boolean = false,
  val cursorVisible: Boolean = true,
  val cursorBlinking: Boolean = false,
  val cursorShape: String = "block",
)

sealed class TerminalCommand {
  val metadata: MutableMap<String, Any> = java.util.concurrent.ConcurrentHashMap()

  class ProcessLaunched : TerminalCommand()
  object ExecutionUnitBegin : TerminalCommand()
  class AppendHistory(val lines: List<Line>, val timestamp: Long) : TerminalCommand()
  class UpdateScreen(val screen: Screen, val timestamp: Long) : TerminalCommand()
  class ExecutionUnitComplete(val exitCode: Int, val elapsedTime: Long, val prompt: List<Line>, val timestamp: Long) : TerminalCommand()
}
