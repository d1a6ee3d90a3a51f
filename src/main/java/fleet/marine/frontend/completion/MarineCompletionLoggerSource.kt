package fleet.marine.frontend.completion

// Empty block handed to the logger factory.
object MarineCompletionLoggerSource : () -> Unit {
  /**
   * Does nothing when invoked; it is only used as an argument.
   */
  override fun invoke() {}
}
