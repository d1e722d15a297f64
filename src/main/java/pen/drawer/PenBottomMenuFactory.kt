package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds a PenBottomLayout from a binding, for use as a function value.
 */
object PenBottomMenuFactory : Function1<PenSettingsBinding, PenBottomLayout> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): PenBottomLayout {
        return PenBottomLayout(penSettingsBinding)
    }
}
