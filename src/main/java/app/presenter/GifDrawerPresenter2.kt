/*
 * Drives the GIF sticker drawer: it reacts to the GIF mode setting and to face events, fetches
 * sticker lists and passes them to the drawer view. Building the presenter clears the cached gif
 * files, and onStart and onStop add and remove the GIF_MODE listener. Turning the mode on calls
 * loadGifStickers, which fetches Tenor and Giphy results off the main thread, combines them and
 * delivers them on the main thread. It keeps one disposable, so a newer load or onStop cancels the
 * older one.
 */
package app.presenter

import android.util.Log
import android.view.View
import app.ar.drawing.BaseListener
import app.ar.drawing.DrawingHost
import app.ar.drawing.EventSink
import app.ar.drawing.SettingKey
import app.camera.util.SystemUtil
import app.gif.GifData
import app.gif.GifLoadErrorLogger
import app.gif.GifResponseParser
import app.gif.ListConcatenator
import app.ui.listeners.GifScrollRunnable
import com.samsung.android.beltetra.common.KeyUtil
import com.samsung.android.beltetra.main.BelteTraActivity
import com.samsung.android.beltetra.main.ui.view.GifDrawer
import contract.GifDrawerComponent
import contract.GifDrawerView
import session.ArSession
import http.HttpResponse
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import network.NetworkUnavailableException
import java.io.File
import java.net.URLEncoder

class GifDrawerPresenter2(host: DrawingHost, listener: BaseListener, view: GifDrawerView) :
    BaseDrawingPresenter(host, listener, view), GifDrawerComponent, EventSink {

    /**
     * Holds only the latest load's subscription; loadGifStickers disposes it before starting
     * another, and onStop disposes it too.
     */
    var loadGifStickersDisposable: Disposable? = null

    init {
        // Empties the gifs folder under the app's files directory each time a presenter is built.
        // listFiles gives null when the folder is missing, so nothing runs then. Failed deletions
        // are only counted and logged: for example, two files that cannot be deleted log "Unable
        // to delete 2".
        val cacheDir = (host as BelteTraActivity).applicationContext.filesDir.absolutePath + File.separator + "gifs"
        val files = File(cacheDir).listFiles()
        if (files != null) {
            var failCount = 0
            for (file in files) {
                if (file.exists() && !file.delete()) failCount++
            }
            if (failCount > 0) {
                Log.e("Util", "Deleting gif causes error" + " : " + "Unable to delete $failCount ")
            }
        }
    }

    /**
     * Consumes back only when gifMode is 1. A visible search layout is cleared first; otherwise
     * the drawer is closed through onDoneButtonClicked. Any other mode returns false, so the
     * caller handles back.
     */
    override fun onBackPressed(): Boolean = if (settings.gifMode == 1) {
        Log.d("GifDrawerPresenter", "onBackKey")
        val view = view as GifDrawer
        if (view.viewBinding.searchLayout.visibility == View.VISIBLE) {
            view.clearSearchText()
            true
        } else view.onDoneButtonClicked().let { true }
    } else false

    override fun onCameraSettingChanged(event: SettingKey, value: Int) {
        // Only the setting whose ordinal is 7 is handled. Value 1 opens the drawer with trending
        // stickers, and any other value closes the drawer if it is showing.
        when (event.ordinal) {
            7 -> {
                val view = view as GifDrawer
                when (value) {
                    1 -> {
                        if (settings.cameraFacing != 0) view.setFaceSelected(true)

                        view.setSearchMode(true)
                        // An empty category asks both providers for trending stickers rather than
                        // for a search.
                        loadGifStickers("")
                        view.setGifCategoryName("")

                        // With no network, loadGifStickers above has already failed synchronously
                        // and called onLoadComplete, so showLoadingState runs after it and is the
                        // last state set.
                        val activeNetworkCapabilities = SystemUtil.getActiveNetworkCapabilities((host as BelteTraActivity).applicationContext)
                        if (activeNetworkCapabilities == null || !activeNetworkCapabilities.hasCapability(12)) {
                            Log.d("GifDrawerPresenter", "Showing network error guide")
                            view.showLoadingState()
                        }
                        view.visibility = View.VISIBLE
                        // Setting -1 clears any earlier selection, and notifyDataSetChanged
                        // redraws every item so no old highlight remains.
                        view.gifAdapter.selectedPosition = -1
                        view.gifAdapter.notifyDataSetChanged()
                        view.showGifList()
                    }
                    else -> if (view.visibility == View.VISIBLE) {
                        // Resets the drawer for its next opening: the menu is hidden and the first
                        // suggestion is selected.
                        view.viewBinding.menu.alpha = 0.0f
                        view.suggestionAdapter.selectItem(0)
                        // The scroll resets are posted 10 ms later rather than run now, so they
                        // run after this call has hidden the view.
                        view.viewBinding.recycler.postDelayed(GifScrollRunnable(view, 1), 10L)
                        view.viewBinding.suggestionRecycler.postDelayed(GifScrollRunnable(view, 0), 10L)
                        view.visibility = View.GONE
                        view.clearSearchText()
                    }
                }
            }
            else -> {}
        }
    }

    override fun onMessageEvent(event: EventType) {
        // Face events are ignored while gifMode is 0 or cameraFacing is not 0; ordinals 3 and 4
        // set and clear the face selection.
        if (settings.gifMode == 0 || settings.cameraFacing != 0) return
        when (event.ordinal) {
            3 -> (view as GifDrawerView).setFaceSelected(true)
            4 -> (view as GifDrawerView).setFaceSelected(false)
            else -> {}
        }
    }

    override fun onStop() {
        // The mode is reset before the listener is removed, so any GIF_MODE notification it
        // triggers still reaches this presenter.
        if (settings.gifMode != 0) {
            settings.setGifMode(0)
        }
        // The GIF_MODE listener is dropped on stop and added again on start.
        settings.removeListener(SettingKey.GIF_MODE, this)
        // Cancels any load still running, so its result cannot reach the view after stop.
        loadGifStickersDisposable?.dispose()
    }

    override fun onStart() {
        settings.addListener(SettingKey.GIF_MODE, this)
    }

    fun loadGifStickers(categoryName: String) {
        // Disposing first means only the newest request's result reaches the view, even if an
        // older request would finish later.
        val previous = loadGifStickersDisposable
        previous?.dispose()
        val activity = host as BelteTraActivity
        val activeNetworkCapabilities = SystemUtil.getActiveNetworkCapabilities(activity.applicationContext)
        // Fetches only with an active network and gifPrivacyPolicySetting 1. Otherwise the Single
        // fails at once with NetworkUnavailableException. Because it has no schedulers, it calls
        // the error handler on the calling thread before this method returns.
        val source: Single<List<GifData>> = if (activeNetworkCapabilities != null && activeNetworkCapabilities.hasCapability(12)
            && activity.cameraSettings.gifPrivacyPolicySetting == 1
        ) {
            // The session is created once and cached on the activity, so later loads reuse it.
            val task = activity.pendingTask ?: ArSession(activity).also { activity.pendingTask = it }
            Log.d("ArPlugInGifStickerLoader", " loadTenorGifStickers : $categoryName")
            val tenorUrl: String
            val tenorCategory: String
            if ("" == categoryName) {
                // A system property can override the base server. Trending and search both ask
                // Tenor for at most 23 stickers.
                tenorUrl = "${System.getProperty("beltetra.tenor.server", "https://api.tenor.com")}/v1/trending?searchfilter=sticker&key=${KeyUtil.getTenorApiKey()}&limit=23"
                tenorCategory = "GIF_TRENDING"
            } else {
                // The category text is URL-encoded as UTF-8, so spaces or an ampersand in a search
                // cannot break the query string.
                tenorUrl = "${System.getProperty("beltetra.tenor.server", "https://api.tenor.com")}/v1/search?searchfilter=sticker&key=${KeyUtil.getTenorApiKey()}&q=${URLEncoder.encode(categoryName, "UTF-8")}&limit=23"
                tenorCategory = "GIF_SEARCH"
            }
            // fromCallable defers the HTTP request until subscription, so building this chain
            // fetches nothing. doOnError logs a failure and passes it on.
            val tenorStickersSource = Single.fromCallable { HttpResponse.get(tenorUrl) }
                .map { response -> GifResponseParser(task, tenorCategory, 0).apply(response) as List<GifData> }
                .doOnError(GifLoadErrorLogger(categoryName, 0))

            Log.v("ArPlugInGifStickerLoader", " loadGiphyGifStickers : $categoryName")
            // Starts as trending and is switched only in the search branch. Giphy requests ask for
            // at most 25 stickers.
            var giphyCategory = "GIF_TRENDING"
            val giphyUrl = if ("" == categoryName) {
                "${System.getProperty("beltetra.giphy.server", "https://api.giphy.com")}/v1/stickers/trending?api_key=${KeyUtil.getGiphyApiKey()}&limit=25"
            } else {
                giphyCategory = "GIF_SEARCH"
                "${System.getProperty("beltetra.giphy.server", "https://api.giphy.com")}/v1/stickers/search?q=${URLEncoder.encode(categoryName, "UTF-8")}&limit=25&api_key=${KeyUtil.getGiphyApiKey()}"
            }
            val giphyStickersSource = Single.fromCallable { HttpResponse.get(giphyUrl) }
                .map { response -> GifResponseParser(task, giphyCategory, 1).apply(response) as List<GifData> }
                .doOnError(GifLoadErrorLogger(categoryName, 1))

            // Tenor and Giphy results are combined into one list. A provider that fails adds
            // nothing, so the other one's stickers still show.
            val concatenator = ListConcatenator()
            // doOnError sits upstream of onErrorReturnItem, so each provider failure is logged
            // before it becomes an empty list. The requests run on the io scheduler, and the
            // combined list is delivered on the main thread.
            Single.zip(
                tenorStickersSource.onErrorReturnItem(emptyList()),
                giphyStickersSource.onErrorReturnItem(emptyList())
            ) { tenor, giphy -> concatenator.invoke(tenor, giphy) as List<GifData> }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else Single.error(NetworkUnavailableException("Network unavailable"))

        // Both callbacks call onLoadComplete, so the loading state ends on success and on failure;
        // only success passes stickers to the view.
        loadGifStickersDisposable = source.subscribe({ gifStickers ->
            Log.d("GifDrawerPresenter", "loadGifStickers : $gifStickers")
            val view = view as GifDrawer
            view.onLoadComplete()
            view.setGifStickers(gifStickers)
        }, { error ->
            Log.d("GifDrawerPresenter", "loadGifStickers error : $error")
            (view as GifDrawer).onLoadComplete()
        })
    }
}
