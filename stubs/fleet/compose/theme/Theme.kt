// Stand-in for Fleet's theme (the host is absent): a colour is the name of its key, since a text frame has none.
package fleet.compose.theme

import androidx.compose.runtime.compositionLocalOf
import fleet.compose.theme.keys.ThemeKey
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.ReadScope

data class Color(val name: String)

class Theme(val textSpec: TextSpec?) {
  operator fun get(key: ThemeKey): Color = Color(key.name)
}

val localTheme = compositionLocalOf { Theme(null) }

@get:JvmName("getLocalThemeAlias")
val LocalTheme get() = localTheme

fun ReadScope.getTheme(): Theme = (this as? NoriaContext)?.getCurrent(localTheme) ?: localTheme.default()

@get:JvmName("themeOf")
val ReadScope.theme: Theme get() = getTheme()
