package app.storage;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

/**
 * State of the shared storage that pictures and videos are saved to. storageStatus is 0 until
 * the first refresh, then 1 while the storage is mounted with room for a capture and 2 otherwise.
 */
public final class StorageUtil {
    /**
     * Room a capture needs before storage counts as usable: 30 MB, as recording checks.
     */
    public static final long MIN_AVAILABLE_STORAGE = 31457280L;
    public static int storageStatus = 0;

    private StorageUtil() {
    }

    /**
     * Free bytes on the shared storage, or -1 when it is not mounted.
     */
    public static long getAvailableStorage() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1L;
        }
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Log.e("StorageUtil", "getAvailableStorage : " + e.getMessage());
            return -1L;
        }
    }

    public static void refreshStorageStatus() {
        storageStatus = getAvailableStorage() >= MIN_AVAILABLE_STORAGE ? 1 : 2;
        Log.v("StorageUtil", "refreshStorageStatus : " + storageStatus);
    }
}
