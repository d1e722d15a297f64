/*
 * Delivers a decoded video thumbnail to the bottom panel. The constructor captures the JPEG bytes,
 * a target size and an integer, and run decodes the bytes in two passes. The first pass reads only
 * the bounds to choose a subsample factor that keeps the bitmap near the target pixel count; the
 * second decodes the image. The bitmap, or null when decoding fails or runs out of memory, goes
 * with the integer to showRecordedVideoThumbnail when a presenter exists.
 */
package app.ar.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Size;

import worker.EngineRef;
import app.presenter.BottomPanelPresenter;

import java.io.Serializable;

/**
 * Runnable that decodes a JPEG thumbnail (kind 0) and hands it to the preview callback; no other
 * kind does anything.
 */
public final class CallbackDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Serializable payload;
    public final Object extra;

    /**
     * The only constructor sets kind 0, so run always takes the decoding branch.
     */
    public CallbackDispatcher(EngineRef engineRef, byte[] jpegData, Size size, int i) {
        this.kind = 0;
        this.target = engineRef;
        this.payload = jpegData;
        this.extra = size;
        this.value = i;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int value = this.value;
        Object extra = this.extra;
        Serializable payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    EngineRef engineRef = (EngineRef) target;
                    byte[] jpegData = (byte[]) payload;
                    Size size = (Size) extra;
                    int width = size.getWidth();
                    // The pixel budget is the target width times height. A product that overflows
                    // to a negative value disables subsampling below.
                    int maxPixels = size.getHeight() * width;
                    Bitmap bitmap;
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        int sampleSize = 1;
                        options.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, this decode fills only outWidth and
                        // outHeight, which stay -1 when the bytes cannot be parsed. Each such case
                        // yields a null bitmap.
                        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                        if (!options.mCancel) {
                            int outWidth = options.outWidth;
                            if (outWidth != -1) {
                                int outHeight = options.outHeight;
                                if (outHeight != -1) {
                                    double decodedWidth = outWidth;
                                    double decodedHeight = outHeight;
                                    int minSampleSize;
                                    if (maxPixels < 0) {
                                        minSampleSize = 1;
                                    } else {
                                        // Example: a 4000x3000 JPEG with a 1000x750 target gives
                                        // ceil(sqrt(12,000,000 / 750,000)) = 4.
                                        minSampleSize = (int) Math.ceil(Math.sqrt(decodedWidth * decodedHeight / maxPixels));
                                    }
                                    if (128 >= minSampleSize && maxPixels < 0) {
                                        minSampleSize = 1;
                                    }
                                    // Power of two up to 8, multiple of 8 above
                                    if (minSampleSize <= 8) {
                                        // Doubles up to the minimum: 3 rounds up to 4, and 4 stays
                                        // 4.
                                        for (; sampleSize < minSampleSize; sampleSize <<= 1) {}
                                    } else {
                                        // Example: a minimum of 10 becomes 17, then 17 / 8 * 8 =
                                        // 16.
                                        minSampleSize += 7;
                                        sampleSize = minSampleSize / 8 * 8;
                                    }
                                    options.inSampleSize = sampleSize;
                                    options.inJustDecodeBounds = false;
                                    options.inDither = false;
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    // Decodes downsampled by inSampleSize into ARGB_8888 without
                                    // dithering. BitmapFactory can return null here as well.
                                    bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                                } else {
                                    bitmap = null;
                                }
                            } else {
                                bitmap = null;
                            }
                        } else {
                            bitmap = null;
                        }
                    } catch (OutOfMemoryError oom) {
                        Log.e("ImageUtils", "makeBitmap failed : got oom exception");
                        bitmap = null;
                    }
                    BottomPanelPresenter previewCallback = engineRef.engine.bottomPanelPresenter;
                    // Without a presenter, the bitmap is dropped and nothing is reported.
                    if (previewCallback != null) {
                        previewCallback.showRecordedVideoThumbnail(bitmap, value);
                    }
                    return;
                }
            default:
                return;
        }
    }
}
