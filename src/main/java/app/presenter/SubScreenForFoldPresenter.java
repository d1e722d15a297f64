/*
 * Mirrors the camera preview and a recording indicator onto the built-in sub display of a foldable
 * device while dual mode is selected. Dual mode depends on two camera settings: onStart connects
 * if it already holds, and later setting changes connect or disconnect. Connecting asks the
 * device-state service, through reflection, for the dual state, shows a Presentation on the sub
 * display, and binds its views into the RecordingIndicatorView. It also starts a PixelCopyHandler
 * on its own thread to keep copying the preview. Recording callbacks update the sub screen only
 * while subScreenActive is true, and disconnecting undoes these steps.
 */
package app.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.contract.OverlayComponent;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.Finishable;
import app.ar.drawing.FoldState;
import app.ar.drawing.RecordingController;
import app.ar.drawing.RecordingEvent;
import app.ar.drawing.SettingKey;
import app.ar.engine.CommonEngine;
import app.ar.engine.RecordingManagerImpl;
import app.ar.request.UiThreadTask;
import app.camera.util.SystemUtil;
import app.camera.sensors.DeviceStateManager;
import app.settings.ui.CameraSettings;
import app.support.CommonUtils;
import app.ui.listeners.RecordingIndicatorView;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class SubScreenForFoldPresenter extends BaseDrawingPresenter implements OverlayComponent, EventSink, Finishable, RecordingController {

    private static final String TAG = "SubScreenForFoldPresenter";

    /**
     * Becomes true only after a successful Presentation.show() in connectSubScreen and false again
     * in disconnectSubScreen; setElapsedTime, notifyEvent, pause and finish do nothing while it is
     * false.
     */
    public boolean subScreenActive = false;
    /**
     * A new thread is created by each connect, and disconnect quits and nulls it; copyHandler runs
     * on its looper.
     */
    public HandlerThread copyThread;
    public PixelCopyHandler copyHandler;

    public SubScreenForFoldPresenter(DrawingHost host, BaseListener listener, RecordingIndicatorView view) {
        super( host, listener, view);
    }

    /**
     * Called both from setting changes and from a failed show in connectSubScreen, so the
     * presentation and copy-thread steps check for null before acting.
     */
    public final void disconnectSubScreen() {
        Log.v(TAG, "disconnectSubScreen");
        DeviceStateManager deviceStateManager = ((BelteTraActivity) activity).deviceStateManager;
        Log.i("DeviceStateManagerImpl", "cancelRequest");
        try {
            // cancelStateRequest is looked up by name on the stored device-state manager class and
            // invoked on its service object; a failure is only logged, and the rest of the
            // teardown still runs.
            Method declaredMethod = deviceStateManager.deviceStateManagerClass.getDeclaredMethod("cancelStateRequest");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(deviceStateManager.deviceStateService);
        } catch (Exception e) {
            Log.e("DeviceStateManagerImpl", "Exception : " + e);
        }
        RecordingIndicatorView subScreenView = (RecordingIndicatorView) view;
        subScreenView.setRecordingIndicatorVisibility(false);
        subScreenView.thumbnail.setVisibility(View.INVISIBLE);
        Dialog presentation = subScreenView.presentation;
        if (presentation != null && presentation.isShowing()) {
            Log.v("SubScreenForFold", "releasePresentation");
            subScreenView.presentation.dismiss();
            subScreenView.presentation = null;
        }
        subScreenActive = false;
        // Handle pixel copy. There is no handler yet when the first connect failed.
        if (copyHandler != null) {
            copyHandler.removeMessages(1);
        }
        // The pending copy message is removed first. quitSafely then drops any delayed message
        // that a running copy re-queued, and join blocks until the thread has ended, so the next
        // connect starts from a fresh thread.
        if (copyThread != null) {
            copyThread.quitSafely();
            try {
                copyThread.join();
            } catch (InterruptedException e) {
            }
            copyThread = null;
        }
    }

    public final boolean isDualMode() {
        // Example: subScreenPresentation 1 with cameraFacing 1 is dual mode; any other value of
        // either setting is not.
        return ((CameraSettings) settings).subScreenPresentation == 1 && ((CameraSettings) settings).cameraFacing == 1;
    }

    public final void updateTimeText(int seconds) {
        // timeText stays null until a connect has bound the sub screen layout, so an update before
        // then is skipped.
        String timeStr = CommonUtils.formatHoursMinutesSeconds(seconds);
        TextView timeText = ((RecordingIndicatorView) view).timeText;
        if (timeText != null) {
            timeText.setText(timeStr);
        }
    }

    /**
     * Sets the recording time on the sub screen
     */
    @Override
    public final void setElapsedTime(long elapsedMs) {
        if (!subScreenActive) {
            return;
        }
        // Milliseconds are truncated to whole seconds: 65400 ms is shown as 65 seconds.
        updateTimeText((int)(elapsedMs / 1000L));
    }

    @Override
    public final void notifyEvent(RecordingEvent event) {
        if (!subScreenActive) {
            return;
        }
        // Dispatch is by enum ordinal, so reordering the RecordingEvent constants changes which
        // branch runs; ordinals above 4 are ignored.
        int type = event.ordinal();
        switch (type) {
            case 0:
                updateTimeText(0);
                ((RecordingIndicatorView) view).setRecordingIndicatorVisibility(true);
                return;
            case 1:
                ((RecordingIndicatorView) view).setTimeBgColor(false);
                return;
            case 2:
                // While the recording manager is paused, the background color is left unchanged.
                if (!((CommonEngine) engine).recordingManager.paused) {
                    ((RecordingIndicatorView) view).setTimeBgColor(true);
                    return;
                }
                return;
            case 3:
                ((RecordingIndicatorView) view).setRecordingIndicatorVisibility(false);
                return;
            case 4:
                ((RecordingIndicatorView) view).setRecordingIndicatorVisibility(false);
                return;
            default:
        }
    }

    @Override
    public final void pause() {
        if (!subScreenActive) {
            return;
        }
        // A pause while not recording leaves the sub screen unchanged.
        if (((BelteTraActivity) activity).isRecording()) {
            ((RecordingIndicatorView) view).setTimeBgColor(false);
            ((RecordingIndicatorView) view).setTimeBgVisibility(true);
        }
    }

    @Override
    public final void onRecordingRestricted(boolean restricted) {}

    /**
     * 댜양한 카메라 주요 변수들의 변화를 감지한다
     */
    @Override
    public final void onCameraSettingChanged(SettingKey key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        int ordinal = key.ordinal();
        // Only keys with ordinal 11 or 13 cause dual mode to be rechecked; like the event switch,
        // this depends on the SettingKey declaration order.
        if (ordinal == 11 || ordinal == 13) {
            if (isDualMode()) {
                // Connecting only from the inactive state prevents a second presentation and copy
                // thread when a setting changes while already connected.
                if (!subScreenActive) {
                    connectSubScreen();
                    // A recording that began before the sub screen appeared produced events this
                    // view never saw, so its color, visibility, time and indicator are rebuilt
                    // from the recording manager.
                    if (((BelteTraActivity) activity).isRecording()) {
                        // The time background color follows whether the recording state equals 4.
                        boolean isPause = ((CommonEngine) engine).recordingManager.state == 4;
                        RecordingManagerImpl recordingInfo = ((CommonEngine) engine).recordingManager;
                        ((RecordingIndicatorView) view).setTimeBgColor(isPause);
                        ((RecordingIndicatorView) view).setTimeBgVisibility(recordingInfo.shouldNotifyRecording());
                        // Example: an accumulatedTime of 90000 ms plus a durationProgress of 2500
                        // ms gives 92500 ms, shown as 92 seconds.
                        long elapsedRecordingTime = recordingInfo.accumulatedTime + recordingInfo.durationProgress;
                        updateTimeText((int)(elapsedRecordingTime / 1000L));
                        ((RecordingIndicatorView) view).setRecordingIndicatorVisibility(true);
                    }
                }
            } else if (subScreenActive) {
                // Leaving dual mode tears down only a sub screen that is actually connected.
                disconnectSubScreen();
            }
        }
    }

    @Override
    public final void finish() {
        // The work is posted to the UI thread as a task, so finish itself never touches the sub
        // screen views.
        if (isDualMode() && subScreenActive) {
            Activity activity = (BelteTraActivity) this.activity;
            activity.runOnUiThread(new UiThreadTask(23, this));
        }
    }

    @Override
    public final void onRecordingInterrupted() {}

    @Override
    public final void stopActiveRecording() {}

    @Override
    public final void onStorageUnmounted() {}

    @Override
    public final void onFinished() {}

    @Override
    public final void onStop() {
        // The sub screen is torn down before the listeners are removed, the reverse of onStart(),
        // which connects first.
        if (subScreenActive) {
            disconnectSubScreen();
        }
        CommonEngine commonEngine = (CommonEngine) engine;
        commonEngine.recordingManager.removeListener(this);
        commonEngine.arProcessor.sceneCallbacks.remove(this);
        // settings
        CameraSettings cameraSettings = (CameraSettings) settings;
        // Removing both setting listeners keeps onCameraSettingChanged from reconnecting the sub
        // screen after stop.
        cameraSettings.removeListener(SettingKey.CAMERA_FACING, this);
        cameraSettings.removeListener(SettingKey.SUB_SCREEN_PRESENTATION, this);
    }

    @Override
    public final void onStart() {
        if (isDualMode() && !subScreenActive) {
            connectSubScreen();
        }
        CommonEngine commonEngine = (CommonEngine) engine;
        commonEngine.recordingManager.addListener(this);
        commonEngine.arProcessor.sceneCallbacks.add(this);
        // settings
        CameraSettings cameraSettings = (CameraSettings) settings;
        // These two registrations route facing and presentation changes into
        // onCameraSettingChanged, which connects or disconnects as dual mode changes.
        cameraSettings.addListener(SettingKey.CAMERA_FACING, this);
        cameraSettings.addListener(SettingKey.SUB_SCREEN_PRESENTATION, this);
    }

    /**
     * The presentation must be shown before subScreenActive is set and the copy loop started,
     * because a failed show returns early through disconnectSubScreen and leaves the presenter
     * inactive.
     */
    public final void connectSubScreen() {
        Log.v(TAG, "connectSubScreen");
        Display display = SystemUtil.getBuiltInSubDisplay(context);
        // Without a built-in sub display, nothing is requested or created and subScreenActive
        // stays false.
        if (display == null) {
            Log.e(TAG, "There is no sub screen");
            return;
        }
        // DeviceState
        DeviceStateManager deviceStateManager = ((BelteTraActivity) activity).deviceStateManager;
        FoldState requestedState = FoldState.DUAL;
        try {
            Log.i("DeviceStateManagerImpl", "requestState :" + requestedState);
            // The reflective request is skipped when the device-state manager already reports
            // DUAL. Any reflection failure is only logged, and the presentation is still created.
            if (requestedState.equals(FoldState.DUAL) && requestedState.equals(deviceStateManager.state)) {
                Log.i("DeviceStateManagerImpl", "already in dual,  mState = " + requestedState);
            } else {
                // DeviceStateRequest and requestState are reached by reflection, with the manager
                // class, service, executor and callback proxy all taken from the activity's
                // DeviceStateManager.
                Class requestClass = Class.forName("android.hardware.devicestate.DeviceStateRequest");
                Constructor declaredConstructor = requestClass.getDeclaredConstructor(int.class, int.class);
                declaredConstructor.setAccessible(true);
                Object request = declaredConstructor.newInstance(4, 4);
                Method declaredMethod = deviceStateManager.deviceStateManagerClass.getDeclaredMethod("requestState",
                        requestClass, Executor.class, deviceStateManager.deviceStateRequestCallbackClass);
                declaredMethod.setAccessible(true);
                if (requestedState.equals(FoldState.DUAL)) {
                    declaredMethod.invoke(deviceStateManager.deviceStateService, request, deviceStateManager.callbackExecutor, deviceStateManager.deviceStateRequestCallbackProxy);
                } else {
                    declaredMethod.invoke(deviceStateManager.deviceStateService, request, null, null);
                }
            }
        } catch (Exception e) {
            Log.e("DeviceStateManagerImpl", "Exception : " + e);
        }
        // update sub screen view
        Presentation presentation = new Presentation(context, display);
        RecordingIndicatorView subScreenView = (RecordingIndicatorView) view;
        Log.d("SubScreenForFold", "initPresentationView");
        subScreenView.presentation = presentation;
        Window window = presentation.getWindow();
        if (window != null) {
            window.clearFlags(8);
            window.addFlags(2097152);
            window.addFlags(128);
            window.addFlags(67108864);
            window.addFlags(1024);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenOrientation = 1;
            attributes.rotationAnimation = 3;
            attributes.layoutInDisplayCutoutMode = 1;
            window.setAttributes(attributes);
        }
        // The sub screen views exist only after setContentView; binding them into
        // RecordingIndicatorView is what lets updateTimeText and the recording callbacks reach the
        // sub display.
        presentation.setContentView(R.layout.sub_screen_for_fold_layout);
        subScreenView.thumbnail = (ImageView) presentation.findViewById(R.id.sub_preview_layout);
        subScreenView.divider = presentation.findViewById(R.id.sub_screen_black_image);
        subScreenView.recordingLayout = (ConstraintLayout) presentation.findViewById(R.id.sub_screen_recording_indicator);
        subScreenView.timeBackground = (ImageView) presentation.findViewById(R.id.sub_recording_indicator_time_bg);
        subScreenView.timeText = (TextView) presentation.findViewById(R.id.sub_recording_indicator_time);
        Presentation shownPresentation = subScreenView.presentation;
        if (shownPresentation == null) {
            Log.v("SubScreenForFold", "Presentation is null");
        } else {
            try {
                shownPresentation.show();
                subScreenView.thumbnail.setVisibility(View.VISIBLE);
            } catch (WindowManager.InvalidDisplayException e) {
                Log.w("SubScreenForFold", "Display was removed");
                // Clearing the field first makes disconnectSubScreen skip dismissing a
                // presentation that never showed.
                subScreenView.presentation = null;
                // Nothing is shown, so the DUAL state requested above is cancelled again and the
                // presenter stays inactive.
                disconnectSubScreen();
                return;
            }
        }

        subScreenActive = true;
        // pixel copy
        copyThread = new HandlerThread("PixelCopyThreadForFold");
        copyThread.start();
        copyHandler = new PixelCopyHandler(this, copyThread.getLooper());
        // Removing before sending leaves exactly one copy message queued, so the loop runs as a
        // single chain of 20 ms reschedules.
        copyHandler.removeMessages(1);
        copyHandler.sendEmptyMessage(1);
    }
}
