package app.gif;

import request.DownloadFuture;
import request.FutureHandle;

/**
 * Holds a download future under the FutureHandle type.
 */
public final class DownloadHolder
{
    public final FutureHandle subscription;

    public DownloadHolder(DownloadFuture future)
    {
        this.subscription = future;
    }
}
