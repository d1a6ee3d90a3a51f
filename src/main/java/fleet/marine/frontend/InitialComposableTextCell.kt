/*
 * Supplies null as the composable text cell's starting value.
 */
package fleet.marine.frontend

internal object InitialComposableTextCell : () -> Any? {
  override fun invoke(): Any? = null
}
