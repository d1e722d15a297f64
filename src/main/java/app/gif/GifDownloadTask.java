/*
 * Carries a GifData plus an owner object and works in two roles. startDownload is the subscribe
 * body of the download Completable built in ChainedFunction: it asks Glide for the sticker file
 * and ties the request's future to the emitter. As an Action, kind 1 removes the sticker's URL
 * from the loader's downloadTasks map, and other kinds treat the owner as a GifItemView and
 * refresh its preview.
 */
package app.gif;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;


import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;

import session.ArSession;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class GifDownloadTask implements Action
{
    public final int kind;

    public final Object owner;
    public final GifData sticker;


    public GifDownloadTask(Object object, GifData gifData, int kind)
    {
        this.kind = kind;
        this.owner = object;
        this.sticker = gifData;
    }

    public final void startDownload(CompletableEmitter emitter)
    {
        ArSession arPlugInGifStickerLoader = (ArSession) owner;
        // getClass() acts as a null check on the owner and throws NullPointerException if it is
        // null.
        arPlugInGifStickerLoader.getClass();
        Log.v("ArPlugInGifStickerLoader",
        "downloadGifSticker(" + sticker.fileName + "): requesting");
        Context context = (Context) arPlugInGifStickerLoader.context;
        RequestManager requestManager = Glide.with(context);
        // downloadOnly fetches the file itself rather than a decoded image. The GifStickerLoader
        // listener receives the emitter for reporting the outcome.
        RequestBuilder<File> request = requestManager.downloadOnly().load(sticker.url)
                .listener(new GifStickerLoader(arPlugInGifStickerLoader, sticker, emitter));
        FutureTarget<File> future = request.submit();
        // Disposing the subscription disposes this Disposable, which cancels the Glide future.
        emitter.setDisposable(Disposable.fromFuture(future));
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            // Kind 1 expects an ArSession owner. It removes the same URL key used in
            // computeIfAbsent, which drops the cached Completable.
            case 1:
                ArSession arPlugInGifStickerLoader = (ArSession) owner;
                arPlugInGifStickerLoader.getClass();
                Log.v("ArPlugInGifStickerLoader",
                        "downloadGifSticker(" + sticker.fileName + "): removed download task");
                ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) arPlugInGifStickerLoader.downloadTasks;
                concurrentHashMap.remove(sticker.url);
                break;
            default:
                // GifItemView creates this with kind 2. Its subscription observes on the main
                // thread, so the view update runs there.
                GifItemView tLandGifItem = (GifItemView) owner;
                int defaultFlag = GifItemView.DEFAULT_FLAG;
                tLandGifItem.getClass();
                Log.d("GifItem", "onGifStickersDownloaded, gifPath = " + sticker.filePath);
                tLandGifItem.updatePreview();
                return;
        }
    }
}
