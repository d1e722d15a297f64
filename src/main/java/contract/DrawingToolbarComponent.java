package contract;

/**
 * The presenter of the drawing toolbar.
 */
public interface DrawingToolbarComponent {
}
