/*
 * Supplies a null focus as the main selector state's starting value.
 */
package fleet.marine.frontend

internal object InitialMainSelectorState : () -> MarineCellFocus? {
    override fun invoke(): MarineCellFocus? {
        return null
    }
}
