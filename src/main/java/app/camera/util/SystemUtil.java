/*
 * Static helpers for a camera app that read device state (fold and lid posture, desktop mode,
 * wireless display and casting, accessibility, network, user profile) and act on windows, layout,
 * files and system broadcasts. Most methods fetch a system service or a SemCompat wrapper on each
 * call and keep nothing between calls; the only shared state is the cached emoji pattern. Several
 * checks build on each other: isLidClosed feeds isDexEnabled, isDexDisplayActive and isUdcActive;
 * isPhoneLayout feeds the screen-size getters and isRotationSupported; getTargetDisplaySize feeds
 * chooseBestPreviewSize; getSideMarginFactor feeds applyHorizontalMargins. The class is abstract
 * and has only static members, so callers use it without an instance.
 */
package app.camera.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplayStatus;
import android.hardware.input.InputManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.os.Trace;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;


import com.samsung.android.beltetra.R;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.media.SemExtendedFormat;
import com.samsung.android.sdk.SemCompat;
import com.samsung.android.tsp.SemTspStateManager;
import com.samsung.android.view.SemWindowManager;

import emoji.EmojiTable;

import camera.feature.FeatureFlags;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

abstract public class SystemUtil {
    /**
     * Null until getEmojiPattern first runs, which then builds and stores the compiled pattern
     * here so later calls reuse it.
     */
    public static Pattern emojiPattern;

    /**
     * Checks the configuration flag first and only queries the desktop mode service when that flag
     * is not 1.
     */
    public static boolean isDesktopModeOn(Context context) {
        int desktopModeEnabled = SemCompat.getDesktopModeEnabled(context.getResources().getConfiguration());
        if (desktopModeEnabled == 1) {
            return true;
        } else {
            SemDesktopModeManager desktopModeManager =
                    (SemDesktopModeManager) context.getApplicationContext().getSystemService("desktopmode");
            if (desktopModeManager == null) {
                return false;
            }
            // A missing service or a null state both give false; otherwise the state's enabled
            // field must be exactly 4.
            SemDesktopModeState desktopModeState = desktopModeManager.getDesktopModeState();
            return (desktopModeState != null && desktopModeState.enabled == 4);
        }
    }

    /**
     * True only when the fold-or-flip feature flag is set and isLidClosed reports the lid closed.
     */
    public static boolean isDexEnabled(Context context) {
        return FeatureFlags.isFoldOrFlip && isLidClosed(context);
    }

    public static boolean isFolded2() {
        return SemWindowManager.getInstance().isFolded();
    }

    /**
     * Gives the enabled flag of the com.google.android.gms package; a missing package is logged
     * and gives false instead of an exception.
     */
    public static boolean isPlayServicesEnabled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.google.android.gms", PackageManager.ApplicationInfoFlags.of(0L)).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Util", "Google Play services is not found");
            return false;
        }
    }

    /**
     * Each beginTrace must be matched by endTrace on the same thread, since the platform trace
     * sections nest per thread.
     */
    public static void beginTrace(String trace) {
        Trace.traceBegin(1024L, trace);
    }

    public static void traceCounter(String str, int i) {
        Trace.traceCounter(1024L, str, i);
    }

    /**
     * Async sections are matched by name and cookie, so beginAsyncTrace and endAsyncTrace must
     * pass the same pair and may be called on different threads.
     */
    public static void beginAsyncTrace(String str, int i) {
        Trace.asyncTraceBegin(1024L, str, i);
    }

    public static void endTrace() {
        Trace.traceEnd(1024L);
    }

    public static void endAsyncTrace(String str, int i) {
        Trace.asyncTraceEnd(1024L, str, i);
    }

    /**
     * Checks whether the calling process's user id is one SemPersonaManager counts as a container
     * id.
     */
    public static boolean isKnoxUser() {
        return SemPersonaManager.isKnoxId(SemCompat.myUserId());
    }

    public static boolean isInputMethodShown(Context context) {
        // A missing input method service gives false rather than a null pointer failure.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        return inputMethodManager != null && SemCompat.isInputMethodShown(inputMethodManager);
    }

    public static boolean isSpecialSalesCode() {
        // Reads the sales code system property and logs it on every call; only the three listed
        // codes give true.
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");

        Log.d("Util", "salesCode  = " + salesCode);
        return "PAP".equals(salesCode)
                || "FOP".equals(salesCode)
                || "LDU".equals(salesCode);
    }

    /**
     * Falls back in three steps: the display device type from the configuration (closed when it is
     * 0); if that is -1, the lid state from the input manager (closed when it is 0); if that is
     * also -1, closed is taken as the inverse of isFolded2.
     */
    public static boolean isLidClosed(Context context) {
        int displayDeviceType = SemCompat.getDisplayDeviceType(context.getResources().getConfiguration());
        if (displayDeviceType != -1) {
            return displayDeviceType == 0;
        } else {
            int semGetLidState = SemCompat.getLidState((InputManager) context.getSystemService(Context.INPUT_SERVICE));
            return semGetLidState != -1 ? semGetLidState == 0 : !isFolded2();
        }
    }

    /**
     * User id 0 is the device owner, so any secondary or profile user gives false.
     */
    public static boolean isOwnerUser() {
        return SemCompat.myUserId() == 0;
    }

    public static boolean isReverseLandscape(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Only ROTATION_270 counts; ROTATION_90 gives false.
        return windowManager != null && windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    public static boolean isTalkBackEnabled(Context context) {
        // The enabled services setting is one colon-separated string of flattened component names,
        // so it is split on ':' and each entry parsed back into a ComponentName.
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (context == null) {
            return false;
        }

        // A null setting is treated as empty, so the loop does not run and the method returns
        // false.
        String string = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        if (string == null) {
            string = "";
        }

        simpleStringSplitter.setString(string);
        while (simpleStringSplitter.hasNext()) {
            ComponentName unflattenFromString = ComponentName.unflattenFromString(simpleStringSplitter.next());
            // An entry matches when its package is one of the two screen-reader packages and the
            // whole setting also contains that package's full service component, so another
            // service from the same package alone is not enough.
            if (unflattenFromString != null
                    && ("com.google.android.marvin.talkback".equals(unflattenFromString.getPackageName()) && string.contains("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService")
                    || "com.samsung.android.app.talkback".equals(unflattenFromString.getPackageName()) && string.contains("com.samsung.android.app.talkback/com.samsung.android.app.talkback.TalkBackService"))) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSecLocationAvailable(Context context) {
        return context.getSystemService("sec_location") != null;
    }

    public static boolean isCastingActive(Context context) {
        boolean z = false;
        // The casting check has three tiers, tried in order until one succeeds: the selected media
        // route, then the wireless display status, then SemCompat.checkExceptionalCase.
        MediaRouter.RouteInfo selectedRoute = ((MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE)).getSelectedRoute(4);
        // The route counts only when all of these hold: type bit 4 is supported, it has no device
        // address, its status code is 6, and it either has a presentation display or a description
        // containing "Audio".
        if ((((selectedRoute.getSupportedTypes() & 4) != 0) && (SemCompat.getDeviceAddress(selectedRoute) == null) && (SemCompat.getStatusCode(selectedRoute) == 6) && (selectedRoute.getPresentationDisplay() != null || (selectedRoute.getDescription() != null && selectedRoute.getDescription().toString().contains("Audio"))))) {
            z = true;
        }

        if (!z) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            SemWifiDisplayStatus semGetWifiDisplayStatus = displayManager != null ? SemCompat.getWifiDisplayStatus(displayManager) : null;
            // Active display state 2 is the same test used by isPhoneLayout and
            // isDexDisplayActive.
            boolean z2 = semGetWifiDisplayStatus != null && semGetWifiDisplayStatus.getActiveDisplayState() == 2;
            if (!z2) {
                DisplayManager displayManager2 = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // Reached only when the wireless display status did not match; a result of 3 also
                // counts as casting.
                z2 = displayManager2 != null && SemCompat.checkExceptionalCase(displayManager2) == 3;
            }
            if (z2) {
                return true;
            }
        }

        return z;
    }

    public static boolean isSpecialDisplayType(Context context) {
        // Compares the configuration's display device type to 5; isLidClosed reads the same field
        // but tests for 0.
        return SemCompat.getDisplayDeviceType(context.getResources().getConfiguration()) == 5;
    }

    public static boolean isTableMode2() {
        return SemWindowManager.getInstance().isTableMode();
    }

    public static boolean isPhoneLayout(Context context) {
        // The 16:9 wireless display check runs only on foldables and can only force false; it
        // never returns true by itself.
        if (FeatureFlags.isFoldable) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            SemWifiDisplayStatus semGetWifiDisplayStatus = displayManager != null ? SemCompat.getWifiDisplayStatus(displayManager) : null;
            boolean z = semGetWifiDisplayStatus != null && semGetWifiDisplayStatus.getActiveDisplayState() == 2;
            float f;
            if (z) {
                android.graphics.Point point = new android.graphics.Point();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealSize(point);
                int rotation = windowManager.getDefaultDisplay().getRotation();

                // Dividing by the side that is horizontal in rotation 0 gives the long side over
                // the short side for a portrait-natural display, e.g. a 1080x1920 real size at
                // rotation 0 gives 1920/1080 = 1.7778.
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                    f = (float) point.x / point.y;
                else
                    f = (float) point.y / point.x;

                // A connected wireless display with a 16:9 screen
                if (Math.abs(1.7777778f - f) < 0.016) {
                    // The 0.016 tolerance lets a ratio from 1.762 to 1.794 count as 16:9.
                    return false;
                }
            }
        }

        // Tablets always give true; foldables give true only when the display device type is 0;
        // every other device gives false.
        if ( FeatureFlags.isTablet || (FeatureFlags.isFoldable && SemCompat.getDisplayDeviceType(context.getResources().getConfiguration()) == 0)) {
            return true;
        }
        return false;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True as soon as any enabled service offers spoken feedback; a null context or missing
        // manager gives false.
        return accessibilityManager != null
                && !accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty();
    }

    public static boolean isWifiOnlyConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetwork returns null and the capabilities lookup gives
        // null, which leads to false below.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (networkCapabilities == null) {
            return false;
        }
        boolean hasTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        boolean hasTransport2 = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        // A network that carries both Wi-Fi and cellular transports does not count as Wi-Fi only.
        return hasTransport && !hasTransport2;
    }

    public static void sendSsrmStatus(Context context, String str, boolean z) {
        // Broadcasts one status name and boolean value, tagged with the sender's package name and
        // process id so the receiver can tell which process sent it.
        Intent intent = new Intent();
        intent.setAction("com.samsung.intent.action.SSRM_REQUEST");
        intent.putExtra("SSRM_STATUS_NAME", str);
        intent.putExtra("SSRM_STATUS_VALUE", z);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("PID", android.os.Process.myPid());
        context.sendBroadcast(intent);
    }

    public static void openGalaxyStoreUpdate(Context context) {
        Intent intent = new Intent();
        // The product page is addressed by this app's own package name appended as a path segment.
        Uri.Builder path = Uri.parse("samsungapps://ProductDetail/").buildUpon().appendPath(context.getPackageName());
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String str;
        int i = applicationInfo.labelRes;
        // With no label resource the non-localized label is used; otherwise the label is resolved
        // under a US-locale configuration, so the source parameter stays the same whatever
        // language the user has set.
        if (i == 0) {
            str = applicationInfo.nonLocalizedLabel.toString();
        } else {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(Locale.US);
            str = context.createConfigurationContext(configuration).getString(i);
        }
        intent.setData(path.appendQueryParameter("source", str).appendQueryParameter("fsOrigin", "stubUpdateCheck").appendQueryParameter("fsUpdateType", "self").build());
        intent.putExtra("type", "cover");
        // Combined intent flags given as one constant.
        intent.addFlags(335544352);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("Util", "Galaxy store : Activity is not found");
            Toast.makeText(context, R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
        }
    }

    public static void performHapticFeedback(Context context, View view) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The haptic constant passed to the view is whatever SemCompat maps index 48 to.
        view.performHapticFeedback(SemCompat.getVibrationIndex(48));
    }

    public static void sendStopAppInApp(Context context) {
        Intent intent = new Intent("intent.stop.app-in-app");
        intent.putExtra("stopFrom", "Camera");
        // A container user broadcasts to every user; other users send an ordinary broadcast.
        if (isKnoxUser()) {
            context.sendBroadcastAsUser(intent, SemCompat.USER_ALL);
        } else {
            context.sendBroadcast(intent);
        }
    }

    public static void setDeadZone(Window window) {
        String string = SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_TSP_STATE_MANAGER");
        // The dead zone is set only when the floating feature string lists "deadzone_v2";
        // otherwise the window is left unchanged.
        if (string != null && string.contains("deadzone_v2")) {
            Bundle bundle = new Bundle();
            bundle.putString("deadzone_v2", "0.69%,3.61%,5.07%,3.61%");
            SemTspStateManager.setDeadZone(window.getDecorView(), bundle);
        }
    }

    public static void applyHorizontalMargins(Context context, ViewGroup.MarginLayoutParams marginLayoutParams) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Left and right margins are equal; each is the side margin factor times the width.
        float factor = getSideMarginFactor(context);

        // Tablets measure the current window bounds, so a split or freeform window gets margins
        // based on its own width; other devices use the display metrics width.
        if (FeatureFlags.isTablet) {
            marginLayoutParams.leftMargin = (int) ((float) windowManager.getCurrentWindowMetrics().getBounds().width() * factor);
            marginLayoutParams.rightMargin = (int) ((float) windowManager.getCurrentWindowMetrics().getBounds().width() * factor);
        } else {
            marginLayoutParams.leftMargin = (int) ((float) context.getResources().getDisplayMetrics().widthPixels * factor);
            marginLayoutParams.rightMargin = (int) ((float) context.getResources().getDisplayMetrics().widthPixels * factor);
        }
    }

    public static void deleteSceneFiles(Context context) {
        File[] listFiles;
        String absolutePath = context.getFilesDir().getAbsolutePath();
        // Scene files live in the viz_ar_scene folder under the app's private files directory.
        String concat2 = absolutePath.concat("/viz_ar_scene");
        int i2 = 0;

        File file = new File(concat2);
        if (file.exists() && (listFiles = file.listFiles()) != null) {
            for (File file2 : listFiles) {
                // File.delete does not remove a non-empty directory, so a subdirectory with
                // content is counted as a failure.
                if (!file2.delete()) {
                    i2++;
                }
            }
            // The failure count is logged whenever the folder could be listed, including when it
            // is zero.
            Log.e("Util", "Failed to delete scene file : Unable to delete " + i2 + " ");
        }

        File file3 = new File(absolutePath);
        int i3 = 0;
        File[] listFiles2 = file3.listFiles();
        if (listFiles2 != null) {
            for (File file4 : listFiles2) {
                // Only top-level entries whose names contain facial_data or pet_data are deleted;
                // other files in the files directory are kept.
                if (file4.getName().contains("facial_data") || file4.getName().contains("pet_data")) {
                    if (!file4.delete()) {
                        i3++;
                    }
                }
            }
            Log.e("Util", "Failed to delete facial file : Unable to delete " + i3 + " ");
        }
    }

    /**
     * Reads the whole file into memory and wraps it, so the returned buffer has position 0 and
     * limit equal to the file length.
     */
    public static ByteBuffer readFileToByteBuffer(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // The file is read in 1024-byte chunks; only the bytes each read reports are
                    // written, so the last partial chunk adds no padding.
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(bArr, 0, read);
                    }
                    ByteBuffer wrap = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                    fileInputStream.close();
                    return wrap;
                } catch (Throwable th) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                try {
                    fileInputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
        } catch (IOException e) {
            Log.e("Util", "imageFileToByteArray - IOException occurred : " + e.getMessage());
            throw new RuntimeException();
        }
    }

    public static void deleteFile(String path) {
        // A null path is ignored; a failed delete is only logged and not reported to the caller.
        if (path != null && !new File(path).delete()) {
            Log.e("Util", "deleteFile: failed to delete file!");
        }
    }

    public static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null with no active network; with an active one, the capabilities lookup can
        // itself still be null.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        }
        return connectivityManager.getNetworkCapabilities(activeNetwork);
    }

    public static double getAspectRatio(int i, int i2) {
        // Long side over short side, so argument order does not matter: (1080, 1920) and (1920,
        // 1080) both give 1.7778. A zero side gives Infinity under double division, and (0, 0)
        // gives NaN.
        return ((double) Math.max(i, i2)) / Math.min(i, i2);
    }

    public static Typeface getCutiveMonoTypeface() {
        Typeface typeface;
        try {
            // Tries the font file first; on any failure it falls back to the "sec" family at
            // weight 400, upright.
            typeface = Typeface.createFromFile("/system/fonts/CutiveMono.ttf");
        } catch (Exception e) {
            Log.e("TextEditorUtils", "getCutiveMono " + e.getMessage());
            Log.d("TextEditorUtils", "getRobotoLightFont()");
            Typeface base = Typeface.create("sec", Typeface.NORMAL);
            typeface = Typeface.create(base, 400, false);
        }
        return typeface;
    }

    public static Pattern getEmojiPattern() {
        // Built only once; the table is loaded on demand if its codes are still null.
        if (emojiPattern == null) {
            if (EmojiTable.codes == null)
                EmojiTable.load();

            String[][] d = EmojiTable.codes;
            StringBuilder sb = new StringBuilder();
            sb.append('(');

            // Each code string in the table becomes one alternative of a single group, e.g.
            // "(a|b|c)".
            for (String[] strArr : d) {
                for (String str : strArr) {
                    int intValue = Integer.decode(str).intValue();

                    // Code points above U+FFFF become a UTF-16 surrogate pair
                    if (str.length() - 2 > 4) {
                        String str2 = "0x" + Integer.toHexString((intValue & 1023) | 56320);
                        String str3 = "0x" + Integer.toHexString((((((intValue & 2031616) >> 16) - 1) << 6) | 55296) | ((intValue & 64512) >> 10));
                        int intValue2 = Integer.decode(str2).intValue();
                        str = "" + ((char) Integer.decode(str3).intValue()) + ((char) intValue2);
                    } else {
                        str = "" + ((char) intValue);
                    }

                    // Quoting keeps any regex metacharacter in the text literal.
                    sb.append(Pattern.quote(str));
                    sb.append('|');
                }
            }

            // Replaces the trailing '|' left by the loop with the closing parenthesis.
            sb.replace(sb.length() - 1, sb.length(), ")");
            emojiPattern = Pattern.compile(sb.toString());
        }
        return emojiPattern;
    }

    public static String stripExtension(String fileNameWithExtension) {
        // Cuts at the last dot only: "a.b.jpg" gives "a.b", "photo" is returned unchanged, and
        // ".nomedia" gives an empty string.
        int lastIndexOf = fileNameWithExtension.lastIndexOf('.');
        return (lastIndexOf != -1) ? fileNameWithExtension.substring(0, lastIndexOf) : fileNameWithExtension;
    }

    public static float getSideMarginFactor(Context context) {
        // The factor is the share of the width left for content; the method returns half of what
        // remains, the margin on each side.
        float sonMarginWidthFactor = 1.0f;
        Configuration configuration = context.getResources().getConfiguration();
        int i = configuration.screenWidthDp;
        // Below 589dp the factor stays 1 and the margin is 0. From 960dp content is capped at
        // 840dp, e.g. 1200dp gives 840/1200 = 0.7 and a 0.15 margin. Between those, a height of at
        // least 411dp gives 0.86 and a 0.07 margin; a shorter height gives 0.
        if (i >= 589) {
            if (i >= 960) {
                sonMarginWidthFactor = 840.0f / i;
            } else if (configuration.screenHeightDp >= 411) {
                sonMarginWidthFactor = 0.86f;
            }
        }
        return (1.0f - sonMarginWidthFactor) / 2.0f;
    }

    public static Size chooseBestPreviewSize(Context context, List list, double previewAspectRatio) {
        // A null or empty list gives the display's target size instead of a preview size.
        if (list == null || list.isEmpty()) {
            Log.e("Util", "supported preview size list is " + (list == null ? "null" : "empty"));
            return getTargetDisplaySize(context);
        }

        Size targetSize = getTargetDisplaySize(context);
        // Preview heights are compared with the short side of the target size; the height is used
        // as a fallback if that short side is not positive.
        int min = Math.min(targetSize.getHeight(), targetSize.getWidth());
        if (min <= 0)
            min = targetSize.getHeight();

        Size topString = null;
        double minHeightDifference = 1.7976931348623157E308d;

        // First pass: among sizes whose width/height is within 0.02 of the wanted ratio, keep the
        // one whose height is closest to the target. The strict comparison keeps the earliest size
        // on a tie. E.g. target 1080 with ratio 4/3 picks 1440x1080 (difference 0) over 1280x960.
        for (Size preview : (List<Size>) list) {
            double height = Math.abs(((double) preview.getWidth()) / ((double) preview.getHeight()) - previewAspectRatio);
            if (height <= 0.02 && Math.abs(((double) preview.getHeight()) - min) < minHeightDifference) {
                minHeightDifference = Math.abs(preview.getHeight() - min);
                topString = preview;
            }
        }

        if (topString == null) {
            Log.w("Util", "No preview size match the aspect ratio : targetSize=" + targetSize + " targetRatio=" + previewAspectRatio);
            // Second pass, only when nothing matched the ratio: the closest height wins whatever
            // the ratio. Since the difference starts at the largest double, a non-empty list
            // always yields a size.
            for (Size preview : (List<Size>) list) {
                if (Math.abs(((double) preview.getHeight()) - min) < minHeightDifference) {
                    minHeightDifference = Math.abs(preview.getHeight() - min);
                    topString = preview;
                }
            }
        }

        return topString;
    }

    public static Typeface getBoldTypeface() {
        Typeface typeface;
        try {
            // Same fallback pattern as getCutiveMonoTypeface, here with weight 700.
            typeface = Typeface.createFromFile("/system/fonts/SEC-Bold.ttf");
        } catch (Exception e) {
            Log.e("TextEditorUtils", "getRobotoBlack " + e.getMessage());
            Log.d("TextEditorUtils", "getSerifBoldFont()");
            Typeface base = Typeface.create("sec", Typeface.BOLD);
            typeface = Typeface.create(base, 700, false);
        }
        return typeface;
    }

    public static Typeface getLightTypeface() {
        Typeface typeface;
        try {
            // Same fallback pattern, here with weight 300.
            typeface = Typeface.createFromFile("/system/fonts/SEC-Light.ttf");
        } catch (Exception e) {
            Log.e("TextEditorUtils", "getRobotoThin " + e.getMessage());
            Log.d("TextEditorUtils", "getSerifLightFont()");
            Typeface base = Typeface.create("sec", Typeface.NORMAL);
            typeface = Typeface.create(base, 300, false);
        }
        return typeface;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager == null) {
            return 0;
        }
        WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
        // Width and height are read from opposite bounds unless the layout is not a phone layout
        // and the display is landscape; only in that case does width come from the bounds width.
        if (!isPhoneLayout(context) && isLandscape(context))
            return currentWindowMetrics.getBounds().width();
        return currentWindowMetrics.getBounds().height();
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager == null) {
            return 0;
        }
        WindowMetrics currentWindowMetrics = windowManager.getCurrentWindowMetrics();
        // Mirror of getScreenWidth: height comes from the bounds height only in the non-phone
        // landscape case, and from the bounds width otherwise.
        if (!isPhoneLayout(context) && isLandscape(context))
            return currentWindowMetrics.getBounds().height();
        return currentWindowMetrics.getBounds().width();
    }

    public static String getSmartManagerPackage() {
        // The floating feature value is used when present; otherwise the default package name
        // given here is returned.
        return SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SMARTMANAGER_CONFIG_PACKAGE_NAME", "com.samsung.android.sm");
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            Log.e("Util", "Application context is null. Navigation bar height will be 0");
            return 0;
        }

        // Looks up the platform's status_bar_height dimension by name and converts it to pixels
        // for the current density.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(identifier);
        Log.v("Util", "statusBarHeight = " + dimensionPixelSize);
        return dimensionPixelSize;
    }

    public static Display getBuiltInSubDisplay(Context context) {
        // Only displays in the built-in category are considered; the second one in the returned
        // array is treated as the sub display, and null is returned when there are fewer than two.
        Display[] displays = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays("com.samsung.android.hardware.display.category.BUILTIN");
        Log.d("FoldUtil", "builtInDisplays size : " + displays.length);
        if (displays.length > 1) {
            return displays[1];
        }
        return null;
    }

    /**
     * The returned Size holds the physical height as its width and the physical width as its
     * height, so the first value is the mode's long side on a portrait-natural display.
     */
    public static Size getTargetDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Display.Mode mode = display.getMode();
        ArrayList arrayList = new ArrayList();

        for (Display.Mode mode2 : display.getSupportedModes()) {
            // Collects modes that are smaller in physical height than the current mode and have
            // exactly the same refresh rate.
            if (mode.getPhysicalHeight() > mode2.getPhysicalHeight() && mode.getRefreshRate() == mode2.getRefreshRate()) {
                arrayList.add(new Size(mode2.getPhysicalHeight(), mode2.getPhysicalWidth()));
            }
        }

        // The first smaller mode is used only when there are at least two of them; with zero or
        // one, the current mode's size is returned.
        if (arrayList.size() > 1) {
            return (Size) arrayList.get(0);
        }
        return new Size(mode.getPhysicalHeight(), mode.getPhysicalWidth());
    }

    public static int getUsableHeight(Context context) {
        // The context must be an Activity, since it is cast to one to reach its window manager and
        // views.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Looks through up to 50 running tasks and stops at the first whose top activity belongs
        // to this package.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(50);
        ActivityManager.RunningTaskInfo runningTaskInfo = null;
        Iterator it = runningTasks.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) it.next();
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                runningTaskInfo = taskInfo;
                break;
            }
        }

        // A freeform window loses the height of its caption bar
        if (runningTaskInfo != null && SemCompat.isFreeform(runningTaskInfo)) {
            Activity act = (Activity) context;
            // The caption view is looked up by its platform id name; if the view is not found,
            // nothing is subtracted.
            View findViewById = act.findViewById(act.getResources().getIdentifier("caption", "id", "android"));
            height -= findViewById != null ? findViewById.getHeight() : 0;
        }
        return height;
    }

    public static void setStatusBarVisible(Activity activity, int i) {
        // Tablets never change the status bar here.
        if (FeatureFlags.isTablet) {
            return;
        }

        WindowInsetsController insetsController = activity.getWindow().getInsetsController();
        if (insetsController != null) {
            // The bar is hidden only when i is 2 and the smallest screen width is below 420dp;
            // every other case shows it.
            if (i == 2 && activity.getResources().getConfiguration().smallestScreenWidthDp < 420) {
                insetsController.hide(WindowInsets.Type.statusBars());
            } else {
                insetsController.show(WindowInsets.Type.statusBars());
            }
        }
    }

    public static ByteBuffer appendExtendedData(ByteBuffer byteBuffer, ArrayList arrayList) {
        // The required size is computed from the source buffer's full capacity, while put below
        // copies only its remaining bytes, so the source should be at position 0 with its whole
        // capacity filled.
        long capacity = byteBuffer.capacity();
        int size = arrayList.size();
        long j = 0;
        long j2 = 0;
        int i = 0;

        // Totals the data bytes and name characters of all payloads, which SemExtendedFormat needs
        // together with the count to size the output buffer.
        while (i < size) {
            EncodedPayload item = (EncodedPayload) arrayList.get(i);
            j += (long) item.data.length;
            j2 += (long) item.name.length();
            i++;
        }

        ByteBuffer allocate = ByteBuffer.allocate((int) SemExtendedFormat.getRequiredBufferSize(capacity, size, j, j2));
        // Copies the original content first, so the payload records follow it; this also moves the
        // source buffer's position to its limit.
        allocate.put(byteBuffer);

        Iterator it = arrayList.iterator();

        while (it.hasNext()) {
            EncodedPayload item2 = (EncodedPayload) it.next();
            // Adds the payloads in list order after the original content.
            SemExtendedFormat.addData(allocate, item2.name, item2.data, item2.type, 1);
        }

        // Flipping sets the limit to the bytes written and the position to 0, so the caller reads
        // from the start.
        allocate.flip();
        return allocate;
    }

    public static boolean isKnoxContainer(Context context) {
        // The owner user is never treated as being in a container, and the persona service is not
        // queried for it.
        if (isOwnerUser())
            return false;

        boolean z = false;
        // Only container type 3 counts.
        if (3 == ((SemPersonaManager) context.getSystemService("persona")).getCurrentContainerType()) {
            z = true;

        }
        return z;
    }

    public static boolean isDexDisplayActive(Context context) {
        boolean z = false;
        // Requires the second foldable flag, no active wireless display (state 2), and a closed
        // lid per isLidClosed.
        if (FeatureFlags.isFoldable2) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            SemWifiDisplayStatus semGetWifiDisplayStatus = displayManager != null ? SemCompat.getWifiDisplayStatus(displayManager) : null;
            boolean z2 = semGetWifiDisplayStatus != null && semGetWifiDisplayStatus.getActiveDisplayState() == 2;
            if (!z2 && isLidClosed(context)) {
                z = true;
            }
        }
        return z;
    }

    /** Fold and flip devices have a flex (half-folded) mode. */
    public static boolean isFlexModeSupported(Context context) {
        return FeatureFlags.isFoldOrFlipDevice;
    }

    /** The UI follows the display rotation only in the large (tablet or unfolded) layout. */
    public static boolean isRotationSupported(Context context) {
        return isPhoneLayout(context);
    }

    /** The models named by FeatureFlags.isSpecialModel need the preview surface as a media overlay. */
    public static boolean needsMediaOverlay(Context context) {
        return FeatureFlags.isSpecialModel;
    }

    /** The under-display front camera is in use while the device is open. */
    public static boolean isUdcActive(Context context) {
        return !isLidClosed(context);
    }

    /** Storage analysis is offered to the owner user only. */
    public static boolean isAnalyzeStorageUnsupported() {
        return !isOwnerUser();
    }

    /** False when the developer option turns animations off (animator duration scale 0). */
    public static boolean isAnimationEnabled(Context context) {
        // A missing setting defaults to 1, so animations count as enabled.
        return Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) != 0.0f;
    }

    public static boolean isLandscape(Context context) {
        // A missing window manager gives false, i.e. portrait.
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager == null)
            return false;

        int rotation = windowManager.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }
}
