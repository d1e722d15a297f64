/*
 * Bitmap and media-file helpers for the camera UI. They turn drawable resources into bitmaps, wrap
 * bitmaps as circular drawables, take the first frame of a video, check bitmap configs and write
 * an encoded image buffer to a content URI. The methods share no state and can be called in any
 * order. The thumbnail and write helpers log failures and report them as null or false rather than
 * throwing.
 */
package app.camera.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.samsung.android.graphics.spr.SemPathRenderingDrawable;
import com.samsung.android.sdk.SemCompat;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public abstract class ImageUtils2 {
    public static final Uri SEC_MEDIA_URI = Uri.parse("content://secmedia/media");
    public static final Uri MEDIA_FILE_URI = Uri.parse("content://media/external/file");
    public static final String[] PROJECTION = {"sef_file_type"};

    /**
     * The conversion depends on the drawable's runtime type: a path-rendering drawable gives a
     * copy of its own bitmap, and a vector is drawn at its intrinsic size. Anything else is
     * decoded from the resource, and BitmapFactory returns null when it cannot decode it.
     */
    public static Bitmap loadDrawableBitmap(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId, null);
        Bitmap bitmapDecodeResource;
        if (drawable instanceof SemPathRenderingDrawable) {
            bitmapDecodeResource = Bitmap.createBitmap(((SemPathRenderingDrawable) drawable).getBitmap());
        } else if (drawable instanceof VectorDrawable) {
            bitmapDecodeResource = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapDecodeResource);
            // The bounds match the canvas, so the vector fills the whole ARGB_8888 bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmapDecodeResource = BitmapFactory.decodeResource(context.getResources(), drawableId);
        }
        return bitmapDecodeResource;
    }

    public static RoundedBitmapDrawable createRoundedDrawable(Resources resources, Bitmap bitmap) {
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        // a circle: the corner radius is half of the shorter side
        roundedDrawable.setCircular(true);
        // Anti-aliasing smooths the edge of the circular clip.
        roundedDrawable.setAntiAlias(true);
        return roundedDrawable;
    }

    /**
     * Returns the frame at time 0, sized by SemCompat.setVideoSize to width by height, or null
     * when the source cannot be read.
     */
    public static Bitmap getVideoThumbnail(int width, int height, String path) {
        Bitmap frameAtTime = null;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(path);
                SemCompat.setVideoSize(mediaMetadataRetriever, width, height, false, false);
                frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L);
                mediaMetadataRetriever.close();
            } catch (Throwable error) {
                try {
                    mediaMetadataRetriever.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        } catch (RuntimeException | IOException e) {
            Log.e("ImageUtils", "getVideoThumbnail failed");
        }
        return frameAtTime;
    }

    /**
     * Only these four configs pass. A null config, and any config outside the four, such as
     * RGBA_F16 or HARDWARE, returns false.
     */
    public static boolean isSupportedConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config != null) {
            switch (config) {
                case ALPHA_8:
                case ARGB_4444:
                case RGB_565:
                case ARGB_8888:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Opens the URI for writing and writes the buffer from position 0 to its limit. A null
     * descriptor, FileNotFoundException and IOException all return false.
     */
    public static boolean writeImageToUri(ContentResolver contentResolver, Uri uri, ByteBuffer byteBuffer) {
        try (ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "w", null)) {
            if (descriptor == null) {
                Log.e("ImageUtils", "writeImageToUri : file descriptor is null.");
                return false;
            }
            // The stream takes over the descriptor and closes it when the inner block ends.
            try (FileOutputStream autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)) {
                WritableByteChannel channel = autoCloseOutputStream.getChannel();
                ((Buffer) byteBuffer).rewind();
                channel.write(byteBuffer);
            }
            return true;
        } catch (FileNotFoundException e) {
            Log.e("ImageUtils", "writeImageToUri : FileNotFoundException.");
            return false;
        } catch (IOException e) {
            Log.e("ImageUtils", "writeImageToUri : IOException.");
            return false;
        }
    }
}
