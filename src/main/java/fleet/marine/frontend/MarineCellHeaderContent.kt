/*
 * Draws a cell's header: a column of prompts, with a status icon laid over the header's top-end
 * corner. Which prompts show depends on whether the cell is focused and whether a history prompt
 * exists. The icon depends only on cellStatus.
 */
package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.UiText
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.TextSpec
import fleet.frontend.icons.IconKeys
import fleet.marine.common.MarineCellStatus
import noria.ui.withModifier

internal class MarineCellHeaderContent(
  private val isFocused: Boolean,
  private val historyPrompt: MarinePrompt?,
  private val prompt: MarinePrompt,
  private val textSpec: TextSpec,
  private val cellStatus: MarineCellStatus
) : (BoxScope) -> Unit {
  override fun invoke(box: BoxScope) {
    with(box) {
      Column {
        // A focused cell shows the current prompt, preceded by the history prompt in dimmed text
        // only when their texts differ. For example, history "~/a $" and current "~/b $" give two
        // lines, while equal texts give one.
        if (isFocused) {
          if (historyPrompt != null && historyPrompt.text != prompt.text) {
            UiText(historyPrompt.text, color = getTheme().get(ThemeKeys.textDimmed), style = textSpec)
          }
          promptView(prompt, textSpec)
        }
        else if (historyPrompt != null) {
          promptView(historyPrompt, textSpec)
        }
        else {
          promptView(prompt, textSpec)
        }
      }
      // status icon overlaid in the top-end corner of the header
      Box(
        modifier = Modifier.matchParentSize(),
        propagateMinConstraints = true,
      ) {
        // The overlay box is sized with matchParentSize, so filling its width puts the icon at the
        // header's top-end without making the header larger.
        withModifier(Modifier.fillMaxWidth()) {
          Box(
            contentAlignment = Alignment.TopEnd,
          ) {
            Box(contentAlignment = Alignment.Center) {
              // Created shows no icon, Waiting a history icon, Complete a checkmark in the success
              // colour, and Running a spinner that rotates the progress icon.
              when (cellStatus) {
                MarineCellStatus.Created -> Unit
                MarineCellStatus.Waiting -> Icon(IconKeys.Vcs.history)
                is MarineCellStatus.Complete -> Icon(IconKeys.checkmark, colors = mapOf("icon" to getTheme().get(ThemeKeys.textSuccess)))
                MarineCellStatus.Running -> Spinner { rotation ->
                  Icon(IconKeys.progress, rotate = rotation)
                }
              }
            }
          }
        }
      }
    }
  }
}
