package fleet.marine.frontend

import androidx.compose.foundation.layout.Box
import noria.NoriaContext

// An empty box while the notebook has no cell.
internal object EmptyNotebookContent : (NoriaContext) -> Unit {
  override fun invoke(withModifier: NoriaContext) {
    // An empty box still takes the size given by the caller's modifier.
    withModifier.Box()
  }
}
