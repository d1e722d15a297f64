package app.contract;

/**
 * The presenter of the toast guide.
 */
public interface ToastGuideComponent {
}
