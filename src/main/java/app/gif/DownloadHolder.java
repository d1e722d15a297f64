package app.gif;

import java.util.concurrent.Future;

/**
 * Holds the future of a running download.
 */
public final class DownloadHolder
{
    public final Future<?> subscription;

    public DownloadHolder(Future<?> future)
    {
        this.subscription = future;
    }
}
