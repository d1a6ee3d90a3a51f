package fleet.marine.frontend

internal object MarineActionsRegisterMarineActionIdsClosure : () -> List<String> {
  override fun invoke(): List<String> = MarineActionIds.entries.map { it.id }
}
