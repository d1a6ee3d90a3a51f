/*
 * Draws "Exit code: N" in the theme's dimmed text colour inside the given box; for example, exit
 * code 1 shows "Exit code: 1".
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.BoxScope
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

internal class ExitCodeText(
  private val exitCode: Int,
) : (BoxScope) -> Unit {
  override operator fun invoke(box: BoxScope) {
    box.UiText("Exit code: $exitCode", box.theme[ThemeKeys.textDimmed])
  }
}
