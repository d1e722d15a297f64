package app.dispatch2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.emoji2.text.DispatchRunnable;

import recyclerview.ViewHolderBinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.widget.RotatableConstraintLayout;
import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.jsonData.PostProcessTempImageData;
import com.samsung.android.camera.core2.jsonData.component.CaptureResultMetaData;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.aiClearZoom.arcsoft.ArcAiClearZoomNodeBase;
import com.samsung.android.camera.core2.node.astroPhoto.arcsoft.v1.ArcAstroPhotoNode;
import com.samsung.android.camera.core2.node.dualBokeh.samsung.v1.SecDualBokehNode;
import com.samsung.android.camera.core2.node.imageCodec.samsung.v1.SecImageCodecNode;
import com.samsung.android.camera.core2.node.macroRawSr.arcsoft.v1.ArcMacroRawSrNode;
import com.samsung.android.camera.core2.node.mfrp.mpi.v1.MpiMfrpNode;
import com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v1.ArcSRRawNode;
import com.samsung.android.camera.core2.node.swNdFilter.arcsoft.v1.ArcSwNdFilterNode;
import com.samsung.android.camera.core2.node.tetraSr.samsung.v1.SecTetraSrNode;
import com.samsung.android.camera.core2.node.uwSuperResolution.arcsoft.v1.ArcUwSRNode;
import com.samsung.android.camera.core2.processor.nodeController.IppNodeController;
import com.samsung.android.camera.core2.processor.nodeController.NodeChainCreator;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.Sequencer;
import com.samsung.android.camera.core2.util.StrideInfo;

import app.beltetra.ActionConsumer;
import app.capture.AttachedViewHolderController;
import app.capture.CaptureItemViewHolder;
import app.capture.CaptureViewListAdapter;
import app.gif.CaptureViewItem;
import app.presenter.CaptureViewPresenter;
import app.ui.widget.VideoCallback;
import app.beltetra.ui.MultiBroadcastReceiver;

import app.camera.util.SystemUtil;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import preview.ZoomImageHolder;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.signature.ObjectKey;

import java.util.function.Consumer;

/**
 * kind selects the action. first and second are bound at construction and accept supplies the
 * third value. Their types must match the kind, or a ClassCastException is thrown.
 */
public final class DispatchingConsumer implements Consumer {

    public final Object first;
    public final Object second;
    public final int kind;

    public DispatchingConsumer(Object first, final int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(final Object o) {
        final var first = this.first;
        final var second = this.second;

        switch (kind) {
            case 0 -> {
                var holder = (ZoomImageHolder) first;
                final var item = (CaptureViewItem) second;
                final var activity = (Activity) o;
                final int uprightHeight = item.getUprightHeight();
                final int uprightWidth = item.getUprightWidth();
                var zoomImageView = (ZoomImageView) holder.view;
                final int targetWidth = zoomImageView.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_width);
                final int targetHeight = zoomImageView.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_height);

                // If either upright dimension is 0, this falls back to a targetWidth by
                // targetWidth size.
                var sourceSize =
                        (uprightHeight != 0 && uprightWidth != 0) ?
                                calculateImageSize(uprightHeight, uprightWidth, targetWidth, targetHeight)
                                : new Size(targetWidth, targetWidth);

                final int itemHeight = item.getUprightHeight();
                final int itemWidth = item.getUprightWidth();
                // The thumbnail width is always 512, with height taken from the short/long side
                // ratio: 4000x3000 gives 512x384. Without dimensions it uses 512x384.
                var thumbnailSourceSize =
                        (itemHeight != 0 &&
                                itemWidth != 0) ?
                                new Size(512, calculateThumbnailHeight(itemHeight, itemWidth, 512))
                                : new Size(512, 384);

                var thumbnailRequest = (RequestBuilder) Glide.with(activity).load(item.uri)
                        .override(thumbnailSourceSize.getWidth(), thumbnailSourceSize.getHeight());

                // The full request keeps the view's current drawable as a placeholder. The
                // item.size signature gives a new cache key when the file size changes.
                var baseRequest = (RequestBuilder) ((RequestBuilder) Glide.with(activity)
                        .load(item.uri)
                        .set(DownsampleStrategy.OPTION,
                                new ImageDownsampleStrategy()))
                        .placeholder(zoomImageView.getDrawable());

                ((RequestBuilder) baseRequest
                        .apply((RequestOptions) new RequestOptions()
                                .signature(new ObjectKey(item.size)))
                        .override(sourceSize.getWidth(), sourceSize.getHeight()))
                        .thumbnail(thumbnailRequest)
                        .into(zoomImageView);
            }
            case 1 -> {
                var controller = (AttachedViewHolderController) first;
                final var itemHolder = (CaptureItemViewHolder) second;
                final var item = (CaptureViewItem) o;
                var imageView = itemHolder.getImageView();
                CaptureViewPresenter presenter = (CaptureViewPresenter) controller.owner;

                Log.v("CaptureViewPresenter", "onImageClicked");
                presenter.setSelectionMode(false);
                ((BelteTraActivity) presenter.host).launchGallery(imageView, item);
            }
            case 2 -> {
                var adapter = (CaptureViewListAdapter) first;
                var item = (CaptureViewItem) second;
                final var holder = (ViewHolderBinder) o;

                // The list scrolls to the top first. The runnable is posted, so it runs on a later
                // message-loop pass, after that scroll is requested.
                var postTask = new DispatchRunnable(adapter, holder, item, 2);
                holder.scrollToPosition(0);
                adapter.recyclerView.post(postTask);
            }
            case 3 -> {
                final var itemHolder = (CaptureItemViewHolder) first;
                final var motionEvent = (MotionEvent) second;
                final var view = (View) o;
                final int defaultState = CaptureItemViewHolder.DEFAULT_STATE;

                // The event is forwarded before the pause state is updated.
                view.dispatchTouchEvent(motionEvent);
                // Gestures with more than two pointers leave the paused state unchanged
                if (motionEvent.getPointerCount() <= 2) {
                    switch (motionEvent.getActionMasked()) {
                        // A second finger going down pauses playback. Lifting a pointer or
                        // cancelling clears the pause.
                        case MotionEvent.ACTION_POINTER_DOWN -> {
                            var controller = itemHolder.clickHandler;
                            controller.pausedByUser = true;
                            controller.attachedHolders.forEach(new ActionConsumer(13));
                            app.util.ViewAlphaUtils.logEvent("9303");
                        }
                        case MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL ->
                                itemHolder.clickHandler.pausedByUser = false;
                    }
                }
            }
            case 4 -> {
                var target = (RotatableConstraintLayout) ((MultiBroadcastReceiver) first).target;
                final Intent intent = (Intent) second;
                final String action = (String) o;
                // A pending visibility is applied once and then cleared.
                Integer num = target.pendingVisibility;
                if (num != null) {
                    target.setVisibility(num);
                    target.pendingVisibility = null;
                }
                // A missing orientation extra reads as -1. pendingOrientation is cleared only when
                // the broadcast orientation matches it.
                if ((target.videoCallback != null || target.waitForRotation) && target.pendingOrientation != null
                        && intent.getIntExtra("orientation", -1) == target.pendingOrientation.intValue()) {
                    VideoCallback videoCallback = target.videoCallback;
                    if (videoCallback != null) {
                        // Playing is set only when the layout is rotated by exactly -90 degrees.
                        videoCallback.setPlaying(target.getRotation() == -90.0F);
                    } else {
                        target.getRotation();
                    }
                    target.pendingOrientation = null;
                }
            }
            case 5 -> {
                final CaptureResultMetaData metaData = (CaptureResultMetaData) first;
                final CaptureResult.Key<?> key = (CaptureResult.Key<?>) second;
                final Object captureResultValue = o;

                PostProcessTempImageData.putCaptureResult(metaData, key, captureResultValue);
            }
            case 6 -> {
                Node node = (Node) first;
                var buffer = (ImageBuffer) second;
                CaptureMetadata mutableFrameData = (CaptureMetadata) o;
                Node.processImageBuffer(node, buffer, mutableFrameData);
            }
            case 7 ->
                    ArcAiClearZoomNodeBase.configureMakeOutputInfo((ArcAiClearZoomNodeBase) first, (CaptureMetadata) second, (ImageInfo) o);
            case 8 ->
                    ArcAstroPhotoNode.putProcessedRawFrame((ArcAstroPhotoNode) first, (ImageInfo) second, (DirectBuffer) o);
            case 9 ->
                    SecDualBokehNode.setMetadataAndStride((CaptureMetadata) first, (StrideInfo) second, (ImageInfo) o);
            case 10 ->
                    SecImageCodecNode.setValidRegionInfo((Size) first, (Rect) second, (ImageInfo) o);
            case 11 ->
                    ArcMacroRawSrNode.applyOutputImageInfo((ArcMacroRawSrNode) first, (CaptureMetadata) second, (ImageInfo) o);
            case 12 ->
                    MpiMfrpNode.putProcessedRawFrame((ExtraBundle) first, (ImageInfo) second, (DirectBuffer) o);
            case 13 ->
                    ArcSRRawNode.applyOutputImageInfo((ArcSRRawNode) first, (CaptureMetadata) second, (ImageInfo) o);
            case 14 ->
                    com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2.ArcSRRawNode.configureSuperResolutionInfo((com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2.ArcSRRawNode) first, (CaptureMetadata) second, (ImageInfo) o);
            case 15 ->
                    ArcSwNdFilterNode.putProcessedRawFrame((ArcSwNdFilterNode) first, (ImageInfo) second, (DirectBuffer) o);
            case 16 ->
                    SecTetraSrNode.applyOutputImageInfo((SecTetraSrNode) first, (CaptureMetadata) second, (ImageInfo) o);
            case 17 ->
                    ArcUwSRNode.applyCaptureAndDebugInfo((ArcUwSRNode) first, (CaptureMetadata) second, (ImageInfo) o);
            case 18 -> {
                final var createBundle = (NodeChainCreator.Bundle) second;
                final var nodeChainKey = (NodeChain.Key) o;
                IppNodeController.createNodeChainIfMissing((IppNodeController) first, createBundle, nodeChainKey);
            }
            case 19 ->
                    JpegUtils.applyMeteringMode((JpegUtils.JpegMetadata) first, (CaptureMetadata) second, (Integer) o);
            case 20 ->
                    JpegUtils.applyExposureCompensation((Rational) first, (JpegUtils.JpegMetadata) second, (Integer) o);
            case 21 ->
                    Sequencer.appendLogDetail((StringBuilder) first, (String) second, (String) o);
            // Any kind above 21, or any negative kind, stores step data.
            default -> Sequencer.storeStepData((Sequencer) first, (String) second, o);
        }
    }

    /**
     * Below a ratio of 3.0 the width is defaultWidth: ratio 1.5 and width 200 give 200x300. At 3.0
     * or more the size is tripled, and the division truncates before the multiply: 200 / 4 = 50,
     * then 150.
     */
    private Size calculateImageSize(int height, int width, int defaultWidth, int defaultHeight) {
        double ratio = SystemUtil.getAspectRatio(height, width);

        if (ratio < 3.0) {
            return new Size(defaultWidth, (int) (ratio * defaultWidth));
        }

        if (height > width) {
            return new Size(defaultWidth * 3, (int) (defaultWidth / ratio) * 3);
        }

        return new Size((int) (defaultHeight / ratio) * 3, defaultHeight * 3);
    }

    private int calculateThumbnailHeight(int height, int width, int targetWidth) {
        int shortSide = Math.min(height, width);
        int longSide = Math.max(height, width);
        // Integer division truncates, and an odd result drops to even. 300 * 512 / 1000 = 153
        // becomes 152.
        int thumbnailHeight = shortSide * targetWidth / longSide;
        if (thumbnailHeight % 2 != 0) {
            thumbnailHeight--;
        }
        return thumbnailHeight;
    }

}
