/*
 * Handles a tap on one GIF cell. The click is ignored when the holder is unbound or the GIF file
 * is missing. Otherwise, and only while the host GifDrawer has faceSelected, the selection moves
 * to this cell and the AR processor is asked for a placement. On success, a GIF sticker built from
 * the GifData is added to the AR processor's visual processor. A toast event is then posted, a
 * type 1 GIF also starts the dynamic GIF controller, and the drawer's done handler is called.
 */
package app.capture;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import app.adapter.ItemChangeNotifier;
import app.adapter.ViewHolderBase;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.gif.GifData;
import app.gif.GifItemView;
import app.presenter.EventType;
import app.presenter.GifDrawerPresenter2;
import app.settings.ui.CameraSettings;
import app.sticker.DynamicGifController;
import app.support.CommonUtils;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.GifDrawer;
import com.samsung.android.arscene.metadata.MetaDataGIF;

import java.io.File;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public final class GifItemViewHolder extends ViewHolderBase implements View.OnClickListener {
    public final GifItemAdapter adapter;
    public final GifItemView gifView;

    public GifItemViewHolder(GifItemAdapter adapter, GifItemView gifItemView) {
        super(gifItemView);
        this.adapter = adapter;
        this.gifView = gifItemView;
        gifView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int position = getAdapterPosition();
        // getAdapterPosition returns -1 (NO_POSITION) when the holder is not bound to a position.
        if (position < 0) {
            Log.e("GifItemAdapter", "GifItemViewHolder clicked when it is unbound");
            return;
        }

        GifData g = (GifData) adapter.gifs.get(position);
        if (!new File(g.filePath).exists()) {
            Log.w("GifItemAdapter", "Gif file does not exist. ignore click");
            return;
        }

        GifDrawer handler = (GifDrawer) adapter.host;
        Log.v("GifDrawer", "onGifClick, gifId = " + g.id + ", position : " + position);
        if (handler.faceSelected) {
            GifItemAdapter itemAdapter = handler.gifAdapter;
            int previousSelection = itemAdapter.selectedPosition;
            ItemChangeNotifier notifier = itemAdapter.changeNotifier;
            // Both the old and the new position are refreshed, so onBindViewHolder redraws the
            // highlight off the previous cell and onto this one.
            notifier.notifyItemRangeChanged(previousSelection, 1, null);
            itemAdapter.selectedPosition = position;
            notifier.notifyItemRangeChanged(itemAdapter.selectedPosition, 1, null);
            GifDrawerPresenter2 presenter = ((GifDrawerPresenter2) handler.presenter);
            ArProcessorImpl arProc = ((CommonEngine) presenter.engine).arProcessor;

            PointF stickerPos = new PointF();
            Vector3f anchorPos = new Vector3f(0.0F, 0.0F, 0.0F);
            StringBuilder statusText = new StringBuilder();
            StringBuilder touchFaceIndex = new StringBuilder();

            // drawStroke fills the four out-parameters. They are read only when it returns true,
            // and when it returns false no sticker is added.
            if (arProc.drawStroke(stickerPos, anchorPos, statusText, touchFaceIndex)) {
                // A cameraFacing of 1 maps to camera type 0, and any other value maps to 1. The
                // centre path is the directory joined to the file name with a slash.
                MetaDataGIF.Builder builder = new MetaDataGIF.Builder()
                        .setCameraType(((CameraSettings) arProc.settings).cameraFacing == 1 ? 0 : 1)
                        .setStickerCenterPath(g.directory + "/" + g.fileName, g.fileName)
                        .setEmbededAsset(true);
                // An active drag anchors the sticker to the touched face using the returned anchor
                // position and face info. Otherwise anchor type 1 with a scale correction of 2 is
                // used.
                if (arProc.dragActive) {
                    builder.setAnchorType(0)
                            .setFaceAnchorFirstPosition(anchorPos)
                            .setAnchorFaceInfo(statusText.toString(), touchFaceIndex.toString());
                } else {
                    builder.setAnchorType(1)
                            .setScaleCorrection(2.0F);
                }
                arProc.vizProcessor.addGIF(builder.build(), new Vector2f(stickerPos.x, stickerPos.y));
                arProc.statusText = statusText.toString();
                // After this reset the next placement uses anchor type 1 unless dragActive is set
                // true again.
                arProc.dragActive = false;
            }
            CommonUtils.postEvent(EventType.EVENT_SHOW_GIF_TOAST_GUIDE);
            if (g.type == 1) {
                DynamicGifController dynamicGifController = ((BelteTraActivity) presenter.host).dynamicGifController;
                // The controller may be null, in which case the dynamic GIF is not started.
                if (dynamicGifController != null) {
                    dynamicGifController.startDynamicGif(g, "CLICK");
                }
            }
            handler.onDoneButtonClicked();
        }
    }
}
