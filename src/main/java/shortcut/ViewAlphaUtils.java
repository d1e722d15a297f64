package shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's icon on the Apps screen: the launcher entry ShortcutActivity, shown only while the
 * user has turned it on.
 */
public final class ViewAlphaUtils {
    private static final String SHORTCUT = "com.samsung.android.beltetra.main.ShortcutActivity";

    private ViewAlphaUtils() {
    }

    public static ComponentName getComponentName(String className) {
        return new ComponentName("com.samsung.android.beltetra", className);
    }

    public static boolean isShortcutEnabled(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(getComponentName(SHORTCUT))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /** Shows the icon again, as a restored backup asks. */
    public static void restoreShortcut(Context context) {
        setShortcutState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /** Returns the icon to its default state, which isShortcutEnabled reads as off. */
    public static void resetShortcut(Context context) {
        setShortcutState(context, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    private static void setShortcutState(Context context, int state) {
        context.getPackageManager().setComponentEnabledSetting(getComponentName(SHORTCUT), state,
                PackageManager.DONT_KILL_APP);
    }
}
