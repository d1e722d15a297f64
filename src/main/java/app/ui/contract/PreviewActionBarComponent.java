package app.ui.contract;

/**
 * The presenter of the preview action bar.
 */
public interface PreviewActionBarComponent {
}
