/*
 * Logs a failed GIF search at verbose level, together with its search text. providerType 0 labels
 * the message as a tenor failure and any other value as giphy, and the argument must be a
 * Throwable or the cast fails.
 */
package app.gif;

import android.util.Log;

import io.reactivex.rxjava3.functions.Consumer;

public final class GifLoadErrorLogger implements Consumer<Object>
{
    public final int providerType;
    public final String searchText;

    public GifLoadErrorLogger(String searchText, int providerType)
    {
        this.providerType = providerType;
        this.searchText = searchText;
    }

    @Override
    public final void accept(Object obj)
    {
        switch (this.providerType)
        {
            case 0:
                Throwable tenorError = (Throwable) obj;
                String searchText = this.searchText;
                Log.v("ArPlugInGifStickerLoader", "Failed to load tenor gif: searchText=" + searchText, tenorError);
                break;
            default:
                Throwable giphyError = (Throwable) obj;
                String giphySearchText = this.searchText;
                Log.v("ArPlugInGifStickerLoader", "Failed to load giphy gif: searchText=" + giphySearchText, giphyError);
                break;
        }
    }
}
