package contract;

/**
 * The presenter of the face region overlay.
 */
public interface RoiComponent {
}
