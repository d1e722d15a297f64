/*
 * Coordinates the capture list panel with the camera screen: it fills the list from the host's
 * capture repository, tracks which items are selected and shows, hides or animates the panel as
 * fold state, orientation, preview layout and camera modes change. Preview-bound phases set the
 * transitioning and layoutChangePending flags, event-bus messages set skipNextUpdate, and
 * onPreviewLayoutChanged reads all three to decide what the view does. onStart registers this
 * presenter with the engine, settings and preview layout manager, and onStop removes it again.
 * setSelectionMode(false) is the shared exit from selection: onStop, onDestroy, back handling,
 * recording start and mode or display changes all call it.
 */
package app.presenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.CaptureView;
import com.samsung.android.beltetra.main.ui.view.CaptureViewListView;

import app.ar.drawing.ArEngine;
import app.ar.drawing.BaseListener;
import app.settings.ui.CameraSettings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.Finishable;
import app.ar.drawing.PreviewBoundsListener;
import app.ar.drawing.RecordingController;
import app.ar.drawing.RecordingEvent;
import app.ar.drawing.SettingKey;
import app.ar.drawing.TransitionPhase;
import app.ar.engine.CommonEngine;
import app.camera.util.SystemUtil;
import app.capture.AttachedViewHolderController;
import app.capture.CaptureListener;
import app.capture.CaptureViewListAdapter;
import app.capture.GestureTouchHandler;
import contract.CaptureView2;
import contract.CaptureViewComponent;
import app.contract.ViewContract;
import app.gif.CaptureViewItem;
import app.camera.sensors.CaptureViewManagerImpl;
import app.ui.listeners.DeferredActionRunnable;
import app.ui.listeners.RecyclerScrollListener;
import app.delete.CaptureDeleteHelper;
import camera.feature.FeatureFlags;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CaptureViewPresenter extends BaseDrawingPresenter implements CaptureViewComponent,
        EventSink, ArEngine, PreviewBoundsListener, CaptureListener, Finishable, RecordingController {
    /**
     * Created in the constructor before the adapter, because the adapter is built with it; onStart
     * and onStop start and stop it, and so do event-bus messages.
     */
    public final AttachedViewHolderController actionHandler;
    /**
     * The selected items in the order they were picked. setItemSelected adds no duplicates, and
     * each real change of selection mode clears the list.
     */
    public final ArrayList<CaptureViewItem> selectedItems;
    public int currentMode;
    /**
     * Holds the mode from before the latest onModeChanged; onPreviewLayoutChanged compares it with
     * 2 to decide whether to show or hide the panel.
     */
    public int previousMode;
    /**
     * Set by event-bus message ordinal 5 and cleared by the next onPreviewLayoutChanged, which
     * then either shows the panel without animation or leaves the view alone.
     */
    public boolean skipNextUpdate;
    /**
     * Set when a preview-bounds transition ends, so that the first onPreviewLayoutChanged after it
     * is absorbed without touching the view.
     */
    public boolean layoutChangePending;
    /**
     * True between the START and END phases of a preview-bounds transition; onModeChanged reads it
     * to decide whether to rerun the layout logic.
     */
    public boolean transitioning;

    /**
     * Its queue is emptied in onDestroy().
     */
    public final CaptureDeleteHelper pendingRequests;

    public CaptureViewPresenter(final DrawingHost host, final BaseListener listener,
                                final CaptureView2 captureView) {
        super(host, listener, captureView);
        this.selectedItems = new ArrayList<>();
        this.currentMode = 0;
        this.previousMode = 0;
        this.skipNextUpdate = false;
        this.layoutChangePending = false;
        this.transitioning = false;
        this.actionHandler = new AttachedViewHolderController(this);

        // The ViewContract passed in is assumed to be the concrete CaptureView, whose binding and
        // context are needed here; any other implementation fails on this cast.
        final CaptureView captureViewImpl = (CaptureView) captureView;
        final CaptureViewListAdapter adapter = new CaptureViewListAdapter(captureViewImpl.context, this.actionHandler, this, this);
        captureViewImpl.binding.list.setAdapter(adapter);

        this.pendingRequests = new CaptureDeleteHelper(4);
    }

    /**
     * True only when the host's fold-state count is exactly 2 and the app context reports
     * landscape. Callers use it to leave selection mode.
     */
    public final boolean isReadyToCapture() {
        final DrawingHost hostActivity = this.host;
        return ((BelteTraActivity) hostActivity).flexStateManager.getCount() == 2
                && SystemUtil.isLandscape(((BelteTraActivity) hostActivity).getApplicationContext());
    }

    public final void removeItem(final CaptureViewItem item, final int position) {
        final CaptureViewListAdapter adapter = ((CaptureView) this.view).binding.list.adapter;
        Log.d("CaptureViewListAdapter", "removeItem, position : " + position);
        adapter.items.remove(item);
        adapter.notifyItemRemoved(position);
    }

    /**
     * Adding an item already in the list changes nothing, and removing an absent item is a no-op.
     * After the change the view gets the selected count and whether it equals the repository's
     * current item count. For example, 3 selected out of 3 stored items passes (3, true).
     */
    public final void setItemSelected(final CaptureViewItem item, final boolean selected) {
        if (selected) {
            if (!this.selectedItems.contains(item)) {
                this.selectedItems.add(item);
            }
        } else {
            this.selectedItems.remove(item);
        }
        final CaptureView2 captureView = (CaptureView2) this.view;
        final int size = this.selectedItems.size();
        final int selectedCount = this.selectedItems.size();
        final DrawingHost hostActivity = this.host;
        final CaptureViewManagerImpl manager = ((BelteTraActivity) hostActivity).captureViewRepository;
        final boolean allSelected = selectedCount == new ArrayList<>(manager.items).size();
        final CaptureView captureViewImpl = (CaptureView) captureView;
        captureViewImpl.updateSelectionState(size, allSelected);
    }

    /**
     * Makes this presenter the repository's item source and replaces the adapter's contents with a
     * copy of the repository items. onModeChanged later clears that link on its hide path.
     */
    public final void onShow() {
        Log.v("CaptureViewPresenter", "onShow");
        final BelteTraActivity hostActivity = (BelteTraActivity) this.host;
        final CaptureViewManagerImpl manager = hostActivity.captureViewRepository;
        manager.itemSource = this;
        CaptureView2 captureView2 = (CaptureView2) this.view;
        ArrayList newItems = new ArrayList<>(manager.items);
        CaptureView captureView = (CaptureView) captureView2;
        CaptureViewListView listView = captureView.binding.list;
        // Turns off item animations on the secondary recycler when the list is not swipeable, so
        // that replacing the whole data set does not animate each item.
        if (!listView.swipeableList) {
            listView.binding.secondaryRecycler.setItemAnimator(null);
        }
        CaptureViewListAdapter adapter = listView.adapter;
        Log.d("CaptureViewListAdapter", "updateItems");
        ArrayList currentItems = adapter.items;
        currentItems.clear();
        currentItems.addAll(newItems);
        adapter.notifyDataSetChanged();
        if (!listView.swipeableList) {
            // Posting places the runnable on the recycler's message queue, so it runs after the
            // data-set change above has been handed to the list.
            listView.binding.secondaryRecycler.post(new DeferredActionRunnable(0, listView));
        }
        captureView.updateItemCount(manager.countFirstKind(), manager.countSecondKind());
    }

    /**
     * Acts only when the requested state differs. That makes repeated calls from onStop,
     * onDestroy and back handling harmless. Each change clears the selection and resets the shown count to 0.
     */
    public final void setSelectionMode(final boolean enabled) {
        final CaptureView2 captureView = (CaptureView2) this.view;
        final CaptureView captureViewImpl = (CaptureView) captureView;
        // XOR is true only when the current mode and the requested mode differ.
        if (captureViewImpl.selectionMode ^ enabled) {
            captureView.setSelectionMode(enabled);
            this.selectedItems.clear();
            captureViewImpl.updateSelectionState(0, false);
        }
    }

    @Override
    public final void onPreviewBoundsChanged(final TransitionPhase state, final Rect bounds) {
        if (state.equals(TransitionPhase.START)) {
            this.transitioning = true;
        } else if (state.equals(TransitionPhase.END)) {
            this.transitioning = false;
            this.layoutChangePending = true;
        }
    }

    @Override
    public final void onPreviewLayoutChanged() {
        Log.v("CaptureViewPresenter", "onPreviewLayoutChanged");
        if (!this.transitioning && this.layoutChangePending) {
            this.layoutChangePending = false;
            return;
        }
        final DrawingHost hostActivity = this.host;
        final boolean isInFlexMode = ((BelteTraActivity) hostActivity).flexStateManager.getCount() != 0;
        final ViewContract captureView = this.view;
        if (isInFlexMode && !hasActiveState()) {
            ((CaptureView) captureView).updateCaptureViewLayout();

            if (this.skipNextUpdate) {
                ((CaptureView) captureView).showCaptureView();
                this.skipNextUpdate = false;
            } else if (SystemUtil.isLandscape(((BelteTraActivity) hostActivity).getApplicationContext())
                    && this.previousMode == 2
                    && ((BelteTraActivity) hostActivity).flexStateManager.getCount() == 1) {
                this.previousMode = 1;
                ((CaptureView) captureView).showCaptureView();
            } else {
                ((CaptureView) captureView).showWithAnimation();
            }
        } else if (this.skipNextUpdate) {
            this.skipNextUpdate = false;
        } else if (this.previousMode != 2 || isInFlexMode || SystemUtil.isLandscape(((BelteTraActivity) hostActivity).getApplicationContext())) {
            ((CaptureView) captureView).hideCaptureView();
        }
    }

    @Override
    public final void onModeChanged(final int mode) {
        // The first check runs even when the mode has not changed: mode 2 with capture-view mode 0
        // in portrait always shows the panel.
        final Context appContext = this.context;
        final DrawingHost hostActivity = this.host;
        final ViewContract captureView = this.view;
        if (mode == 2 && ((BelteTraActivity) hostActivity).cameraSettings.getCaptureViewMode() == 0
                && !SystemUtil.isLandscape(appContext)) {
            ((CaptureView) captureView).showCaptureView();
        }

        if (this.currentMode == mode) {
            return;
        }
        // Everything in this block runs only under the feature flag. It clears the list when
        // leaving to mode 0 or while picking, gif or text mode is on. Mode 2 in landscape then
        // hides the panel outright; any other case slides the preview out and clears the
        // repository's item source.
        boolean state = mode != 0;
        if (FeatureFlags.isFoldable2) {
            if (!state || hasActiveState()) {
                if (mode == 2 && SystemUtil.isLandscape(appContext)) {
                    final CaptureView captureViewImpl = (CaptureView) captureView;
                    final CaptureViewListAdapter adapter = captureViewImpl.binding.list.adapter;
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    captureViewImpl.hideCaptureView();
                } else {
                    final CaptureView captureViewImpl = (CaptureView) captureView;
                    final CaptureViewListAdapter adapter = captureViewImpl.binding.list.adapter;
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    // The translation is reset to 0 first, so the slide always starts from the
                    // resting position. The target is minus half the screen height; for example, a
                    // height of 2000 px gives -1000 px.
                    captureViewImpl.binding.previewView.setTranslationX(0.0f);
                    final Context viewContext = captureViewImpl.getContext();
                    final View previewView = captureViewImpl.binding.previewView;
                    final float translationX = -1.0f * (SystemUtil.getScreenHeight(captureViewImpl.getContext()) / 2.0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The running set is stored in the preview view's tag, so code holding the
                    // view can reach the animation.
                    previewView.setTag(animatorSet);
                    ObjectAnimator translationXAnimator =
                            ObjectAnimator.ofFloat(previewView, "translationX", new float[]{translationX});
                    ObjectAnimator previewAlphaAnimator =
                            ObjectAnimator.ofFloat(previewView, "alpha", new float[]{1.0f, 0.0f});
                    animatorSet.setDuration(viewContext.getResources().getInteger(R.integer.animation_duration_preview_transition));
                    // The cubic Bézier control points (0.22, 0.25) and (0.0, 1.0) give a fast
                    // start that eases into the end. Translation and fade share this curve and the
                    // duration taken from the resource.
                    animatorSet.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
                    animatorSet.playTogether(translationXAnimator, previewAlphaAnimator);
                    animatorSet.start();
                    BaseDrawingPresenter viewPresenter = (CaptureViewPresenter) captureViewImpl.presenter;
                    Log.v("CaptureViewPresenter", "onHide");
                    ((BelteTraActivity) viewPresenter.host).captureViewRepository.itemSource = null;
                }
            }

            CaptureView view = (CaptureView) captureView;
            view.onDisplayModeChanged(mode);
            final CaptureViewManagerImpl repository =
                    ((BelteTraActivity) hostActivity).captureViewRepository;
            view.updateItemCount(repository.countFirstKind(), repository.countSecondKind());

            if (isReadyToCapture()) {
                this.setSelectionMode(false);
            }
        }
        // The modes are updated before the layout logic reruns below, because
        // onPreviewLayoutChanged reads previousMode.
        this.previousMode = this.currentMode;
        this.currentMode = mode;
        // During a bounds transition the layout logic reruns at once, except for mode 2 with
        // capture-view mode 0 in portrait. That case was already handled by the first check above.
        if (this.transitioning && (mode != 2
                || ((BelteTraActivity) hostActivity).cameraSettings.getCaptureViewMode() != 0
                || SystemUtil.isLandscape(appContext))) {
            this.onPreviewLayoutChanged();
        }
    }

    @Override
    public final void onDisplayChanged(final int displayId) {
        // Selection mode is left before the base class handles the display change.
        if (isReadyToCapture()) {
            this.setSelectionMode(false);
        }
        super.onDisplayChanged(displayId);
    }

    @Override
    public final void onCameraSettingChanged(final SettingKey key, final int value) {
        Log.v("CaptureViewPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        boolean foldableSupported = FeatureFlags.isFoldable2;
        if (!foldableSupported) {
            return;
        }
        // The setting keys are matched by their enum ordinal, so reordering SettingKey changes
        // which keys reach this branch.
        final int keyId = key.ordinal();
        switch (keyId) {
            case 6:
            case 7:
            case 8: {
                // While picking, gif or text mode is on, the view is flagged to stay hidden and is
                // hidden. Otherwise the flag is cleared and the panel is relaid out and animated
                // in, or hidden when the current mode is 0.
                final boolean hasCamera = this.hasActiveState();
                final CaptureView2 captureView = (CaptureView2) this.view;
                if (hasCamera) {
                    captureView.setNeedToHide(true);
                    ((CaptureView) captureView).hideCaptureView();
                } else {
                    captureView.setNeedToHide(false);
                    if (this.currentMode != 0) {
                        CaptureView view = (CaptureView) captureView;
                        view.updateCaptureViewLayout();
                        view.showWithAnimation();
                    } else {
                        ((CaptureView) captureView).hideCaptureView();
                    }
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventType eventType) {
        final int eventId = eventType.ordinal();
        final AttachedViewHolderController handler = this.actionHandler;
        switch (eventId) {
            case 0: {
                handler.stop();
                break;
            }
            case 1: {
                handler.start();
                break;
            }
            case 5: {
                this.skipNextUpdate = true;
                break;
            }
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Consumes back only to leave selection mode; otherwise it returns false so the press goes
        // on to other handlers.
        boolean selectionModeEnabled = ((CaptureView) this.view).selectionMode;
        if (selectionModeEnabled) {
            this.setSelectionMode(false);
            return true;
        }
        return false;
    }

    @Override
    public final void onStart() {
        // Each registration here is matched by a removal in onStop; the same three setting keys
        // are listened to in both places.
        final CommonEngine engine = (CommonEngine) this.engine;
        engine.arProcessor.sceneCallbacks.add(this);
        engine.recordingManager.addCallback(this);

        final CameraSettings settings = (CameraSettings) this.settings;
        settings.addListener(SettingKey.PICKING_MODE, this);
        settings.addListener(SettingKey.GIF_MODE, this);
        settings.addListener(SettingKey.TEXT_MODE, this);

        final BelteTraActivity hostActivity = (BelteTraActivity) this.host;
        hostActivity.previewLayoutManager.addListener(this);
        ((List) hostActivity.previewLayoutManager.boundsListeners).add(this);

        this.actionHandler.start();
    }

    @Override
    public final void onStop() {
        final CommonEngine engine = (CommonEngine) this.engine;
        engine.arProcessor.sceneCallbacks.remove(this);
        engine.recordingManager.removeCallback(this);

        final CameraSettings settings = (CameraSettings) this.settings;
        settings.removeListener(SettingKey.PICKING_MODE, this);
        settings.removeListener(SettingKey.GIF_MODE, this);
        settings.removeListener(SettingKey.TEXT_MODE, this);

        final BelteTraActivity hostActivity = (BelteTraActivity) this.host;
        ((List) hostActivity.previewLayoutManager.listeners).remove(this);
        ((List) hostActivity.previewLayoutManager.boundsListeners).remove(this);

        final CaptureView2 captureView = (CaptureView2) this.view;
        final CaptureView captureViewImpl = (CaptureView) captureView;
        // A delete dialog still open at stop is dismissed and the field is cleared, so the next
        // stop does not dismiss it again.
        final Dialog dialog = captureViewImpl.deleteDialog;
        if (dialog != null) {
            dialog.dismiss();
            captureViewImpl.deleteDialog = null;
        }

        this.actionHandler.stop();
        this.setSelectionMode(false);
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void stopActiveRecording() {
    }

    @Override
    public final void onRecordingInterrupted() {
    }

    @Override
    public final void onDestroy() {
        CaptureView captureViewImpl = ((CaptureView) this.view);
        // Takes off every scroll, layout, touch and item-touch listener that CaptureView and its
        // list view attached. Passing null to attachToRecyclerView detaches the ItemTouchHelper.
        captureViewImpl.binding.list.getVerticalRecyclerView().removeOnScrollListener(captureViewImpl.scrollListener);
        CaptureViewListView listView = captureViewImpl.binding.list;
        // Detach the touch handler from both recycler views
        RecyclerView recyclerView = listView.binding.secondaryRecycler;
        GestureTouchHandler touchHandler = listView.touchHandler;
        recyclerView.removeOnItemTouchListener(touchHandler);
        listView.binding.secondaryRecycler.removeOnLayoutChangeListener(listView.layoutChangeListener);
        listView.binding.secondaryRecycler.removeOnScrollListener(listView.scrollListener);
        RecyclerView horizontalRecyclerView = listView.binding.primaryRecycler;
        horizontalRecyclerView.removeOnItemTouchListener(touchHandler);
        View horizontalView = listView.binding.primaryRecycler;
        RecyclerScrollListener layoutScrollListener = listView.listScrollListener;
        horizontalView.removeOnLayoutChangeListener(layoutScrollListener);
        listView.binding.primaryRecycler.removeOnScrollListener(layoutScrollListener);
        listView.touchHelper.attachToRecyclerView(null);
        CaptureViewListAdapter adapter = listView.adapter;
        // The adapter is cleared and notified before the pending-request queue is emptied and
        // selection mode is left.
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        this.pendingRequests.items.clear();
        this.setSelectionMode(false);
    }

    @Override
    public final void onRecordingRestricted(boolean restricted) {
    }

    @Override
    public final void setElapsedTime(long value) {
    }

    @Override
    public final void finish() {
        ((BelteTraActivity) this.host).uiHandler.post(new FrameListener(this, 0));
    }

    @Override
    public final void notifyEvent(RecordingEvent event) {
        // A recording start ends selection mode; other recording events are ignored.
        if (event == RecordingEvent.RECORD_STARTED) {
            this.setSelectionMode(false);
        }
    }

    @Override
    public final void onStorageUnmounted() {
    }

    @Override
    public final void onFinished() {
    }

    /**
     * True when any one of picking, gif or text mode is non-zero in the camera settings.
     */
    public final boolean hasActiveState() {
        CameraSettings settings = this.settings;
        return ((CameraSettings) settings).pickingMode != 0
                || ((CameraSettings) settings).gifMode != 0
                || ((CameraSettings) settings).textMode != 0;
    }
}
