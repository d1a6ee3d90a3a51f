/*
 * Supplies an empty ScrollState as the starting scroll state.
 */
package fleet.marine.frontend

import noria.ui.core.ScrollState

internal object InitialScrollState: () -> ScrollState {
  override fun invoke(): ScrollState {
    return ScrollState.empty()
  }
}
