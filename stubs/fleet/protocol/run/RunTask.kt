// Stand-in for Fleet's run protocol (the host is absent): what a run starts.
package fleet.protocol.run

interface RunTask

data class CommandLineTask(val command: String, val args: List<String> = emptyList(), val env: Map<String, String> = emptyMap()) : RunTask
