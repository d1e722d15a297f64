/*
 * Stand-in for the phone maker's system-properties reader (a system-image class). It reads the
 * device's properties through android.os.SystemProperties, answering the caller's default (or "")
 * for a property the device does not set. The maker's own build property (One UI 7.0) is not in
 * the framework's table; the device these stand-ins describe sets it.
 */
package android.os;

import java.util.Locale;
import java.util.Map;

public class SemSystemProperties {
    private static final Map<String, Integer> DEVICE = Map.of("ro.build.version.oneui", 70000);

    private SemSystemProperties() {
    }

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, DEVICE.getOrDefault(key, def));
    }

    /** The ISO code of the country the device is set up for, "" when it names none. */
    public static String getCountryIso() {
        return SystemProperties.get("ro.csc.countryiso_code");
    }

    /** The English name of that country (e.g. "China"), "" when the device names none. */
    public static String getCountryCode() {
        String iso = getCountryIso();
        return iso.isEmpty() ? "" : new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
    }
}
