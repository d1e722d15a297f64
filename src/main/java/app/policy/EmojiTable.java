package app.policy;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the device restriction policy that the Knox policy provider publishes at a content URI.
 */
public final class EmojiTable {
    private EmojiTable() {
    }

    /**
     * True when the provider at uri reports the feature named by key ("isVideoRecordAllowed",
     * "isMicrophoneEnabled", ...) as "false". Without the provider nothing is restricted.
     */
    public static boolean isRestricted(Context context, String uri, String key) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, key, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(key);
                return column >= 0 && "false".equals(cursor.getString(column));
            }
        }
        return false;
    }
}
