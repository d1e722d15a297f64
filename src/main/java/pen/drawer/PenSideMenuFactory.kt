package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds a ToastGuideContract from a binding, for use as a function value.
 */
object PenSideMenuFactory : Function1<PenSettingsBinding, ToastGuideContract> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): ToastGuideContract {
        return ToastGuideContract(penSettingsBinding)
    }
}
