/*
 * Reaches the gallery app's content provider through ContentResolver.call: deleteItems removes
 * media by id, and isTrashEnabled asks whether the gallery trash is switched on. isTallerThanRatio
 * is a standalone aspect-ratio test with a tolerance. Both provider helpers report a missing
 * provider result as false instead of throwing.
 */
package app.camera.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;

public abstract class CaptureViewUtil {
    public static final Uri GALLERY_PROVIDER_URI = Uri.parse("content://com.sec.android.gallery3d.provider2");

    /**
     * Every element of itemList must be a Long id, or the cast throws ClassCastException. An empty
     * list returns false without calling the provider.
     */
    public static boolean deleteItems(Context context, ArrayList itemList) {
        BaseBundle bundle;
        boolean z = false;
        Log.d("CaptureViewUtil", "deleteItems");
        Bundle bundle2 = new Bundle();
        if (itemList.isEmpty()) {
            Log.w("CaptureViewUtil", "deleteItems : itemList is empty");
            return false;
        }
        // A single id goes through the single-item method and key; two or more go as one array
        // through the batch method.
        if (itemList.size() > 1) {
            bundle2.putLongArray("DELETE_IDS", itemList.stream().mapToLong(id -> (Long) id).toArray());
            bundle = context.getContentResolver().call(GALLERY_PROVIDER_URI, "deleteItemsSec", (String) null, bundle2);
        } else {
            bundle2.putLong("DELETE_ID", ((Long) itemList.get(0)).longValue());
            bundle = context.getContentResolver().call(GALLERY_PROVIDER_URI, "deleteItemSec", (String) null, bundle2);
        }
        if (bundle == null) {
            Log.w("CaptureViewUtil", "deleteItems : result is null");
            return false;
        }
        // Bundle.getInt returns 0 for a missing key, so a result bundle without DELETE_FAIL_COUNT
        // counts as full success.
        int i = bundle.getInt("DELETE_SUCCESS_COUNT");
        int i2 = bundle.getInt("DELETE_FAIL_COUNT");
        Log.i("CaptureViewUtil", "deleteItems result, successCount : " + i + ", failCount : " + i2);
        if (i2 == 0) {
            z = true;
        }
        return z;
    }

    public static boolean isTrashEnabled(Context context) {
        try {
            // This lookup only checks that the gallery activity exists. NameNotFoundException
            // returns false before the provider is called.
            context.getPackageManager().getActivityInfo(new ComponentName("com.sec.android.gallery3d", "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity"), PackageManager.ComponentInfoFlags.of(128));
            Bundle call = context.getContentResolver().call(GALLERY_PROVIDER_URI, "getTrashInfo", (String) null, (Bundle) null);
            if (call != null) {
                return call.getBoolean("TRASH_ON");
            }
            return false;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Log.w("CaptureViewUtil", e.toString());
            return false;
        }
    }

    public static boolean isTallerThanRatio(Size contentSize, float ratio) {
        // Ratio is height over width: a 1080x1920 size gives 1.778, so against 1.333 the
        // difference is 0.444 and the result is true.
        float fRatio = (float) contentSize.getHeight() / contentSize.getWidth();
        float fAbs = Math.abs(fRatio - ratio);
        boolean z = true;
        // ratios this close count as equal
        if (fAbs < 0.0111f) {
            z = false;
        }
        // Against 1.7778, the same size differs by less than 0.0111, so it counts as equal and is
        // not taller.
        return z && fRatio > ratio;
    }
}
