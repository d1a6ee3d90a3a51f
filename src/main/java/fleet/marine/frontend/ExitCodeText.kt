package fleet.marine.frontend

import androidx.compose.foundation.layout.BoxScope
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.NoriaContext
import noria.ReadScope
import noria.impl.Runtime

internal class ExitCodeText(
  private val exitCode: Int,
) : (BoxScope) -> Unit {
  override operator fun invoke(cbox: BoxScope) {
    Runtime.enterScope(cbox as NoriaContext, 82)
    (cbox as NoriaContext).UiText("Exit code: ${exitCode}",
                                  (cbox as ReadScope).theme[ThemeKeys.textDimmed])
    Runtime.exitScope(cbox as NoriaContext)
  }
}
