package session;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Size;

import app.ar.drawing.DrawingHost;
import app.ar.engine.CaptureSaveTask;
import app.ar.engine.CommonEngine;
import app.gif.GifData;

import com.samsung.android.beltetra.main.BelteTraActivity;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The two sessions the activity keeps under this name. Built with the engine it is the picture
 * processor: it saves each captured preview picture on its own executor, which startEngine
 * creates and onPause shuts down. Built with the activity it is the GIF sticker loader: one
 * download source per sticker url, shared by every view that asks for it.
 */
public final class ArSession {
    public final CommonEngine model;
    public final DrawingHost host;
    public final ContentResolver contentResolver;
    public ThreadPoolExecutor executor;
    public final Context context;
    public final ConcurrentHashMap<String, Object> downloadTasks;

    public ArSession(CommonEngine model) {
        this.model = model;
        this.host = model.activity;
        this.context = ((BelteTraActivity) this.host).getApplicationContext();
        this.contentResolver = this.context.getContentResolver();
        this.downloadTasks = null;
    }

    public ArSession(BelteTraActivity activity) {
        this.model = null;
        this.host = activity;
        this.context = activity.getApplicationContext();
        this.contentResolver = this.context.getContentResolver();
        this.downloadTasks = new ConcurrentHashMap<>();
    }

    public static CommonEngine getModel(ArSession session) {
        return session.model;
    }

    public static Context getContext(ArSession session) {
        return ((BelteTraActivity) session.host).getApplicationContext();
    }

    public static ContentResolver getContentResolver(ArSession session) {
        return session.contentResolver;
    }

    /**
     * The zone offset of now in the EXIF form, for example "+09:00" or "-05:30".
     */
    public static String getOffsetTime() {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * Records a vendor action ("SEEN", "CLICK") for a downloaded sticker. A sticker shown but not
     * yet reported (status 1) is reported once: SEEN clears its status.
     */
    public final void setStickerState(GifData gifData, String action) {
        Log.v("ArPlugInGifStickerLoader", "setStickerState(" + gifData.id + ", vendor " + gifData.vendor + ") : " + action);
        if ("SEEN".equals(action)) {
            gifData.status = 0;
        }
    }

    /**
     * Queues the save of one captured JPEG, taken at captureTime with the device orientation of now.
     */
    public final void onFrameCaptured(ByteBuffer jpegData, Size imageSize, long captureTime) {
        ThreadPoolExecutor pictureExecutor = this.executor;
        if (pictureExecutor == null || pictureExecutor.isShutdown()) {
            Log.e("PictureProcessor", "onFrameCaptured : executor is not running.");
            return;
        }
        String directory = Environment.getExternalStorageDirectory().toString() + "/DCIM/AR Doodle";
        int orientation = this.model.orientation == -1 ? 0 : this.model.orientation;
        pictureExecutor.execute(new CaptureSaveTask(this, jpegData, directory, imageSize, captureTime, orientation));
    }
}
