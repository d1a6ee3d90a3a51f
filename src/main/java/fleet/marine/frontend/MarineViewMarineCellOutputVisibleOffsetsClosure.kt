package fleet.marine.frontend

internal object MarineViewMarineCellOutputVisibleOffsetsClosure : () -> LongRange {
  override fun invoke(): LongRange = LongRange.EMPTY
}
