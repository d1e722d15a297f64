package contract;

/**
 * The presenter of the preview overlay animation.
 */
public interface PreviewAnimationComponent {
}
