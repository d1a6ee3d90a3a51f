// Stand-in for Fleet's terminal (the host is absent): a shell, by the name of its executable.
package fleet.frontend.run.api.terminal

data class ShellName(val name: String) {
  override fun toString(): String = name

  companion object {
    val zsh = ShellName("zsh")
    val fish = ShellName("fish")
    val bash = ShellName("bash")
    val pwsh = ShellName("pwsh")

    fun of(command: String): ShellName = ShellName(command.substringAfterLast('/').removeSuffix(".exe"))
  }
}
