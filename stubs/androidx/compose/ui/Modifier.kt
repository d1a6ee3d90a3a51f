// Stand-in for Fleet's fork of Compose (the host is absent): a modifier is the list of what it does to a render.
package androidx.compose.ui

import noria.Ui

open class Modifier(val elements: List<(Ui) -> Unit> = emptyList()) {
  fun then(element: (Ui) -> Unit): Modifier = Modifier(elements + element)

  companion object : Modifier()
}

enum class Alignment { TopStart, TopEnd, Center }
