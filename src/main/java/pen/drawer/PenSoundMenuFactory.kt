package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds a PenSoundLayout from a binding, for use as a function value.
 */
object PenSoundMenuFactory : Function1<PenSettingsBinding, PenSoundLayout> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): PenSoundLayout {
        return PenSoundLayout(penSettingsBinding)
    }
}
