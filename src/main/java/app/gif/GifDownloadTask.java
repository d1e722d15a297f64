package app.gif;

import android.content.Context;
import android.util.Log;

import cancel.FutureDisposable;

import com.bumptech.glide.m_2;
import com.bumptech.glide.p_2;

import concurrent.FormatUtils;

import disposables.DisposableState;

import functions.RunnableAction;

import operators.SourceEmitter;

import request.DownloadFuture;

import session.ArSession;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kind 1 removes a loader download entry. The default branch refreshes a GifItemView.
 * startDownload runs the download for a loader owner.
 */
public final class GifDownloadTask implements RunnableAction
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

    /**
     * Downloads the sticker URL to a File and reports through GifStickerLoader to the emitter. The
     * future is placed in the emitter's disposable slot so disposing the emitter reaches the
     * request.
     */
    public final void startDownload(SourceEmitter emitter)
    {
        ArSession arPlugInGifStickerLoader = (ArSession) owner;
        arPlugInGifStickerLoader.getClass();
        Log.v("ArPlugInGifStickerLoader",
        "downloadGifSticker(" + sticker.fileName + "): requesting");
        Context context = (Context) arPlugInGifStickerLoader.context;
        p_2 requestManager = com.bumptech.glide.b_2.b(context).f(context);
        m_2 request = new m_2(requestManager.a, requestManager, File.class, requestManager.b)
                .v(p_2.m).B(sticker.url)
                .A(new GifStickerLoader(arPlugInGifStickerLoader, sticker, emitter));
        DownloadFuture future = new DownloadFuture();
        request.z(future, future, request, FormatUtils.directExecutor);
        DownloadHolder observeDownload = new DownloadHolder(future);
        DisposableState.replace(emitter, new FutureDisposable(observeDownload));
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            // Frees the URL slot, so a later request for the same sticker builds a new download.
            case 1:
                ArSession arPlugInGifStickerLoader = (ArSession) owner;
                arPlugInGifStickerLoader.getClass();
                Log.v("ArPlugInGifStickerLoader",
                        "downloadGifSticker(" + sticker.fileName + "): removed download task");
                ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) arPlugInGifStickerLoader.downloadTasks;
                concurrentHashMap.remove(sticker.url);
                break;
            // The owner must be a GifItemView here. The preview is refreshed from disk, which
            // shows the file now that it exists.
            default:
                GifItemView tLandGifItem = (GifItemView) owner;
                int defaultFlag = GifItemView.DEFAULT_FLAG;
                tLandGifItem.getClass();
                Log.d("GifItem", "onGifStickersDownloaded, gifPath = " + sticker.filePath);
                tLandGifItem.updatePreview();
                return;
        }
    }
}
