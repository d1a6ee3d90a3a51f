/*
 * Supplies the id of every MarineActionIds entry, in declaration order.
 */
package fleet.marine.frontend

internal object MarineReportedActionIds : () -> List<String> {
  override fun invoke(): List<String> = MarineActionIds.entries.map { it.id }
}
