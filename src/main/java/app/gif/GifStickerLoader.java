/*
 * Acts as the Glide listener for a sticker download that resolves to a File, and reports the
 * outcome to an RxJava CompletableEmitter. A failed load logs and emits an IllegalStateException
 * wrapping the Glide error. A successful load ensures the parent directory of mGifData.filePath
 * exists, copies the download there through FileChannels if nothing is there yet, then completes
 * the emitter and, for status 1, marks the sticker SEEN in the ArSession.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.rxjava3.core.CompletableEmitter;

import session.ArSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class GifStickerLoader implements RequestListener<File> {
    public final CompletableEmitter mEmitter;
    public final GifData mGifData;
    public final ArSession mARSession;

    public GifStickerLoader(ArSession arGifSession, GifData data, CompletableEmitter callback) {
        this.mARSession = arGifSession;
        this.mGifData = data;
        this.mEmitter = callback;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<File> glideTarget, boolean isFirstResource) {
        if (error != null) {
            Log.v("ArPlugInGifStickerLoader", "downloadGifSticker(" + this.mGifData.id + " failed => " + error.getMessage());
        }
        // The cause may be null when Glide passes no exception, leaving the message as the only
        // detail.
        IllegalStateException ex = new IllegalStateException("Failed to load image", error);
        this.mEmitter.onError(ex);
        // False lets Glide go on to notify the request's Target of the failure.
        return false;
    }

    @Override
    public final boolean onResourceReady(File result, Object model, Target<File> glideTarget, DataSource dataSource, boolean isFirstResource) {
        File src = result;
        Log.v("ArPlugInGifStickerLoader", "downloadGifSticker(" + this.mGifData.id + "): loaded successfully");
        File target = new File(this.mGifData.filePath);
        if (target.getParentFile() != null && !target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
            Log.e("ArPlugInGifStickerLoader", "fail to create directory");
        }
        // A file already at filePath is kept as is; the copy runs only when nothing is there.
        if (!target.exists()) {
            try {
                target.createNewFile();
            } catch (IOException e) {
                Log.e("ArPlugInGifStickerLoader", "error while creating gif file");
            }

            try {
                try (
                        FileInputStream fis = new FileInputStream(src)
                ) {
                    try (
                            FileOutputStream fos = new FileOutputStream(target)
                    ) {
                        // 파일 복사
                        FileChannel i = fis.getChannel();
                        FileChannel o = fos.getChannel();

                        // Writes the source into the target from position 0, requesting the whole
                        // source size.
                        long transferSize = o.transferFrom(i, 0, i.size());
                        if (transferSize < 0L) {
                            Log.e("ArPlugInGifStickerLoader", "transferSize : " + transferSize);
                        }
                    }
                }

            } catch (IOException e) {
                // Copy errors remove the partial file and are signalled as a failure instead of completion.
                Log.e("ArPlugInGifStickerLoader", "error while writing gif file : " + e.getMessage());
                // The partial copy is deleted because a later load would otherwise find the file
                // present and skip the copy.
                target.delete();
                this.mEmitter.onError(e);
                // True tells Glide the result was handled, so the Target is not handed the
                // resource.
                return true;
            }
        } else {
            Log.v("ArPlugInGifStickerLoader", "downloadGifSticker(" + this.mGifData.id + "): file already exist");
        }

        // Complete once, then dispose whatever was held before
        this.mEmitter.onComplete();
        // This runs after onComplete, so subscribers are already notified before a status-1
        // sticker is marked SEEN.
        if (this.mGifData.status == 1) {
            this.mARSession.setStickerState(this.mGifData, "SEEN");
        }

        return true;
    }
}
