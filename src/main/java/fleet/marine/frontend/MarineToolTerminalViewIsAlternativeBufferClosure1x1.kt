package fleet.marine.frontend

internal object MarineToolTerminalViewIsAlternativeBufferClosure1x1 : () -> Boolean {
  override fun invoke(): Boolean = false
}
