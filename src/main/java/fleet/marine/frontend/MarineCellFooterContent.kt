/*
 * Draws a cell's footer row. When the elapsed time is known, it shows that time as a duration in
 * dimmed text. When the exit code is known, it adds a full-width box with ExitCodeText in its
 * top-end corner.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.UiText
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import kotlin.time.Duration.Companion.nanoseconds
import noria.ui.withModifier

internal class MarineCellFooterContent(
  private val elapsedTime: Long?,
  private val exitCode: Int?
) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    with(row) {
      elapsedTime?.let {
        // elapsedTime is read as nanoseconds, and 3 is passed to prettyPrint; each null value
        // skips only its own part of the row.
        UiText(text = it.nanoseconds.prettyPrint(3), color = getTheme().get(ThemeKeys.textDimmed))
      }
      exitCode?.let {
        // exit code is shown in the top-end corner of a full-width box
        withModifier(Modifier.fillMaxWidth()) {
          Box(
            contentAlignment = Alignment.TopEnd,
            content = ExitCodeText(it),
          )
        }
      }
    }
  }
}
