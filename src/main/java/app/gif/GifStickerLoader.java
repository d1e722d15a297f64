package app.gif;

import android.util.Log;

import ar.ArSession;
import image.ImageLoadException;
import loader.StickerLoaderCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies a downloaded GIF sticker to mGifData.path, then signals completion or failure through
 * mEmitter.
 */
public final class GifStickerLoader implements StickerLoaderCallback {
    public final g7.c_2 mEmitter;
    public final GifData mGifData;
    public final ArSession mARSession;

    public GifStickerLoader(ArSession arGifSession, GifData data, p7.c_2 callback) {
        this.mARSession = arGifSession;
        this.mGifData = data;
        this.mEmitter = callback;
    }

    @Override
    public final void onFailure(ImageLoadException error) {
        if (error != null) {
            Log.v("ArPlugInGifStickerLoader", "downloadGifSticker(" + this.mGifData.id + " failed => " + error.getMessage());
        }
        // The failure is always forwarded, even when error is null; only the log line is skipped.
        IllegalStateException ex = new IllegalStateException("Failed to load image", error);
        ((p7.c_2) this.mEmitter).b(ex);
    }

    @Override
    public final boolean onSuccess(Object result) {
        File src = (File) result;
        Log.v("ArPlugInGifStickerLoader", "downloadGifSticker(" + this.mGifData.id + "): loaded successfully");
        File target = new File(this.mGifData.path);
        // A failed mkdirs is only logged; the copy below then fails with an IOException and is
        // logged too.
        if (target.getParentFile() != null && !target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
            Log.e("ArPlugInGifStickerLoader", "fail to create directory");
        }
        // An existing target file is kept as it is; the download is not copied over it.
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

                        // Copies the whole source, from position 0, into the target.
                        long transferSize = o.transferFrom(i, 0, i.size());
                        if (transferSize < 0L) {
                            Log.e("ArPlugInGifStickerLoader", "transferSize : " + transferSize);
                        }
                    }
                }

            } catch (IOException e) {
                // Copy errors are only logged, so completion below is still signalled.
                Log.e("ArPlugInGifStickerLoader", "error while writing gif file : " + e.getMessage());
            }
        } else {
            Log.v("ArPlugInGifStickerLoader", "downloadGifSticker(" + this.mGifData.id + "): file already exist");
        }

        // Complete once, then dispose whatever was held before
        p7.c_2 emitter = (p7.c_2) this.mEmitter;
        if (!emitter.isDisposed()) {
            Object current = emitter.get();
            k7.b_2 disposed = k7.b_2.DISPOSED;
            if (current != disposed) {
                h7.b_2 previous = (h7.b_2) emitter.getAndSet(disposed);
                // getAndSet makes the swap atomic, so onComplete runs at most once even if another
                // thread disposes at the same moment.
                if (previous != disposed) {
                    try {
                        ((g7.d_2) emitter.b).onComplete();
                    } finally {
                        if (previous != null) {
                            previous.dispose();
                        }
                    }
                }
            }
        }
        // Only stickers with status 1 are marked SEEN, and only after completion has been
        // signalled.
        if (this.mGifData.status == 1) {
            this.mARSession.setStickerState(this.mGifData, "SEEN");
        }

        return true;
    }
}
