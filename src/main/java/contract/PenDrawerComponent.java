package contract;

/**
 * The presenter of the pen drawer.
 */
public interface PenDrawerComponent {
}
