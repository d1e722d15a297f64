package appstate;

/**
 * Keeps the callback the application creates at start for the life of the process.
 */
public final class AppCallbackHolder {
    public static Object callback;

    private AppCallbackHolder() {
    }
}
