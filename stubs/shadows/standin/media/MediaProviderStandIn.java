package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the system's media providers that Robolectric lacks: MediaStore (authority "media": the
 * external files, images and video collections), the maker's extended media table (authority "secmedia",
 * content://secmedia/media) and the maker's gallery provider (com.sec.android.gallery3d.provider2, its delete
 * calls). It keeps the rows the app inserts in two SQLite tables, one a store, and answers queries, updates and
 * deletes on them with the app's own SQL. As the real stores do, it fills a row's _data from relative_path and
 * _display_name, its bucket_id (the lower-cased folder path's hash), volume_name, date_added and datetime, and a
 * row's file lives at its _data path in Robolectric's storage (opened by openFile, removed with the row).
 */
public class MediaProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"files", "secmedia"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " relative_path TEXT, title TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0,"
                    + " is_trashed INTEGER, is_hide INTEGER, is_cloud INTEGER DEFAULT 0, cloud_thumb_path TEXT, bucket_id TEXT,"
                    + " volume_name TEXT, datetaken INTEGER, datetime INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER, duration INTEGER, _size INTEGER,"
                    + " group_id INTEGER, media_id INTEGER DEFAULT 0, burst_group_id TEXT, group_type INTEGER DEFAULT 0,"
                    + " sef_file_type INTEGER DEFAULT 0, best_image INTEGER DEFAULT 0)");
        }
        return true;
    }

    private static String table(Uri uri) {
        return "secmedia".equals(uri.getAuthority()) ? "secmedia" : "files";
    }

    /** The row the uri names (its last segment, when a number), within its collection's media type. */
    private static String where(Uri uri, String selection) {
        String where = selection == null ? "1" : "(" + selection + ")";
        if (id(uri) != null) {
            where += " AND _id=?";
        }
        int type = mediaType(uri);
        return type == 0 ? where : where + " AND media_type=" + type;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String[] args = selectionArgs == null ? new String[0] : selectionArgs;
        if (id(uri) == null) {
            return args;
        }
        String[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = id(uri);
        return all;
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static int mediaType(Uri uri) {
        return uri.getPathSegments().contains("images") ? 1 : uri.getPathSegments().contains("video") ? 3 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("media_scanner")) {
            return new MatrixCursor(projection); // no media scan in progress
        }
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_data") && row.containsKey("relative_path")) {
            row.put("_data", path(row.getAsString("relative_path"), row.getAsString("_display_name"), row.getAsInteger("is_pending")));
        }
        String data = row.getAsString("_data");
        String storage = Environment.getExternalStorageDirectory().getPath() + "/";
        if (!row.containsKey("relative_path") && data != null && data.startsWith(storage)) {
            // A row given its path gets its folder too, so a new name moves it as it moves any other row.
            row.put("relative_path", new File(data.substring(storage.length())).getParent());
        }
        if (!row.containsKey("media_type")) {
            row.put("media_type", mediaType(uri));
        }
        row.put("volume_name", "external_primary");
        row.put("date_added", System.currentTimeMillis() / 1000);
        fill(row);
        addColumns(table(uri), row);
        long id = db.insertOrThrow(table(uri), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        fill(row);
        addColumns(table(uri), row);
        if (row.containsKey("is_pending") || row.containsKey("relative_path") || row.containsKey("_display_name")) {
            // A store file is named after its row: moving or naming the row (or ending its pending state) moves the file.
            int count = 0;
            try (Cursor rows = query(uri, new String[] {"_id", "_data", "relative_path", "_display_name", "is_pending"}, selection, selectionArgs, null)) {
                while (rows.moveToNext()) {
                    ContentValues one = new ContentValues(row);
                    String from = rows.getString(1);
                    String to = path(one.containsKey("relative_path") ? one.getAsString("relative_path") : rows.getString(2),
                            one.containsKey("_display_name") ? one.getAsString("_display_name") : rows.getString(3),
                            one.containsKey("is_pending") ? one.getAsInteger("is_pending") : rows.getInt(4));
                    if (from != null && rows.getString(2) != null) {
                        new File(from).renameTo(new File(to));
                        one.put("_data", to);
                        fill(one);
                    }
                    count += db.update(table(uri), one, "_id=?", new String[] {rows.getString(0)});
                }
            }
            return count;
        }
        return db.update(table(uri), row, where(uri, selection), args(uri, selectionArgs));
    }

    /** A store file's path: its folder and name, a pending one hidden as ".pending-<expiry>-name". */
    private static String path(String folder, String name, Integer pending) {
        String file = pending != null && pending == 1 ? ".pending-" + (System.currentTimeMillis() / 1000 + 7 * 86400) + "-" + name : name;
        return new File(new File(Environment.getExternalStorageDirectory(), folder), file).getPath();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[] {"_data"}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                if (rows.getString(0) != null) {
                    new File(rows.getString(0)).delete();
                }
            }
        }
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    /** The gallery's delete calls: DELETE_ID or DELETE_IDS, MediaStore ids; the reply counts what was deleted. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        if (method.startsWith("deleteItem")) {
            long[] ids = extras.containsKey("DELETE_IDS") ? extras.getLongArray("DELETE_IDS") : new long[] {extras.getLong("DELETE_ID")};
            int deleted = 0;
            for (long id : ids) {
                deleted += delete(Uri.parse("content://media/external/file/" + id), null, null);
            }
            reply.putInt("DELETE_SUCCESS_COUNT", deleted);
            reply.putInt("DELETE_FAIL_COUNT", ids.length - deleted);
        }
        return reply;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        try (Cursor row = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!row.moveToFirst() || row.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            path = row.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The columns the stores derive: a row's folder hash and its date (datetaken, else now). */
    private static void fill(ContentValues row) {
        String data = row.getAsString("_data");
        if (data != null) {
            row.put("bucket_id", String.valueOf(new File(data).getParent().toLowerCase(Locale.ROOT).hashCode()));
        }
        if (row.containsKey("datetaken")) {
            row.put("datetime", row.getAsLong("datetaken"));
        } else if (row.containsKey("date_added")) {
            row.put("datetime", System.currentTimeMillis());
        }
    }

    /** Keys the store doesn't know yet become columns, as the real stores carry many more. */
    private void addColumns(String table, ContentValues row) {
        // The table's columns as they are now (a SELECT's column names stay as first prepared).
        Set<String> columns = new HashSet<>();
        try (Cursor info = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (info.moveToNext()) {
                columns.add(info.getString(1).toLowerCase(Locale.ROOT));
            }
        }
        for (String key : row.keySet()) {
            if (columns.add(key.toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"");
            }
        }
    }
}
