package fleet.marine.frontend

object MarineViewSpecialInlinedLoggerClosure : () -> Unit {
  override fun invoke() {}
}
