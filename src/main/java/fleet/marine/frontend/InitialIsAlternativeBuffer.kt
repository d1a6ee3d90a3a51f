/*
 * Supplies false as the starting value of the alternative-buffer flag.
 */
package fleet.marine.frontend

internal object InitialIsAlternativeBuffer : () -> Boolean {
  override fun invoke(): Boolean = false
}
