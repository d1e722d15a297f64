/*
 * Builds a RotatedPenMenu from a settings binding, so it can be passed as a one-argument function.
 */
package pen.drawer

import app.databinding.PenSettingsBinding

object RotatedPenMenuFactory : Function1<PenSettingsBinding, RotatedPenMenu> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): RotatedPenMenu {
        return RotatedPenMenu(penSettingsBinding)
    }
}
