// Stand-in for Fleet's fork of Compose (the host is absent): a text frame has no colours.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import fleet.compose.theme.Color

/**
 * The colour is ignored and the receiver is returned unchanged, unlike Compose, which paints a
 * background.
 */
fun Modifier.background(color: Color): Modifier = this
