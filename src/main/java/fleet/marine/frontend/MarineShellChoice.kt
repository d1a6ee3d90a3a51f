package fleet.marine.frontend

import fleet.api.FileAddress
import fleet.common.ExecService
import fleet.common.fs.execService
import fleet.frontend.run.api.terminal.ShellName
import fleet.frontend.run.impl.terminal.isInPath
import fleet.protocol.run.CommandLineTask

internal class MarineShellChoice(private val workingDirectory: FileAddress) : suspend (CommandLineTask, ShellName) -> CommandLineTask {
  /**
   * Picks the command line for the terminal: the preferred task for a supported shell name,
   * otherwise a login shell found on PATH.
   */
  override suspend fun invoke(preferedTask: CommandLineTask, shellName: ShellName): CommandLineTask {
    // A supported shell is used as it is, no other shell has to be resolved.
    if (shellName in SUPPORTED_SHELLS) {
      return if(shellName == ShellName.zsh) {
        // zsh gets the extra -g argument
        preferedTask.copy(args = preferedTask.args + "-g")
      }
      else {
        preferedTask
      }
    }
    // Throws when the working directory has no exec service; shells are then tried in
    // SUPPORTED_SHELLS order, and the first one on PATH is used.
    val execService: ExecService = requireNotNull(execService(workingDirectory)) { "ExecService for $workingDirectory is null" }
    // Otherwise the first supported shell found in PATH is started with -l
    val shell = requireNotNull(SUPPORTED_SHELLS.firstNotNullOfOrNull {  if(isInPath(execService, it.toString())) { it } else { null } }) {
      // No supported shell found, fall back to preferedTask
      return if(shellName == ShellName.zsh) {
        // zsh gets the extra -g argument
        preferedTask.copy(args = preferedTask.args + "-g")
      }
      else {
        preferedTask
      }
    }
    // The found shell replaces the preferred task entirely and keeps none of its arguments.
    return CommandLineTask(
      command = shell.toString(),
      args = if(shell == ShellName.zsh) {
        // zsh gets both -g and -l
        arrayListOf("-g", "-l")
      }
      else {
        // other shells only get -l
        arrayListOf("-l")
      }
    )
  }
}
