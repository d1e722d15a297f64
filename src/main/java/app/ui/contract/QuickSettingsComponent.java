package app.ui.contract;

/**
 * The presenter of the quick settings bar.
 */
public interface QuickSettingsComponent {
}
