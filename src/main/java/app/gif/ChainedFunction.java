/*
 * Implements java.util.function.Function with the behaviour picked by kind. Kind 0 is the mapping
 * function GifItemView passes to ConcurrentHashMap.computeIfAbsent: given a sticker URL as the
 * key, it builds the shared download Completable for one GifData. Any other kind forwards capture
 * metadata, an extra bundle and the argument to DngManageNode.getCaptureDateTime.
 */
package app.gif;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.DngManageNode;

import io.reactivex.rxjava3.core.Completable;

import session.ArSession;

import java.util.function.Function;

public final class ChainedFunction implements Function
{
    public final int kind;
    public final Object first;
    public final Object second;

    public ChainedFunction(Object firstValue, int kind, Object secondValue)
    {
        this.kind = kind;
        this.first = firstValue;
        this.second = secondValue;
    }


    @Override
    public final Object apply(Object o)
    {
        final int num = kind;
        final Object second = this.second;
        final Object first = this.first;
        switch (num)
        {
            case 0:
                {
                    // Kind 0 expects first to be the ArSession loader and second the GifData. The
                    // applied argument is the map key and is not otherwise used.
                    ArSession arPlugInGifStickerLoader = (ArSession) first;
                    GifData sticker = (GifData) second;
                    String searchText = (String) o;
                    arPlugInGifStickerLoader.getClass();
                    GifDownloadTask task = new GifDownloadTask(arPlugInGifStickerLoader, sticker, 0);
                    // Nothing starts here; startDownload runs only when the Completable is
                    // subscribed.
                    Completable source = Completable.create(task::startDownload);
                    GifDownloadTask removeTask = new GifDownloadTask(arPlugInGifStickerLoader, sticker, 1);
                    // doFinally removes the URL's entry from the loader's task map once the
                    // download completes, fails or is disposed, so a later request starts a fresh
                    // download.
                    Completable observeDownload = source.doFinally(removeTask);
                    // cache makes every subscriber share one upstream subscription and receive the
                    // same terminal event, so several views asking for one URL trigger one
                    // download.
                    return observeDownload.cache();
                }
            default:
                {
                    CaptureMetadata captureMetadata = (CaptureMetadata) first;
                    ExtraBundle extraBundle = (ExtraBundle) second;
                    WatermarkInfo watermarkInfo = (WatermarkInfo) o;
                    return DngManageNode.getCaptureDateTime(captureMetadata, extraBundle, watermarkInfo);
                }
        }
    }
}
