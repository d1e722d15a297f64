package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds an AlertParams from a binding, for use as a function value.
 */
object PenSoundMenuFactory : Function1<PenSettingsBinding, AlertParams> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): AlertParams {
        return AlertParams(penSettingsBinding)
    }
}
