package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds a PenSideLayout from a binding, for use as a function value.
 */
object PenSideMenuFactory : Function1<PenSettingsBinding, PenSideLayout> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): PenSideLayout {
        return PenSideLayout(penSettingsBinding)
    }
}
