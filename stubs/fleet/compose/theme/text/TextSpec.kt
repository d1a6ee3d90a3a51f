// Stand-in for Fleet's text styles (the host is absent).
package fleet.compose.theme.text

data class TextSpec(val fontFamily: String)
