package fleet.marine.frontend.completion

// Empty block handed to the logger factory.
object MarineCompletionSpecialInlinedLoggerClosure : () -> Unit {
  override fun invoke() {}
}
