/*
 * Multiplexes many unrelated UI and camera callbacks through a single Runnable so each can be
 * posted to a handler or view. run reads kind, then casts target and argument to the types that
 * branch expects. The branches cover a picture-saved notification, request enqueueing, gallery and
 * sub-screen thumbnails, deletion of queued captures, the preview switch and resize animations,
 * fold-state changes, panel item moves and the pen sound toggle. The object holds no other state,
 * so one instance can run more than once, though several branches consume their argument.
 */
package app.beltetra.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.delete.CaptureDeleteHelper;
import compat.AnimatorEndListener;
import contract.BottomPanelView;
import contract.PreviewAnimationView;
import app.contract.ViewContract;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.FoldState;
import app.ar.drawing.RecordingObserver;
import app.ar.engine.CameraGenericEventHandler;
import app.ar.engine.CaptureSaveTask;
import session.ArSession;
import app.ar.engine.CommonEngine;
import factory.RequestFactory;
import camera.feature.FeatureFlags;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import listeners.MoveInfo;
import app.ui.listeners.PanelItemAnimator;
import app.ui.listeners.PreviewAnimatorListener;
import app.ui.listeners.PreviewResizeListener;
import app.ui.listeners.PreviewTransitListener;
import app.ui.listeners.RecordingIndicatorView;
import app.stats.EventCounter;
import app.settings.ui.CameraSettings;
import app.presenter.BottomPanelPresenter;
import app.presenter.CaptureViewPresenter;
import app.presenter.PenDrawerPresenter;
import presenter.PresenterTask;
import app.presenter.PreviewAnimationPresenter;
import app.presenter.SubScreenForFoldPresenter;
import app.ar.queue.ActionQueue;
import recycler.MoveAnimatorListener;
import app.adapter.ViewHolderBase;
import app.ar.request.ArRequest2;
import app.ar.request.CameraCapabilityInfo;
import app.ar.request.RequestType;
import app.beltetra.BelteTraTask;
import app.camera.util.CaptureViewUtil;
import app.camera.util.ImageUtils2;
import app.camera.util.SystemUtil;
import util.ViewAnimUtil;
import app.util.ViewAlphaUtils;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.provider.CameraFlexStateManagerImpl;
import com.samsung.android.beltetra.main.ui.view.BottomPanel;
import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;
import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;
import com.samsung.android.arscene.vizar.VizARProcessor;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.forwarder.PreviewSnapShotCallbackForwarder;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several unrelated actions, chosen by kind. The types of target and argument depend
 * on kind, and a mismatch throws ClassCastException. A kind not listed does nothing.
 */
public final class RunnableTask implements Runnable {
    /**
     * Selects the branch in run. Only 9 through 20 do anything.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public RunnableTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;
        // Scratch value shared by two branches: display rotation in kind 14 and the muted flag in
        // kind 18. Both rely on it starting at 0.
        int value = 0;
        View view = null;
        switch (kind) {
            case 9:
                // Kind 9, picture saved: target is a CaptureSaveTask whose session model supplies
                // the event handler.
                CameraGenericEventHandler eventHandler = ArSession.getModel(((CaptureSaveTask) target).session).eventHandler;
                // Nothing is done without an event handler or after the activity is destroyed.
                if (eventHandler == null) {
                    return;
                }
                Log.v("CameraGenericEventHandler", "onPictureSaved - start");
                if (((BelteTraActivity) (RecordingObserver) eventHandler.activity).isDestroyed()) {
                    return;
                }
                BelteTraActivity belteTraActivity = (BelteTraActivity) (RecordingObserver) eventHandler.activity;
                // Background work of BelteTraTask kind 5 is posted first. System key handling is
                // then released and a local broadcast announces the save to in-app receivers.
                belteTraActivity.backgroundHandler.post(new BelteTraTask(belteTraActivity, 5));
                ((BelteTraActivity) (RecordingObserver) eventHandler.activity).setSystemKeysRequested(false);
                LocalBroadcastManager.getInstance(((BelteTraActivity) (RecordingObserver) eventHandler.activity).getApplicationContext()).sendBroadcast(new Intent("camera.action.ACTION_PICTURE_SAVED"));
                Log.v("CameraGenericEventHandler", "onPictureSaved - end");
                Log.i("ARDoodle", "Capture - TakePictureSequence : End[" + System.currentTimeMillis() + "]");
                // Closes the TakePictureSequence async trace section with cookie 0, right after
                // the end timestamp is logged.
                TraceWrapper.asyncTraceEnd("TakePictureSequence", 0);
                return;
            case 10:
                ActionQueue actionQueue = (ActionQueue) target;
                RequestType request2 = (RequestType) argument;
                // Kind 10 builds a request from a RequestType with the queue's owner and maker
                // holder, passing null for the last factory argument, and enqueues it.
                actionQueue.enqueue(RequestFactory.create((ExtendedTextStyleListener) actionQueue.owner, actionQueue.makerHolder, request2, null));
                return;
            case 11:
                ActionQueue actionQueue2 = (ActionQueue) target;
                actionQueue2.getClass();
                // Kind 11 enqueues an already built request, so argument must be an ArRequest2.
                actionQueue2.enqueue((ArRequest2) argument);
                return;
            case 12:
                BottomPanelPresenter bottomPanelPresenter = (BottomPanelPresenter) target;
                BottomPanelView bottomPanelView = (BottomPanelView) bottomPanelPresenter.view;
                // Kind 12 turns the argument bitmap into a rounded drawable for the gallery
                // button. CENTER_INSIDE keeps the whole image visible without cropping.
                RoundedBitmapDrawable roundedDrawable = ImageUtils2.createRoundedDrawable(bottomPanelPresenter.context.getResources(), (Bitmap) argument);
                BottomPanel bottomPanel = (BottomPanel) bottomPanelView;
                bottomPanel.galleryButton.setImageDrawable(roundedDrawable);
                bottomPanel.galleryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                return;
            case 13:
                CaptureViewPresenter captureViewPresenter = (CaptureViewPresenter) target;
                CountDownLatch countDownLatch = (CountDownLatch) argument;
                DrawingHost captureHost = captureViewPresenter.host;
                CaptureDeleteHelper captureDelete = captureViewPresenter.pendingRequests;
                try {
                    captureDelete.getClass();
                    List items = captureDelete.items;
                    // The pending items are copied and then cleared, so deletion works on a
                    // snapshot and anything added later stays for the next run. Cleared items are
                    // not restored if deletion fails.
                    ArrayList saveItems = new ArrayList(items);
                    items.clear();
                    if (!CaptureViewUtil.deleteItems(((BelteTraActivity) captureHost).getApplicationContext(), saveItems)) {
                        Log.e("CaptureViewPresenter", "handleDeleteItems, failed");
                    } else {
                        // Only on success does a PresenterTask of kind 1 go to the UI handler for
                        // the presenter to follow up.
                        Log.i("CaptureViewPresenter", "handleDeleteItems, success");
                        ((BelteTraActivity) captureHost).uiHandler.post(new PresenterTask(captureViewPresenter, 1));
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("CaptureViewPresenter", e.toString());
                }
                // The latch is released after success, a false result or an
                // IllegalArgumentException, so a thread waiting on deletion is not left blocked in
                // those cases.
                countDownLatch.countDown();
                return;
            case 14:
                PreviewAnimationPresenter previewAnimationPresenter = (PreviewAnimationPresenter) target;
                Bitmap bitmap = (Bitmap) argument;
                // Kind 14 rotates the preview snapshot, runs the transition animation chosen by
                // displayMode, then completes the pending snapshot request.
                CameraSettings settingsModel = (CameraSettings) previewAnimationPresenter.settings;
                int transitionType = settingsModel.displayMode;
                CommonEngine commonEngine = (CommonEngine) previewAnimationPresenter.engine;
                int width2 = commonEngine.previewSurface.surfaceSize.getWidth();
                int height2 = commonEngine.previewSurface.surfaceSize.getHeight();
                // Facing value 0 selects the flipped path and also picks the back ratio in the
                // switch branch below.
                boolean flipImage = settingsModel.cameraFacing == 0;
                int sensorOrientation = ((CameraCapabilityInfo) commonEngine.getCapability()).capabilities.getSensorOrientation();
                Context context = previewAnimationPresenter.context;
                boolean isPhoneLayout = SystemUtil.isPhoneLayout(context);
                DrawingHost drawingHost = previewAnimationPresenter.host;
                if (isPhoneLayout) {
                    // Display rotation is a quarter-turn count used only on phone layouts;
                    // otherwise it stays 0 and the sensor orientation is used unchanged.
                    value = ((BelteTraActivity) drawingHost).getDisplayRotation();
                }
                boolean flipHorizontal = isPhoneLayout && SystemUtil.isLandscape(context);
                Matrix matrix = new Matrix();
                int rotationOffset = value * 90;
                // Example: sensor 90 with rotation 1 gives offset 90. The flipped path gives
                // (90+90)%360 = 180 and the other path gives (90-90+360)%360 = 0. Adding 360 keeps
                // the result non-negative before the modulo.
                sensorOrientation = flipImage ? (sensorOrientation + rotationOffset) % 360 : (sensorOrientation - rotationOffset + 360) % 360;
                if (flipImage) {
                    if (flipHorizontal) {
                        // The mirror is added before the rotation: horizontal in phone landscape,
                        // vertical otherwise. The unflipped path gets no mirror.
                        matrix.postScale(-1.0f, 1.0f);
                    } else {
                        matrix.postScale(1.0f, -1.0f);
                    }
                }
                matrix.postRotate(sensorOrientation);
                // Crops from the origin to the preview surface size while applying the matrix.
                // Bitmap.createBitmap throws if that size exceeds the snapshot.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width2, height2, matrix, true);
                BelteTraActivity activity = (BelteTraActivity) drawingHost;
                Rect originRect = activity.previewLayoutManager.getCurrentRect();
                // displayMode 2 gives preview 1, the camera switch animation; displayMode 3 gives
                // 2, the preview ratio change. Any other mode skips animation but still completes
                // the snapshot request below.
                int preview = transitionType - 1;
                ViewContract viewContract = previewAnimationPresenter.view;
                if (preview != 1) {
                    if (preview == 2) {
                        Rect targetRect = activity.previewLayoutManager.getTargetRect(settingsModel.getPreviewRatio());
                        PreviewAnimation animation = (PreviewAnimation) (PreviewAnimationView) viewContract;
                        animation.getClass();
                        Log.v("PreviewAnimation", "startPreviewChangeAnimation");
                        animation.resetPreview(originRect);
                        animation.setBlurImage(bitmap, originRect);
                        // -16777216 is opaque black in ARGB, which fills around the preview while
                        // it moves.
                        animation.binding.getRoot().setBackgroundColor(-16777216);
                        int top = originRect.top;
                        int height1 = originRect.height();
                        int topDelta = targetRect.top - top;
                        int heightDelta = targetRect.height() - height1;
                        int left = originRect.left;
                        int width1 = originRect.width();
                        int leftDelta = targetRect.left - left;
                        int widthDelta = targetRect.width() - width1;
                        boolean resized = !targetRect.equals(originRect);
                        float dimension = animation.getResources().getDimension(R.dimen.blur_image_width);
                        // Blur scales with snapshot width relative to the blur_image_width
                        // dimension. For example, width 1080, blurAmount 10 and dimension 540 give
                        // 20.
                        float blurAmount = bitmap.getWidth() * animation.blurAmount / dimension;
                        // A top pivot makes vertical scaling grow downward from the preview's top
                        // edge.
                        animation.binding.previewContainer.setPivotY(0.0f);
                        float widthScale = (float) targetRect.width() / originRect.width() - 1.0f;
                        // Scales are stored as growth fractions. A height going from 1440 to 1920
                        // gives 1920/1440 - 1 = 0.333, and an unchanged size gives 0.
                        float heightScale = (float) targetRect.height() / originRect.height() - 1.0f;
                        (animation.changeAnimator = ValueAnimator.ofFloat(0.1f, 1.0f))
                                .setDuration(animation.getResources()
                                .getInteger(R.integer.animation_duration_preview_change_show));
                        // Both branches animate 0.1 to 1.0 on the same curve. Only the duration
                        // resource and the listeners differ.
                        animation.changeAnimator.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
                        animation.changeAnimator.addUpdateListener(new PreviewTransitListener(animation, blurAmount, resized, leftDelta, topDelta, widthScale, heightScale, top, left,
                                width1, widthDelta, height1, heightDelta, targetRect));
                        // Listener kind 0 handles the end of the ratio change. changeAnimator is
                        // kept on the view while the switch animator stays local.
                        animation.changeAnimator.addListener(new PreviewAnimatorListener(animation, 0));
                        animation.changeAnimator.start();
                    }
                } else {
                    // The target rectangle uses the stored ratio of whichever camera the settings
                    // now face.
                    int previewRatio = settingsModel.cameraFacing == 0 ? settingsModel.getBackRatio() : settingsModel.getFrontRatio();
                    Rect targetRect = activity.previewLayoutManager.getTargetRect(previewRatio);
                    PreviewAnimation animation = (PreviewAnimation) (PreviewAnimationView) viewContract;
                    animation.resetPreview(originRect);
                    animation.prepareSwitch(originRect);
                    animation.binding.getRoot().setBackgroundColor(-16777216);
                    animation.binding.previewContainer.setCameraDistance(animation.cameraDistance);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) animation.binding.previewContainer.getLayoutParams();
                    int topDelta = targetRect.top - originRect.top;
                    int heightDelta = targetRect.height() - originRect.height();
                    int leftDelta = targetRect.left - originRect.left;
                    int widthDelta = targetRect.width() - originRect.width();
                    boolean resized = !targetRect.equals(originRect);
                    float dimension = animation.getResources().getDimension(R.dimen.blur_image_width);
                    float blurAmount = bitmap.getWidth() * animation.blurAmount / dimension;
                    // The rotated snapshot is set as the container background so it stands in for
                    // the live preview during the switch.
                    animation.binding.previewContainer.setBackground(new BitmapDrawable(animation.getResources(), bitmap));
                    ValueAnimator animator = ValueAnimator.ofFloat(0.1f, 1.0f);
                    animator.setDuration(animation.getResources()
                            .getInteger(R.integer.animation_duration_switch_camera));
                    animator.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
                    animator.addUpdateListener(new PreviewResizeListener(animation, resized, layoutParams, originRect, topDelta, leftDelta, widthDelta, heightDelta, blurAmount));
                    animator.addListener(new AnimatorEndListener(animation, bitmap, targetRect, 2));
                    // When the rectangle does not change, the container is pinned to the origin
                    // position and size up front, since the resize listener is told nothing is
                    // resized.
                    if (!resized) {
                        layoutParams.topMargin = originRect.top;
                        layoutParams.leftMargin = originRect.left;
                        layoutParams.width = targetRect.width();
                        layoutParams.height = originRect.height();
                        animation.binding.previewContainer.setLayoutParams(layoutParams);
                    }
                    animator.start();
                }
                Log.i("ARCommonEngine", "notifyTakeSnapShotCompleted");
                RequestType takePreviewSnapShotRequest = RequestType.TAKE_PREVIEW_SNAPSHOT;
                ActionQueue actionQueue3 = commonEngine.cameraRequests;
                // Reached after either animation branch or none. The snapshot request is completed
                // only when it is still pending in the engine's camera queue, so a second run
                // cannot complete it twice.
                if (!actionQueue3.isPending(takePreviewSnapShotRequest)) {
                    return;
                }
                Log.i("ARDoodle", "TakePreviewSnapShotRequest : End[" + System.currentTimeMillis() + "]");
                actionQueue3.complete(takePreviewSnapShotRequest);
                return;
            case 15:
                // Kind 15 shows the bitmap on the sub-screen thumbnail. If the view has no
                // thumbnail, nothing happens.
                SubScreenForFoldPresenter subScreenPresenter = (SubScreenForFoldPresenter) target;
                Bitmap bitmapDrawable = (Bitmap) argument;
                RecordingIndicatorView recordingIndicatorView = (RecordingIndicatorView) subScreenPresenter.view;
                ImageView imageView = recordingIndicatorView.thumbnail;
                if (imageView == null) {
                    return;
                }
                imageView.setImageBitmap(bitmapDrawable);
                return;
            case 16:
                CameraFlexStateManagerImpl cameraFlexStateManagerImpl = (CameraFlexStateManagerImpl) target;
                FoldState foldState = (FoldState) argument;
                cameraFlexStateManagerImpl.getClass();
                // Kind 16 maps fold state to flex state: HALF_FOLD gives 2, and OPEN gives 1 when
                // capture view mode is 1, otherwise 0. Any other state is ignored.
                if (foldState == FoldState.HALF_FOLD) {
                    if (FeatureFlags.loggingEnabled) {
                        ViewAlphaUtils.logEvent("9095");
                    }
                    cameraFlexStateManagerImpl.setFlexState(2);
                    return;
                } else if (foldState == FoldState.OPEN) {
                    // Event 9096 is logged only when opening from half fold, because flexState is
                    // read before setFlexState changes it.
                    if (FeatureFlags.loggingEnabled && cameraFlexStateManagerImpl.flexState == 2) {
                        ViewAlphaUtils.logEvent("9096");
                    }
                    if (((BelteTraActivity) cameraFlexStateManagerImpl.host).cameraSettings.getCaptureViewMode() == 1) {
                        cameraFlexStateManagerImpl.setFlexState(1);
                        return;
                    } else {
                        cameraFlexStateManagerImpl.setFlexState(0);
                        return;
                    }
                } else {
                    return;
                }
            case 17:
                // Kind 17 starts the queued move animations of a panel batch, 400 ms each with the
                // shared interpolator.
                PanelItemAnimator panelItemAnimator = (PanelItemAnimator) target;
                ArrayList moves = (ArrayList) argument;
                PathInterpolator pathInterpolator = PanelItemAnimator.interpolator;
                panelItemAnimator.getClass();
                Iterator it2 = moves.iterator();
                while (it2.hasNext()) {
                    MoveInfo move = (MoveInfo) it2.next();
                    final ViewHolderBase holder = move.holder;
                    View itemView = holder.itemView;
                    final int deltaX = move.toX - move.fromX;
                    final int deltaY = move.toY - move.fromY;
                    // Only axes that moved are animated back to zero translation, so an item
                    // moving on one axis keeps its other translation untouched.
                    if (deltaX != 0) {
                        itemView.animate().translationX(0.0f);
                    }
                    if (deltaY != 0) {
                        itemView.animate().translationY(0.0f);
                    }
                    final ViewPropertyAnimator animation = itemView.animate();
                    // The holder is recorded as moving before its animation starts; the
                    // MoveAnimatorListener gets the deltas to handle the end.
                    panelItemAnimator.moveAnimations.add(holder);
                    animation.setDuration(400L).setInterpolator(PanelItemAnimator.interpolator).setListener(new MoveAnimatorListener(panelItemAnimator, deltaX, itemView, deltaY, animation, holder)).start();
                }
                // The batch is emptied and dropped from movesList after every move has started, so
                // it is not replayed.
                moves.clear();
                panelItemAnimator.movesList.remove(moves);
                return;
            case 18:
                // Kind 18 toggles the pen sound mute setting when the pen drawer's sound control
                // is clicked.
                PenDrawerView penDrawerView = (PenDrawerView) target;
                View clickedView = (View) argument;
                PenDrawerPresenter penDrawerPresenter = (PenDrawerPresenter) penDrawerView.presenter;
                CameraSettings penModel = (CameraSettings) penDrawerPresenter.settings;
                // Only 0 becomes 1; any other stored value becomes 0.
                if (penModel.penSoundMute == 0) {
                    penModel.setPenSoundMute(1);
                } else {
                    penModel.setPenSoundMute(0);
                }
                EventCounter eventCounter = ((BelteTraActivity) penDrawerPresenter.host).displayMonitor;
                // value is 1 only when the new state is muted. The log detail is then "0" for
                // muted and "1" for unmuted.
                if (penModel.penSoundMute == 1) {
                    value = 1;
                }
                eventCounter.getClass();
                ViewAlphaUtils.logEventDetail("0241", value != 0 ? "0" : "1");
                // Click feedback plays on the clicked view after the setting is saved.
                ViewAnimUtil.playFeedback(clickedView);
                return;
            case 19:
                // Kind 19 hands the touch event to the processor's object selection.
                VizARProcessor.runObjectSelect((VizARProcessor) target, (MotionEvent) argument);
                return;
            case 20:
                // Kind 20 forwards a camera device error to the snapshot callback forwarder.
                PreviewSnapShotCallbackForwarder.dispatchError((PreviewSnapShotCallbackForwarder) target, (CamDevice) argument);
                return;
        }
    }
}
