/*
 * An object whose invocation does nothing and which holds no state.
 */
package fleet.marine.frontend

object MarineViewLoggerSource : () -> Unit {
  override fun invoke() {}
}
