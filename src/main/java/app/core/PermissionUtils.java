/*
 * Decides which runtime permissions the app needs, checks whether they are granted and, when they
 * are not, hands off to a separate permission-request activity. getRequiredPermissions reads a
 * stored location setting to choose between the full list and the list without coarse location,
 * and ensureRuntimePermissions passes that choice to hasAllPermissions before redirecting. The
 * permission arrays and the description map are built once in the static initializer and shared by
 * every caller.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.beltetra.R;

import app.ar.drawing.SettingKey;

import java.util.ArrayList;
import java.util.HashMap;

import app.support.CommonUtils;

public abstract class PermissionUtils {
    public static HashMap descriptions;
    /**
     * If either of these is granted, hasLocationPermission reports location access.
     */
    public static final String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES"};
    /**
     * Maps six permissions to string resource ids; both location permissions share one
     * description, as do both media permissions.
     */
    public static final ArrayMap PERMISSION_DESCRIPTIONS;
    public static final String[] ALL_PERMISSIONS;
    public static final String[] NON_COARSE_PERMISSIONS;

    static {
        // ALL_PERMISSIONS keeps insertion order: camera, microphone, coarse location, video,
        // images. NON_COARSE_PERMISSIONS is the same list with coarse location removed, leaving
        // four entries; fine location is in neither list.
        ArrayList arrayList = new ArrayList();
        arrayList.add("android.permission.CAMERA");
        arrayList.add("android.permission.RECORD_AUDIO");
        arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
        arrayList.add("android.permission.READ_MEDIA_VIDEO");
        arrayList.add("android.permission.READ_MEDIA_IMAGES");
        ALL_PERMISSIONS = (String[]) arrayList.toArray(new String[0]);
        // StringArrayFactory makes the stream build a real String[], so the cast succeeds.
        NON_COARSE_PERMISSIONS = (String[]) arrayList.stream().filter(permission -> !"android.permission.ACCESS_COARSE_LOCATION".equals(permission)).toArray(new StringArrayFactory());
        ArrayMap arrayMap = new ArrayMap();
        PERMISSION_DESCRIPTIONS = arrayMap;
        arrayMap.put("android.permission.CAMERA", Integer.valueOf(R.string.permission_camera_description));
        arrayMap.put("android.permission.RECORD_AUDIO", Integer.valueOf(R.string.permission_microphone_description));
        arrayMap.put("android.permission.ACCESS_COARSE_LOCATION", Integer.valueOf(R.string.permission_location_description));
        arrayMap.put("android.permission.READ_MEDIA_VIDEO", Integer.valueOf(R.string.permission_storage_description));
        arrayMap.put("android.permission.READ_MEDIA_IMAGES", Integer.valueOf(R.string.permission_storage_description));
        arrayMap.put("android.permission.ACCESS_FINE_LOCATION", Integer.valueOf(R.string.permission_location_description));
    }

    public static String[] getRequiredPermissions(Context context) {
        boolean z;
        // A stored location setting of 0, which is also the default when unset, leaves coarse
        // location out and returns four permissions; any other value returns all five.
        if (CommonUtils.getPrefInt(0, context, SettingKey.LOCATION_TAG.key) != 0) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            return ALL_PERMISSIONS;
        }
        return NON_COARSE_PERMISSIONS;
    }

    public static boolean hasLocationPermission(Context context) {
        for (String str : LOCATION_PERMISSIONS) {
            // A result of 0 from checkSelfPermission is PERMISSION_GRANTED, so one granted entry,
            // fine or coarse, is enough.
            if (context.checkSelfPermission(str) == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAllPermissions(Context context, String[] strArr) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String str : strArr) {
            if (context.checkSelfPermission(str) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when everything is already granted. Otherwise it starts the request activity
     * with the current intent attached as previous_intent, then finishes this activity and returns
     * false.
     */
    public static boolean ensureRuntimePermissions(Activity activity) {
        Log.d("PermissionUtils", "checkRuntimePermission");
        if (hasAllPermissions(activity.getApplicationContext(), getRequiredPermissions(activity.getApplicationContext()))) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.samsung.android.beltetra.main.RequestPermissionActivity");
        intent.putExtra("previous_intent", activity.getIntent());
        intent.setFlags(100663296);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException unused) {
            Log.e("PermissionUtils", "Activity is not found");
        }
        // Finishing happens even after ActivityNotFoundException, so the calling activity closes
        // whether or not the request screen opened.
        activity.finish();
        return false;
    }

    /**
     * Returns false without starting anything when either location permission is granted;
     * otherwise returns true, even if the request activity could not be found. The dialog id
     * travels as location_dialog_id, and the result comes back to the activity under request code
     * 2001.
     */
    public static boolean startLocationPermissionRequest(FragmentActivity fragmentManager, int i) {
        Log.d("PermissionUtils", "startCheckLocationPermission");
        if (hasLocationPermission(fragmentManager.getApplicationContext())) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(fragmentManager, "com.samsung.android.beltetra.main.RequestPermissionActivity");
        intent.putExtra("location_dialog_id", i);
        try {
            fragmentManager.startActivityForResult(intent, 2001);
        } catch (ActivityNotFoundException unused) {
            Log.e("PermissionUtils", "Activity is not found");
        }
        return true;
    }

    public static String getPermissionGroup(String str) {
        // Maps a permission name to its platform permission group. READ_MEDIA_AUDIO is handled
        // here although no list in this class contains it. Any unknown name yields an empty
        // string, and a null name throws NullPointerException from the string switch.
        switch (str) {
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return "android.permission-group.LOCATION";
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
                return "android.permission-group.READ_MEDIA_VISUAL";
            case "android.permission.CAMERA":
                return "android.permission-group.CAMERA";
            case "android.permission.READ_MEDIA_AUDIO":
                return "android.permission-group.READ_MEDIA_AURAL";
            case "android.permission.RECORD_AUDIO":
                return "android.permission-group.MICROPHONE";
            default:
                return "";
        }
    }
}
