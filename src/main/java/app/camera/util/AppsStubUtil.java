/*
 * Builds the query URL for an app-update check against a configurable base address and supplies
 * the device values it carries. buildUpdateCheckUrl starts from getUpdateServer, adds the
 * package's installed version from getVersionCode and the SIM country code from getMcc. It then
 * adds the network code, stored account country, sales code, SDK level, an estimated boot time,
 * the ABI width and a device identifier. Last comes a flag for whether a marker file exists on
 * external storage. getMcc runs twice per URL: once for the query and once to pick the identifier
 * source.
 */
package app.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Objects;

import app.support.CommonUtils;

import oaid.OaidProvider;

public abstract class AppsStubUtil {
    /**
     * Field names of an update-check response; nothing in this class reads them.
     */
    public static final String[] RESPONSE_KEYS = new String[]{"appId", "resultCode", "resultMsg", "versionCode", "versionName", "contentSize", "downloadURI", "deltaDownloadURI", "deltaContentSize", "signature", "gSignatureDownloadURL", "productId"};
    /**
     * Resolved once when the class loads; only whether the file exists is used, and it is sent as
     * pd=1 or pd=0.
     */
    public static final String TEST_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "go_to_andromeda.test";

    /**
     * The system property that sets the update service's base address (scheme, host and port),
     * e.g. a local stand-in on this machine; without it the store's address is used.
     */
    public static final String UPDATE_SERVER_PROPERTY = "beltetra.update.server";

    /**
     * Reads a JVM system property, not an Android one, so the built-in address applies unless code
     * in this process has called System.setProperty with this key.
     */
    public static String getUpdateServer() {
        return System.getProperty(UPDATE_SERVER_PROPERTY, "https://apps.example");
    }

    /**
     * The context must return a TelephonyManager for "phone", or Objects.requireNonNull throws
     * NullPointerException; this holds here and inside getMcc.
     */
    public static String buildUpdateCheckUrl(Context context, String pkgName) {
        Uri.Builder uriBuilder = Uri.parse(getUpdateServer() + "/stub/stubUpdateCheck.as").buildUpon();
        // deviceId is the model name with only the first occurrence of the literal prefix removed.
        uriBuilder.appendQueryParameter("appId", pkgName).appendQueryParameter("callerId", pkgName).appendQueryParameter("versionCode", AppsStubUtil.getVersionCode(context, pkgName)).appendQueryParameter("deviceId", Build.MODEL.replaceFirst("SAMSUNG-", "")).appendQueryParameter("mcc", AppsStubUtil.getMcc(context));
        String simOperator = ((TelephonyManager) Objects.requireNonNull(context.getSystemService("phone"))).getSimOperator();
        Log.v("AppsStubUtil", "getMnc - simOperator : " + simOperator);
        // The SIM operator string is MCC followed by MNC, so "310260" yields mnc "260"; null or
        // strings of three characters or fewer yield an empty value.
        uriBuilder.appendQueryParameter("mnc", simOperator != null && simOperator.length() > 3 ? simOperator.substring(3) : "").appendQueryParameter("cc", CommonUtils.getPrefString(context, "pref_key_samsung_account_cc", "NONE"));
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        // systemId is wall-clock time minus time since boot, an estimate of boot time in
        // milliseconds that shifts if the clock is changed. abiType is "64" if any 64-bit ABI is
        // listed, else "32", else "ex".
        uriBuilder.appendQueryParameter("csc", salesCode != null && !salesCode.isEmpty() ? salesCode : "NONE").appendQueryParameter("sdkVer", String.valueOf(Build.VERSION.SDK_INT)).appendQueryParameter("systemId", String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime())).appendQueryParameter("abiType", Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "64" : Build.SUPPORTED_32_BIT_ABIS.length > 0 ? "32" : "ex");
        String extUk = null;
        String strMcc = AppsStubUtil.getMcc(context);
        // devices in the 460/461 MCC regions report the OAID when it is available
        if ("460".equals(strMcc) || "461".equals(strMcc)) {
            try {
                // If interrupted, extUk stays null and the check below falls back to the Android
                // ID.
                extUk = OaidProvider.getOaid(context);
            } catch (InterruptedException e) {
                Log.e("AppsStubUtil", "Failed to get OAID", e);
            }
        }
        // Covers devices outside those regions, a null OAID and an empty OAID alike.
        if (extUk == null || extUk.length() <= 0) {
            extUk = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        uriBuilder.appendQueryParameter("extuk", extUk).appendQueryParameter("pd", new File(TEST_FILE_PATH).exists() ? "1" : "0");
        return uriBuilder.toString();
    }

    public static String getMcc(Context context) {
        String simOperator = ((TelephonyManager) Objects.requireNonNull((TelephonyManager) context.getSystemService("phone"))).getSimOperator();
        Log.v("AppsStubUtil", "getMcc - SimOperator : " + simOperator);
        // Example: "310260" gives "310"; a null operator or one of three characters or fewer gives
        // an empty string, as with no SIM.
        return (simOperator == null || simOperator.length() <= 3) ? "" : simOperator.substring(0, 3);
    }

    /**
     * Returns the installed long version code as a decimal string, or an empty string when the
     * package is not installed. PackageInfoFlags needs API level 33 or later.
     */
    public static String getVersionCode(Context context, String pkgName) {
        try {
            PackageManager.PackageInfoFlags packageInfoFlags = PackageManager.PackageInfoFlags.of(0L);
            return String.valueOf(context.getPackageManager().getPackageInfo(pkgName, packageInfoFlags).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppsStubUtil", "getVersionCode error");
        }
        return "";
    }
}
