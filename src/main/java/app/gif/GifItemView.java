/*
 * Shows one GIF sticker in a list row, with the animated image and a provider logo, and downloads
 * the file when it is not yet on disk. setGif records the sticker and draws what is available. If
 * the file is missing, it builds or reuses a download Completable keyed by URL in the activity's
 * shared ArSession loader and subscribes with an action that calls updatePreview again when the
 * download finishes. updatePreview is the only drawing path and decides visibility only from
 * whether filePath exists.
 */
package app.gif;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.util.Log;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.GifDrawer;

import app.ar.drawing.GifSearchView;
import app.camera.util.SystemUtil;
import app.presenter.GifDrawerPresenter2;



import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import network.NetworkUnavailableException;

import session.ArSession;



import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class GifItemView extends ConstraintLayout
{
    public static final int DEFAULT_FLAG = 0;

    /**
     * Holds the current download subscription, or null before the first download. Each setGif that
     * needs a download disposes it and replaces it.
     */
    public Disposable downloadTask = null;
    /**
     * setGif must set this before updatePreview runs, because updatePreview dereferences it.
     */
    public GifData gifSticker;
    public final GifSearchView drawer;
    public final ImageView gifImage;
    public final ImageView vendorLogo;
    public final ConstraintLayout listItem;

    public GifItemView(Context context, GifSearchView gifDrawer)
    {
        super(context);
        this.drawer = gifDrawer;
        // Inflates the row layout into this view, so the three findViewById lookups below depend
        // on ids in that layout.
        inflate(getContext(), R.layout.gif_item, this);
        gifImage = (ImageView) findViewById(R.id.gif_image);
        vendorLogo = (ImageView) findViewById(R.id.gif_vendor);
        listItem = (ConstraintLayout) findViewById(R.id.gif_list_item_id);
    }

    public void setGif(GifData gifData)
    {
        gifSticker = gifData;
        // Draws straight away, so a reused row whose sticker is already stored shows at once, and
        // a missing file hides both image views.
        updatePreview();
        // A null path counts as missing, so stickers without a path also take the download branch.
        if ((gifSticker.filePath == null) ? true : (!new File(gifSticker.filePath).exists())) {
            StringBuilder sb = new StringBuilder("Gif does not exist. Download...");
            sb.append(gifData.filePath);
            Log.d("GifItem", sb.toString());
            // Disposing the previous subscription stops its completion callback from refreshing
            // this view for an older sticker. The shared cached download may keep running for
            // other subscribers.
            if (downloadTask != null) {
                downloadTask.dispose();
            }
            // The drawer must be a GifDrawer whose presenter holds the activity; any other drawer
            // type throws ClassCastException.
            BelteTraActivity activity =
                    (BelteTraActivity) ((GifDrawerPresenter2) ((GifDrawer) drawer).presenter).activity;
            Completable download;
            // A destroyed activity yields a failed Completable instead of starting a Glide
            // request.
            if (activity.isDestroyed()) {
                Log.v("GifDrawerPresenter", "downloadGifSticker: context is being destroyed");
                IllegalStateException error = new IllegalStateException("context is being destroyed");
                download = Completable.error(error);
            } else {
                NetworkCapabilities capabilities = SystemUtil.getActiveNetworkCapabilities(activity.getApplicationContext());
                // 12: NetworkCapabilities.NET_CAPABILITY_INTERNET
                if (((capabilities == null) ? false : capabilities.hasCapability(12))
                        && activity.cameraSettings.getGifPrivacyPolicySetting() == 1) {
                    // The loader is created lazily and kept on the activity, so all rows share one
                    // downloadTasks map.
                    if (activity.pendingTask == null) {
                        activity.pendingTask = new ArSession(activity);
                    }
                    ArSession loader = activity.pendingTask;
                    ConcurrentHashMap downloadTasks = (ConcurrentHashMap) loader.downloadTasks;
                    ChainedFunction createDownload = new ChainedFunction(loader, 0, gifData);
                    // computeIfAbsent returns the existing Completable for a URL already in
                    // progress, so two rows showing the same sticker share one download. doFinally
                    // removes the entry when the download ends.
                    download = (Completable) downloadTasks.computeIfAbsent(gifData.url, createDownload);
                } else {
                    NetworkUnavailableException error = new NetworkUnavailableException("Network unavailable");
                    download = Completable.error(error);
                }
            }
            // The result is delivered on the main thread, where the preview is refreshed.
            Completable observedDownload = download.observeOn(AndroidSchedulers.mainThread());
            // Kind 2 makes the action call updatePreview on this view when the download completes.
            GifDownloadTask onDownloaded = new GifDownloadTask(this, gifData, 2);
            // Errors, including the offline and destroyed-activity cases, are only logged, and the
            // row keeps its image and logo hidden.
            downloadTask = observedDownload.subscribe(onDownloaded,
                    error -> Log.e("GifItem", "downloadGifSticker failed : " + error));
        }
    }

    public void setGifSelected(boolean z)
    {
        listItem.setSelected(z);
    }

    public final void updatePreview() {
        // Uses the same existence test as setGif, inverted: a null path means not present.
        boolean exists = (gifSticker.filePath == null) ? false : new File(gifSticker.filePath).exists();
        ImageView logo = vendorLogo;
        ImageView image = gifImage;
        if (exists) {
            // 0 is View.VISIBLE, and the 4 used below is View.INVISIBLE, which keeps the row's
            // layout space while hidden.
            image.setVisibility(0);
            // Vendor 1 selects the giphy logo, and every other value shows the tenor logo.
            logo.setImageResource((gifSticker.vendor == 1) ? R.drawable.giphy_logo : R.drawable.tenor_logo);
            logo.setVisibility(0);
            Log.d("GifItem", "Gif exists. Apply from storage Gif path : " + gifSticker.filePath);
            RequestManager requestManager = Glide.with(image);
            // Loads the local file as a GIF; AUTOMATIC lets Glide decide what to keep in its disk
            // cache.
            RequestBuilder<GifDrawable> request = requestManager.asGif().load(new File(gifSticker.filePath)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            DrawableTransitionOptions fadeOptions = new DrawableTransitionOptions();
            // Fades the new GIF in over 200 ms. With cross-fading disabled, the previous drawable
            // is not faded out at the same time.
            fadeOptions.crossFade(new DrawableCrossFadeFactory.Builder(200).setCrossFadeEnabled(false).build());
            RequestBuilder<GifDrawable> config = request.transition(fadeOptions);
            config.fitCenter()
                    .into(image);
            return;
        }
        image.setVisibility(4);
        logo.setVisibility(4);
    }
}
