package fleet.marine.frontend

object MarineStateSpecialInlinedLoggerClosure : () -> Unit {
  // intentionally does nothing
  override fun invoke() {
  }
}
