/*
 * Static helpers that talk to two content providers. isInTrash asks the trash provider whether any
 * row has a matching sec_media_id, and notifyPppCompleted calls the pppCompleted method on the
 * gallery provider to report a result for a media id and a temporary file.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.camera.core2.util.CLog;

public class ExternalProviderHelper {
    private static final CLog.Tag TAG = new CLog.Tag(ExternalProviderHelper.class.getSimpleName());

    private static final String SEC_TRASH_URI_NAME = "content://sectrash/files";
    private static final String IS_IN_TRASH_METHOD_NAME = "isInTrash";
    private static final String GALLERY_PROVIDER_URI_NAME = "content://com.sec.android.gallery3d.provider2";
    private static final String PROVIDER_NOTIFY_METHOD_NAME = "pppCompleted";
    private static final String BUNDLE_ITEM_MP_ID = "mediaId";
    private static final String BUNDLE_ITEM_SEC_MP_ID = "secMpId";
    private static final String BUNDLE_ITEM_TEMP_FILE_PATH = "tempFilePath";
    private static final String BUNDLE_ITEM_RESULT = "result";
    private static final int NO_MP_ID = 0;

    private ExternalProviderHelper() {
    }

    /**
     * Returns true only when the query gives back a non-null cursor with at least one row, and
     * false when the cursor is null or empty. The cursor is closed in the finally block, and any
     * exception from the query reaches the caller.
     */
    public static boolean isInTrash(Context context, String mpId) {
        boolean isInTrash = false;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            Bundle queryArgs = new Bundle();
            String selectionArgQuery = "sec_media_id=?";
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionArgQuery);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{mpId+""});
            cursor = resolver.query(Uri.parse(SEC_TRASH_URI_NAME), null, queryArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                isInTrash = true;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isInTrash;
    }

    /**
     * mediaId must parse as a long, or Long.parseLong throws NumberFormatException before the
     * provider is called. The parsed value goes under the secMpId key, while the mediaId key
     * always gets NO_MP_ID (0). result is passed as the call's string argument.
     */
    public static void notifyPppCompleted(Context context, String mediaId, String tempFilePath, String result) {
        ContentResolver resolver = context.getContentResolver();
        Bundle extras = new Bundle();
        extras.putLong(BUNDLE_ITEM_MP_ID, NO_MP_ID);
        extras.putLong(BUNDLE_ITEM_SEC_MP_ID, Long.parseLong(mediaId));
        extras.putString(BUNDLE_ITEM_TEMP_FILE_PATH, tempFilePath);
        resolver.call(Uri.parse(GALLERY_PROVIDER_URI_NAME), PROVIDER_NOTIFY_METHOD_NAME, result, extras);
    }
}
