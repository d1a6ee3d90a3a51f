// Stand-in for Fleet's theme keys (the host is absent).
package fleet.compose.theme.keys

class ThemeKey(val name: String)

object ThemeKeys {
  val terminalAnsiBackgroundBrightWhite = ThemeKey("terminal.ansi.background.brightWhite")
  val textDimmed = ThemeKey("text.dimmed")
  val textSuccess = ThemeKey("text.success")
}
