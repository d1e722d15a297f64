package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds a PppChainCreator from a binding, for use as a function value.
 */
object PenBottomMenuFactory : Function1<PenSettingsBinding, PppChainCreator> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): PppChainCreator {
        return PppChainCreator(penSettingsBinding)
    }
}
