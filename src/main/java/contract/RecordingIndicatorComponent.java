package contract;

/**
 * The presenter of the recording time indicator.
 */
public interface RecordingIndicatorComponent {
}
