package app.contract;

/**
 * The toast guide shown over the preview.
 */
public interface ToastGuideContract extends ViewContract<ToastGuideComponent> {
}
