/*
 * Finds the newest image or video in a fixed set of DCIM camera folders through the
 * ImageUtils2.SEC_MEDIA_URI provider, and caches that row's id, path, MIME type, date, size,
 * orientation, URIs and burst-group data in public fields. reset clears the cache and calls
 * updateLatestMedia, which runs the query from buildQueryArgs and passes each accepted row to
 * loadRow. getThumbnailSize and getMediaKind then read the cached fields. reset and getMediaKind
 * lock on the instance, but updateLatestMedia and loadRow do not lock, so their writes are
 * serialized with getMediaKind only when they are reached through reset.
 */
package app.beltetra;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import app.camera.util.ImageUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

public final class LatestMediaTracker {
    /**
     * Columns are read by name with getColumnIndexOrThrow, so their order here does not matter.
     * Every column that loadRow or updateLatestMedia reads must be listed here, or the lookup
     * throws.
     */
    public static final String[] PROJECTION = {
        "_id",
        "is_cloud",
        "cloud_thumb_path",
        "_data",
        "title",
        "mime_type",
        "datetime",
        "orientation",
        "width",
        "height",
        "burst_group_id",
        "group_type",
        "sef_file_type",
        "best_image",
        "media_id",
        "duration"
    };
    public static final String externalStorageRoot;
    /**
     * Built once when the class loads, from five DCIM subfolders each mapped by
     * MappingFunction(0). buildQueryArgs turns these entries into the bucket_id list.
     */
    public static final List bucketPaths;
    public int duration;
    public String filePath;
    public int groupType;
    public int height;
    public int isCloud;
    public String mimeType;
    public int orientation;
    public int sefFileType;
    public final ContentResolver resolver;
    /**
     * -1 means no row has been loaded yet, and getMediaKind tests for it. The constructor likewise
     * starts the other int fields at -1 or 0 and the references at null.
     */
    public long mediaId = -1;
    public long dateTime = 0;
    public int width = 0;
    public Uri contentUri = null;
    public Uri uri = null;
    public String burstGroupId = null;

    static {
        ArrayList arrayList = new ArrayList(Arrays.asList(
                "/DCIM/Camera",
                "/DCIM/AR Emoji camera",
                "/DCIM/Bixby Vision",
                "/DCIM/AR Doodle",
                "/DCIM/Deco Pic"));
        externalStorageRoot = Environment.getExternalStorageDirectory().toString();
        bucketPaths = (List) arrayList.stream()
                .map(new MappingFunction(0))
                .collect(Collectors.toList());
    }

    public LatestMediaTracker(ContentResolver contentResolver) {
        this.filePath = null;
        this.mimeType = null;
        this.orientation = -1;
        this.height = 0;
        this.duration = 0;
        this.groupType = -1;
        this.isCloud = -1;
        this.sefFileType = -1;
        this.resolver = contentResolver;
    }

    /**
     * Builds ContentResolver query arguments as a raw SQL selection, sort order and limit. Rows
     * must be non-pending, on external_primary, not hidden, not trashed, of media type 1 or 3, in
     * one of the bucket ids, and dated no later than the moment of the call, which keeps
     * future-dated rows out.
     */
    public static Bundle buildQueryArgs() {
        long currentTimeMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        StringBuilder sb = new StringBuilder();
        sb.append("(is_pending=0) AND (volume_name IN ( 'external_primary' )) AND (datetime <= ");
        sb.append(currentTimeMillis);
        sb.append(")");
        sb.append(" AND (is_hide != 1 OR is_hide is NULL)");
        sb.append(" AND (is_trashed != 1 OR is_trashed is NULL)");
        sb.append(" AND media_type IN (1, 3)");
        sb.append(" AND bucket_id IN (");
        // Each bucketPaths entry is mapped by MappingFunction(1), and the results are joined
        // pairwise by CommaJoiner. With no entries the reduction is empty and the clause becomes
        // IN ().
        sb.append((String) bucketPaths.stream()
                .map(new MappingFunction(1))
                .reduce(new CommaJoiner())
                .orElse(""));
        sb.append(")");
        String sb2 = sb.toString();
        // Trashed rows are included at the provider level, and the is_trashed clause in the
        // selection then drops them again.
        bundle.putInt("android:query-arg-match-trashed", 1);
        bundle.putString("android:query-arg-sql-selection", sb2);
        // Newest first, with _id breaking ties between rows of the same datetime;
        // updateLatestMedia relies on this order to stop early. At most 100 rows come back.
        bundle.putString("android:query-arg-sql-sort-order", "datetime DESC, _id DESC");
        bundle.putString("android:query-arg-sql-limit", "100");
        Log.v("LatestMediaContent", "getSqlQueryArgument : datetime " + currentTimeMillis);
        return bundle;
    }

    /**
     * Scales the longer side to 512 and the shorter side in proportion, rounded down and then down
     * to an even number. For 4000 by 3000 the short side is 3000*512/4000 = 384; for 1000 by 999
     * it is 511, which becomes 510. A 0 in either dimension gives the fixed 512 by 384.
     */
    public final Size getThumbnailSize(int i, int i2) {
        Size size;
        if (i != 0 && i2 != 0) {
            int min = Math.min(i, i2);
            int max = Math.max(i, i2);
            int i3 = 512;
            int i4 = (min * 512) / max;
            if (i4 % 2 != 0) {
                i4--;
            }
            // Orientation 0 or 180 gives a landscape size; any other value, including the unset
            // -1, gives portrait. Only the cached orientation decides this, not which argument was
            // larger.
            int i5 = this.orientation;
            if (i5 == 0 || i5 == 180) {
                size = new Size(i3, i4);
            } else {
                size = new Size(i4, i3);
            }
            return size;
        }
        return new Size(512, 384);
    }

    /**
     * Returns 0 only when a row has been loaded and its MIME type starts with image/. No loaded
     * row, a null MIME type or any other type gives 1.
     */
    public final int getMediaKind() {
        synchronized (this) {
            if (this.mediaId != -1) {
                String str = this.mimeType;
                if (str != null && str.startsWith("image/")) {
                    return 0;
                }
            }
            return 1;
        }
    }

    /**
     * Asks the provider for at most one untrashed row whose bucket_id equals the hashCode of the
     * lowercased AR Doodle folder path. Returns true when the cursor is null or empty.
     */
    public final boolean isDoodleFolderEmpty() {
        boolean z;
        Uri build = ImageUtils2.SEC_MEDIA_URI.buildUpon().appendQueryParameter("limit", "1").build();
        String[] strArr = {
            String.valueOf((Environment.getExternalStorageDirectory().toString() + "/DCIM/AR Doodle").toLowerCase(Locale.US).hashCode())
        };
        String str = "bucket_id = ? AND (is_trashed != 1 OR is_trashed is NULL)";
        Cursor query = this.resolver.query(build, new String[]{"_id"}, str, strArr, null);
        if (query == null) {
            if (query != null) {
                query.close();
            }
            return true;
        }
        try {
            if (query.getCount() == 0) {
                z = true;
            } else {
                z = false;
            }
        } catch (Throwable th) {
            try {
                query.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        query.close();
        return z;
    }

    /**
     * Clears the cached row under the instance lock and then reloads while still holding it, so
     * getMediaKind waits until the new row is in place. groupType, burstGroupId and isCloud are
     * not cleared here and keep their values until loadRow overwrites them.
     */
    public final synchronized void reset() {
        this.mediaId = -1;
        this.filePath = null;
        this.mimeType = null;
        this.dateTime = 0;
        this.orientation = -1;
        this.width = 0;
        this.height = 0;
        this.duration = 0;
        this.contentUri = null;
        this.uri = null;
        this.sefFileType = -1;
        updateLatestMedia();
    }

    /**
     * Loads a row when it is newer than the cached dateTime. It also loads an older row when the
     * cached row has group type 1 or 3 and the row shares its burst group id. Scanning stops at
     * the first loaded row marked best_image 1, or at the first skipped row older than the cached
     * date; skipped rows with an equal date are passed over. If no row is accepted, the cached
     * fields keep their old values.
     */
    public final void updateLatestMedia() {
        try (Cursor query = this.resolver.query(ImageUtils2.SEC_MEDIA_URI, PROJECTION, buildQueryArgs(), null)) {
            if (query == null) {
                Log.w("LatestMediaContent", "updateLatestMedia : returned because cursor is null");
                return;
            }
            if (query.getCount() <= 0) {
                Log.w("LatestMediaContent", "updateLatestMedia : returned because there is no media content in DB");
                return;
            }
            Log.v("LatestMediaContent", "updateLatestMedia : cursor.getCount() = " + query.getCount());
            query.moveToFirst();
            int bestImage = -1;
            String string;
            // Example from an empty cache: row A (datetime 100, group g, type 1, best 0) is newer
            // than 0, so it is loaded, setting dateTime to 100 and the burst group to g. Row B
            // (datetime 100, group g, best 1) is not newer but matches the burst group, so it is
            // loaded and the loop ends with B cached.
            do {
                long j = query.getLong(query.getColumnIndexOrThrow("datetime"));
                string = query.getString(query.getColumnIndexOrThrow("burst_group_id"));
                boolean z;
                if (j > this.dateTime) {
                    z = true;
                } else {
                    // An older row is still taken when it belongs to the current burst group
                    z = (this.groupType == 1 || this.groupType == 3)
                            && this.burstGroupId != null
                            && Optional.ofNullable(string).equals(Optional.of(this.burstGroupId));
                }
                if (z) {
                    loadRow(query, j, string);
                    bestImage = query.getInt(query.getColumnIndexOrThrow("best_image"));
                    if (bestImage == 1) {
                        break;
                    }
                } else if (j < this.dateTime) {
                    break;
                }
            } while (query.moveToNext());
            String currentMimeType;
            synchronized (this) {
                currentMimeType = this.mimeType;
            }
            Log.d("LatestMediaContent",
                    "updateLatestMedia : founds image. mediaId = " + this.mediaId + ", burstGroupId = " + string
                            + ", groupType = " + this.groupType + ", dateTime = " + this.dateTime + ", bestImage = "
                            + bestImage + ", mimeType = " + currentMimeType);
        } catch (RuntimeException unused) {
            Log.e("LatestMediaContent", "updateLatestMedia : cursor failed");
        }
    }

    /**
     * Copies one cursor row into the cached fields, taking the datetime and burst group id that
     * the caller has already read. contentUri is built from SEC_MEDIA_URI and _id; uri is built on
     * ImageUtils2.MEDIA_FILE_URI.
     */
    public final void loadRow(Cursor cursor, long j, String str) {
        Uri withAppendedId = null;
        this.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        this.filePath = string;
        this.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
        this.dateTime = j;
        this.orientation = cursor.getInt(cursor.getColumnIndexOrThrow("orientation"));
        this.width = cursor.getInt(cursor.getColumnIndexOrThrow("width"));
        this.height = cursor.getInt(cursor.getColumnIndexOrThrow("height"));
        this.sefFileType = cursor.getInt(cursor.getColumnIndexOrThrow("sef_file_type"));
        this.contentUri = ContentUris.withAppendedId(ImageUtils2.SEC_MEDIA_URI, this.mediaId);
        long j2 = cursor.getLong(cursor.getColumnIndexOrThrow("media_id"));
        String str2 = this.mimeType;
        String str3 = this.filePath;
        if (j2 == 0) {
            // Look the file up in the platform media store by its path
            try {
                Uri mpUri = null;
                // The platform table is chosen by MIME type: image/ types search Images, and
                // anything else, including a null type, searches Video. In both cases _data is
                // matched against the cached path.
                try (Cursor mpCursor = this.resolver.query(str2 != null && str2.startsWith("image/")
                        ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data"}, "_data=?",
                        new String[]{str3}, null)) {
                    if (mpCursor != null && mpCursor.moveToFirst()) {
                        long j3 = mpCursor.getLong(mpCursor.getColumnIndexOrThrow("_id"));
                        Log.v("LatestMediaContent", "createMpUri: mediaId=0->" + j3);
                        mpUri = ContentUris.withAppendedId(ImageUtils2.MEDIA_FILE_URI, j3);
                    } else {
                        Log.w("LatestMediaContent", "createMpUri: mpCursor=nullOrEmpty");
                    }
                }
                withAppendedId = mpUri;
            } catch (Exception e2) {
                Log.w("LatestMediaContent", "createMpUri: Exception " + e2.getMessage());
            }
        }
        // When media_id is nonzero, or when the path lookup finds nothing or throws, uri is built
        // from media_id. In the failed-lookup case that id is 0.
        if (withAppendedId == null) {
            withAppendedId = ContentUris.withAppendedId(ImageUtils2.MEDIA_FILE_URI, j2);
        }
        this.uri = withAppendedId;
        this.isCloud = cursor.getInt(cursor.getColumnIndexOrThrow("is_cloud"));
        this.duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        this.burstGroupId = str;
        this.groupType = cursor.getInt(cursor.getColumnIndexOrThrow("group_type"));
    }
}
