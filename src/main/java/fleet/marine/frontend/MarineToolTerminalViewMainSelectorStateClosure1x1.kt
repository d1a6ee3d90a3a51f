package fleet.marine.frontend

internal object MarineToolTerminalViewMainSelectorStateClosure1x1 : () -> MarineCellFocus? {
    override fun invoke(): MarineCellFocus? {
        return null
    }
}
