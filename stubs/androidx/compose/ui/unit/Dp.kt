// Stand-in for Fleet's fork of Compose (the host is absent): lengths.
package androidx.compose.ui.unit

@JvmInline
value class Dp(val value: Float)

val Int.dp: Dp get() = Dp(toFloat())
