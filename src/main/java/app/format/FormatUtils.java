package app.format;

/**
 * Compares app version codes.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    /**
     * True when latestVersion, the version the update server last reported, is above the
     * installed one.
     */
    public static boolean isNewerVersion(int installedVersion, int latestVersion) {
        return latestVersion > installedVersion;
    }
}
