/*
 * Supplies null as the output selector's starting value.
 */
package fleet.marine.frontend

internal object InitialOutputSelectorState : () -> Any? {
  override fun invoke(): Any? = null
}
