package fleet.marine.frontend

internal object MarineViewMarineCellOutputComposableTextCellClosure : () -> Any? {
  override fun invoke(): Any? = null
}
