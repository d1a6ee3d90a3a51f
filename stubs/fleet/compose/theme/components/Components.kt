// Stand-in for Fleet's theme components (the host is absent): text and icons as lines of the frame.
package fleet.compose.theme.components

import fleet.compose.theme.Color
import fleet.compose.theme.text.TextSpec
import fleet.frontend.icons.IconKey
import noria.NoriaContext

fun NoriaContext.UiText(text: String, color: Color? = null, style: TextSpec? = null) = ui.text(text)

fun NoriaContext.Icon(key: IconKey, colors: Map<String, Color> = emptyMap(), rotate: Float = 0f) = ui.text("[${key.name}]")

fun NoriaContext.Spinner(content: (Float) -> Unit) = content(0f)
