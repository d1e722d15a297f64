package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds an UnrotatedPenMenu from a binding, for use as a function value.
 */
object PenMenuFactory : Function1<PenSettingsBinding, UnrotatedPenMenu> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): UnrotatedPenMenu {
        return UnrotatedPenMenu(penSettingsBinding)
    }
}
