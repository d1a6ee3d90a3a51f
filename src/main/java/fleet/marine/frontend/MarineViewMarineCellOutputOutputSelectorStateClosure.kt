package fleet.marine.frontend

internal object MarineViewMarineCellOutputOutputSelectorStateClosure : () -> Any? {
  override fun invoke(): Any? = null
}
