package contract;

/**
 * The presenter of the notifier (scan guide, find-face guide, object picker tips).
 */
public interface NotifierComponent {
}
