/*
 * Supplies the empty LongRange as the starting visible offsets.
 */
package fleet.marine.frontend

internal object InitialVisibleOffsets : () -> LongRange {
  override fun invoke(): LongRange = LongRange.EMPTY
}
