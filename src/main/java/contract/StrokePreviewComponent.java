package contract;

/**
 * The presenter of the stroke preview popup.
 */
public interface StrokePreviewComponent {
}
