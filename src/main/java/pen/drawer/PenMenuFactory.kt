package pen.drawer

import app.databinding.PenSettingsBinding

/**
 * Builds a ToastGuideView from a binding, for use as a function value.
 */
object PenMenuFactory : Function1<PenSettingsBinding, ToastGuideView> {
    override fun invoke(penSettingsBinding: PenSettingsBinding): ToastGuideView {
        return ToastGuideView(penSettingsBinding)
    }
}
