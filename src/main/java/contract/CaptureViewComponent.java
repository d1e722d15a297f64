package contract;

/**
 * The presenter of the capture list.
 */
public interface CaptureViewComponent {
}
