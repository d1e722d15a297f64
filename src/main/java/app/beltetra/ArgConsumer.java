/*
 * Pairs a target fixed at construction with each value that accept receives, and kind decides what
 * happens to the pair. Kind 0 puts the latest saved media at the front of a capped capture list.
 * Kind 2 drops a listed item whose file no longer exists. Both update the manager's list first,
 * then the presenter and adapter, then the count shown on the view. Other kinds register a
 * telephony callback per subscription, post fold changes to the UI thread, lay out list pages, set
 * pen drawer bounds, fade out a removed item, bind a video and stop touch interception up the
 * parent chain.
 */
package app.beltetra;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;

import app.gif.CaptureViewItem;
import app.ar.drawing.FoldState;
import app.beltetra.ui.RunnableTask;
import app.presenter.BaseDrawingPresenter;
import app.presenter.CaptureViewPresenter;
import app.adapter.ViewHolderBase;
import app.ui.core.BaseView;
import app.ui.listeners.PanelItemAnimator;
import app.ui.listeners.PageTransformConsumer;
import app.ui.listeners.PenIconMap;
import app.ui.listeners.RecyclerScrollListener;
import app.ui.listeners.RemoveAnimationListener;
import contract.CaptureView2;
import app.ui.widget.VideoSource;
import app.capture.CaptureViewListAdapter;
import app.dispatch2.DispatchingConsumer;
import app.camera.sensors.CaptureViewManagerImpl;
import app.update.CallStateCallback;
import app.update.NetworkUtils;
import beltetra.main.fragment.MainFragment;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.provider.CameraFlexStateManagerImpl;
import com.samsung.android.beltetra.main.ui.view.CaptureView;
import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;
import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;
import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;
import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.node.preprocessor.ImageScaleCropNode;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Pairs a fixed target with each accepted argument, and kind chooses the action. Kinds not listed
 * fall to the default ImageScaleCropNode branch.
 */
public final class ArgConsumer implements Consumer {
    /**
     * Branch selector, fixed for the life of the instance.
     */
    public final int kind;
    /**
     * The object each branch acts on. Its required type depends on kind: for example a
     * CaptureViewManagerImpl for kind 2, or a Size for the default branch.
     */
    public final Object target;

    public ArgConsumer(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                BelteTraActivity belteTraActivity = (BelteTraActivity) this.target;
                CaptureViewManagerImpl captureViewManagerImpl = (CaptureViewManagerImpl) obj;
                LatestMediaTracker latestMediaTracker = belteTraActivity.latestMedia;
                captureViewManagerImpl.getClass();
                Log.d("CaptureViewManagerImpl", "addCaptureViewItem");
                // A media kind of 0 becomes item type 1, and any other kind becomes type 2.
                int mediaType = latestMediaTracker.getMediaKind() == 0 ? 1 : 2;
                long mediaTime;
                // Each tracker field is read inside its own synchronized block on the tracker, so
                // each read sees writes made by other code that holds that monitor.
                synchronized (latestMediaTracker) {
                    mediaTime = latestMediaTracker.mediaId;
                }
                Uri mediaUri;
                synchronized (latestMediaTracker) {
                    mediaUri = latestMediaTracker.uri;
                }
                Uri mediaContentUri;
                synchronized (latestMediaTracker) {
                    mediaContentUri = latestMediaTracker.contentUri;
                }
                String mediaFilePath;
                synchronized (latestMediaTracker) {
                    mediaFilePath = latestMediaTracker.filePath;
                }
                int mediaWidth;
                synchronized (latestMediaTracker) {
                    mediaWidth = latestMediaTracker.width;
                }
                int mediaHeight;
                synchronized (latestMediaTracker) {
                    mediaHeight = latestMediaTracker.height;
                }
                int mediaOrientation;
                synchronized (latestMediaTracker) {
                    mediaOrientation = latestMediaTracker.orientation;
                }
                String mediaMimeType;
                synchronized (latestMediaTracker) {
                    mediaMimeType = latestMediaTracker.mimeType;
                }
                long mediaDateTaken;
                synchronized (latestMediaTracker) {
                    mediaDateTaken = latestMediaTracker.dateTime;
                }
                int mediaDuration;
                synchronized (latestMediaTracker) {
                    mediaDuration = latestMediaTracker.duration;
                }
                CaptureViewItem captureViewItem = new CaptureViewItem(mediaType, mediaTime, mediaUri, mediaContentUri, mediaFilePath, mediaWidth, mediaHeight, mediaOrientation, mediaMimeType, mediaDateTaken, mediaDuration);
                // An item equal to one already listed, as judged by CaptureViewItem.equals, is
                // dropped, and neither the list nor the views change.
                if (captureViewManagerImpl.items.contains(captureViewItem)) {
                    return;
                }
                CaptureViewItem captureViewItem2 = null;
                // The list is capped at 100 entries. When it is full, the tail item is evicted
                // before the new one goes to the head, so a list of 100 drops to 99 and then
                // returns to 100.
                if (captureViewManagerImpl.items.size() == 100) {
                    captureViewItem2 = (CaptureViewItem) captureViewManagerImpl.items.getLast();
                    captureViewManagerImpl.items.remove(captureViewItem2);
                }
                captureViewManagerImpl.items.addFirst(captureViewItem);
                CaptureViewPresenter captureViewPresenter = captureViewManagerImpl.itemSource;
                // With no presenter attached, only the backing list changes.
                if (captureViewPresenter != null) {
                    if (captureViewItem2 != null) {
                        // 99 is the evicted item's former index, the last slot of a full 100-entry
                        // list.
                        captureViewPresenter.removeItem(captureViewItem2, 99);
                    }
                    CaptureViewListAdapter listAdapter = ((CaptureView) ((CaptureView2) captureViewManagerImpl.itemSource.view)).binding.list.adapter;
                    listAdapter.getClass();
                    Log.d("CaptureViewListAdapter", "addItem");
                    // If the adapter has no RecyclerView, the Optional is empty and the adapter
                    // does not receive the item, although the manager's list already holds it.
                    Optional.ofNullable(listAdapter.recyclerView).map(new MappingFunction(9)).ifPresent(new DispatchingConsumer(listAdapter, 2, captureViewItem));
                    BaseDrawingPresenter baseDrawingPresenter = captureViewManagerImpl.itemSource;
                    ((CaptureView) ((CaptureView2) baseDrawingPresenter.view)).updateItemCount(captureViewManagerImpl.countFirstKind(), captureViewManagerImpl.countSecondKind());
                    return;
                }
                return;
            case 1:
                NetworkUtils networkUtils = (NetworkUtils) this.target;
                SubscriptionInfo subscriptionInfo = (SubscriptionInfo) obj;
                networkUtils.getClass();
                // A new callback is built for each subscription. It is added to callbacks whether
                // or not a TelephonyManager could be created to register it.
                CallStateCallback phoneStateCallback = new CallStateCallback(networkUtils);
                int subscriptionId = subscriptionInfo.getSubscriptionId();
                Context hostContext = (BelteTraActivity) networkUtils.host;
                // createForSubscriptionId returns a TelephonyManager bound to this subscription,
                // so the callback reports only that subscription's state, and it is invoked on the
                // main executor.
                TelephonyManager telephonyManager = ((TelephonyManager) hostContext.getApplicationContext().getSystemService("phone")).createForSubscriptionId(subscriptionId);
                if (telephonyManager != null) {
                    telephonyManager.registerTelephonyCallback(hostContext.getApplicationContext().getMainExecutor(), phoneStateCallback);
                }
                networkUtils.callbacks.add(phoneStateCallback);
                return;
            case 2:
                CaptureViewManagerImpl captureViewManagerImpl2 = (CaptureViewManagerImpl) this.target;
                CaptureViewItem captureViewItem3 = (CaptureViewItem) obj;
                captureViewManagerImpl2.getClass();
                // Only a non-null item whose file is missing on disk is removed. Items whose file
                // still exists are kept.
                if (captureViewItem3 == null || new File(captureViewItem3.filePath).exists()) {
                    return;
                }
                Log.d("CaptureViewManagerImpl", "removeCaptureViewItem");
                // The index is read before removal so the presenter knows which position
                // disappeared. A value of -1 means the item is not listed, and nothing happens.
                int indexOf = captureViewManagerImpl2.items.indexOf(captureViewItem3);
                if (indexOf >= 0) {
                    captureViewManagerImpl2.items.remove(captureViewItem3);
                    CaptureViewPresenter captureViewPresenter2 = captureViewManagerImpl2.itemSource;
                    if (captureViewPresenter2 != null) {
                        captureViewPresenter2.removeItem(captureViewItem3, indexOf);
                        BaseDrawingPresenter baseDrawingPresenter2 = captureViewManagerImpl2.itemSource;
                        ((CaptureView) ((CaptureView2) baseDrawingPresenter2.view)).updateItemCount(captureViewManagerImpl2.countFirstKind(), captureViewManagerImpl2.countSecondKind());
                        return;
                    }
                    return;
                }
                return;
            case 3:
                CameraFlexStateManagerImpl cameraFlexStateManagerImpl = (CameraFlexStateManagerImpl) this.target;
                FoldState foldState = (FoldState) obj;
                ((BelteTraActivity) cameraFlexStateManagerImpl.host).runOnUiThread(new RunnableTask(cameraFlexStateManagerImpl, 16, foldState));
                return;
            case 4:
                Configuration configuration = (Configuration) this.target;
                BaseDrawingPresenter baseDrawingPresenter3 = (BaseDrawingPresenter) obj;
                int i = MainFragment.NO_FLEX_STATE;
                // Passes the configuration's orientation value straight to the presenter.
                baseDrawingPresenter3.onOrientationChanged(configuration.orientation);
                return;
            case 5:
                RecyclerScrollListener recyclerScrollListener = (RecyclerScrollListener) this.target;
                CaptureViewListAdapter captureViewListAdapter = (CaptureViewListAdapter) obj;
                View view = recyclerScrollListener.recyclerView;
                // The usable width excludes both horizontal paddings. For example, a 1080 px list
                // with 40 px on each side gives 1000.
                float width = view.getWidth() - (view.getPaddingEnd() + view.getPaddingStart());
                // The centre passed along is left plus half the width, in parent coordinates. For
                // example, left 0 and width 1080 give 540. Every attached holder is mapped and
                // then transformed against that centre and the padded width.
                captureViewListAdapter.selection.attachedHolders.stream().map(new MappingFunction(8)).forEach(new PageTransformConsumer(recyclerScrollListener, (view.getWidth() / 2.0f) + view.getLeft(), width));
                return;
            case 6:
                DrawingToolbar drawingToolbar = (DrawingToolbar) this.target;
                BaseView baseView = (BaseView) obj;
                PenIconMap penIconMap = DrawingToolbar.EMPTY_LISTENER;
                drawingToolbar.getClass();
                PenDrawerView penDrawerView = (PenDrawerView) baseView;
                // Copies the toolbar's main bounds into the drawer view, then shifts a second rect
                // by the view's own left and top to turn parent coordinates into local ones. For
                // example, (100,200,500,600) on a view at left 100, top 200 becomes (0,0,400,400),
                // which is what the drawer receives.
                penDrawerView.bounds.set(drawingToolbar.mainBounds);
                Rect rect = penDrawerView.bounds;
                Rect rect2 = penDrawerView.offsetBounds;
                rect2.set(rect);
                rect2.offset(-penDrawerView.getLeft(), -penDrawerView.getTop());
                penDrawerView.drawer.updateBounds(penDrawerView.offsetBounds);
                return;
            case 7:
                PanelItemAnimator panelItemAnimator = (PanelItemAnimator) this.target;
                ViewHolderBase viewHolderBase = (ViewHolderBase) obj;
                PathInterpolator pathInterpolator = PanelItemAnimator.interpolator;
                panelItemAnimator.getClass();
                View view2 = viewHolderBase.itemView;
                ViewPropertyAnimator animate = view2.animate();
                // The holder is added to removeAnimations before the listener is created and the
                // animation starts, so it is already listed when any end callback fires.
                panelItemAnimator.removeAnimations.add(viewHolderBase);
                // Fades the item view to fully transparent over 50 ms using the shared
                // interpolator.
                animate.setDuration(50L).alpha(0.0f).setInterpolator(PanelItemAnimator.interpolator).setListener(new RemoveAnimationListener(panelItemAnimator, animate, viewHolderBase)).start();
                return;
            case 8:
                SimpleVideoView.bindSource((SimpleVideoView) this.target, (VideoSource) obj);
                return;
            case 9:
                ZoomImageView zoomImageView = (ZoomImageView) this.target;
                ViewParent viewParent = (ViewParent) obj;
                int defaultMode = ZoomImageView.DEFAULT_MODE;
                zoomImageView.getClass();
                // Each level asks its own parent to stop intercepting. The recursion ends at the
                // root, whose getParent returns null.
                viewParent.requestDisallowInterceptTouchEvent(true);
                if (viewParent.getParent() != null) {
                    // Walk up the parent chain so no ancestor intercepts the touch
                    Optional.ofNullable(viewParent.getParent()).ifPresent(new ArgConsumer(9, zoomImageView));
                    return;
                }
                return;
            case 22:
                // Gives the low-light HDR result its output size and stride.
                ArcLlHdrNodeBase.applyOutputInfo((ArcLlHdrNodeBase) this.target, (ImageInfo) obj);
                return;
            // Every other kind, negatives included, falls to the ImageScaleCropNode branch.
            default:
                // Here the target must be a Size, which is passed with the image info to the
                // static setter.
                ImageScaleCropNode.setImageSize((Size) this.target, (ImageInfo) obj);
                return;
        }
    }
}
