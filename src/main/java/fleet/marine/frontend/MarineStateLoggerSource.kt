package fleet.marine.frontend

/**
 * A function object whose invoke does nothing; it holds no state.
 */
object MarineStateLoggerSource : () -> Unit {
  // intentionally does nothing
  override fun invoke() {
  }
}
