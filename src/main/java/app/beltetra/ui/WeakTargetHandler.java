/*
 * A Handler that holds one of several UI or engine objects through a weak reference and routes
 * each message by the kind chosen in the constructor: dialog button clicks and dismissal, an
 * activity inactivity timeout, recording progress, notifier, quick settings, region-of-interest
 * and stroke preview updates, a toast timeout, batched camera setting notifications and object
 * picking. Because the target is weak, the handler itself does not keep it alive, and most
 * branches read it again and do nothing once it has been cleared. Most constructors bind to the
 * main looper; the dialog, activity and object picker ones use the constructing thread's looper.
 */
package app.beltetra.ui;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.ar.drawing.SettingKey;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.ar.engine.RecordingManagerImpl;
import app.ar.request.RequestQueue;
import app.capture.PickerState;
import app.core.StrokePoint;
import app.presenter.NotifierPresenter;
import app.presenter.ObjectPickerPresenter;
import app.presenter.QuickSettingsPresenter;
import app.presenter.RoiPresenter;
import app.presenter.StrokePreviewPresenter;
import app.presenter.ToastGuidePresenter;
import app.settings.ui.CameraSettings;
import app.settings.ui.SettingEntry;
import contract.NotifierView;
import app.ui.QuickSettingsView;
import contract.RoiLayoutView;
import contract.StrokePreviewContract;
import app.contract.ToastGuideContract;
import app.contract.ViewContract;
import app.util.ViewAlphaUtils;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;
import com.samsung.android.beltetra.main.ui.view.QuickSettings;
import com.samsung.android.ardrawing.main.ui.view.RoiView;
import com.samsung.android.ardrawing.main.ui.view.StrokePreviewPopup;
import com.samsung.android.beltetra.main.ui.view.ToastGuide;
import com.sec.android.app.TraceWrapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class WeakTargetHandler extends Handler {

    // Selects which kind of target the weak reference holds.
    public int kind;
    /**
     * Weakly held target; its runtime type must match kind, since handleMessage casts it without
     * checking.
     */
    public final WeakReference target;

    /**
     * The int parameter in these overloads is ignored; each delegates to the one-argument
     * constructor for the same target type.
     */
    public WeakTargetHandler(RecordingManagerImpl recordingManagerImpl, int i) {
        this(recordingManagerImpl);
    }

    public WeakTargetHandler(BelteTraActivity belteTraActivity, int i) {
        this(belteTraActivity);
    }

    public WeakTargetHandler(ObjectPickerView objectPickerView, int i) {
        this(objectPickerView);
    }

    public WeakTargetHandler(NotifierPresenter notifierPresenter, int i) {
        this(notifierPresenter);
    }

    public WeakTargetHandler(QuickSettingsPresenter quickSettingsPresenter, int i) {
        this(quickSettingsPresenter);
    }

    public WeakTargetHandler(StrokePreviewPresenter strokePreviewPresenter, int i) {
        this(strokePreviewPresenter);
    }

    public WeakTargetHandler(ToastGuidePresenter toastGuidePresenter, int i) {
        this(toastGuidePresenter);
    }

    /**
     * No looper is passed, so the handler binds to the looper of the thread that constructs it,
     * and that thread must have one.
     */
    public WeakTargetHandler(BelteTraActivity belteTraActivity) {
        this.kind = 2;
        this.target = new WeakReference<>(belteTraActivity);
    }

    public WeakTargetHandler(StrokePreviewPresenter strokePreviewPresenter) {
        super(Looper.getMainLooper());
        this.kind = 7;
        this.target = new WeakReference<>(strokePreviewPresenter);
    }

    public WeakTargetHandler(ToastGuidePresenter toastGuidePresenter) {
        super(Looper.getMainLooper());
        this.kind = 8;
        this.target = new WeakReference<>(toastGuidePresenter);
    }

    public WeakTargetHandler(RoiPresenter roiPresenter) {
        super(Looper.getMainLooper());
        this.kind = 6;
        this.target = new WeakReference<>(roiPresenter);
    }

    /**
     * Like the activity constructor, this binds to the constructing thread's looper.
     */
    public WeakTargetHandler(DialogInterface dialogInterface) {
        this.kind = 0;
        this.target = new WeakReference<>(dialogInterface);
    }

    public WeakTargetHandler(NotifierPresenter notifierPresenter) {
        super(Looper.getMainLooper());
        this.kind = 4;
        this.target = new WeakReference<>(notifierPresenter);
    }

    public WeakTargetHandler(QuickSettingsPresenter quickSettingsPresenter) {
        super(Looper.getMainLooper());
        this.kind = 5;
        this.target = new WeakReference<>(quickSettingsPresenter);
    }

    /**
     * Also bound to the constructing thread's looper rather than the main one.
     */
    public WeakTargetHandler(ObjectPickerView objectPickerView) {
        this.kind = 10;
        this.target = new WeakReference<>(objectPickerView);
    }

    public WeakTargetHandler(CameraSettings cameraSettings) {
        super(Looper.getMainLooper());
        this.kind = 9;
        this.target = new WeakReference<>(cameraSettings);
    }

    public WeakTargetHandler(RecordingManagerImpl recordingManagerImpl) {
        super(Looper.getMainLooper());
        this.kind = 3;
        this.target = new WeakReference<>(recordingManagerImpl);
    }

    @Override
    public final void handleMessage(Message message) {
        // Branches on the kind fixed at construction; kind 10, and any value not listed, falls to
        // the default branch.
        switch (this.kind) {
            case 0:
                int what = message.what;
                // Button ids -3, -2 and -1 carry a DialogInterface.OnClickListener in obj, which
                // is called with the weakly held dialog and the same id; what 1 instead carries
                // the dialog to dismiss in obj.
                if (what == -3 || what == -2 || what == -1) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) this.target.get(), message.what);
                    break;
                } else if (what == 1) {
                    ((DialogInterface) message.obj).dismiss();
                }
                break;
            case 2:
                Log.v("BelteTraActivity", "handleMessage - msg.what : " + message.what);
                BelteTraActivity belteTraActivity = (BelteTraActivity) this.target.get();
                // Messages are dropped while the activity is gone or its resumed flag is false, so
                // nothing below can finish a paused activity.
                if (belteTraActivity != null && belteTraActivity.resumed) {
                    TraceWrapper.traceBegin("handleMessage(" + message.what + ")");
                    // what 1 means the inactivity timer expired: while isInLockTaskMode reports
                    // true the timer is restarted, otherwise the activity finishes.
                    if (message.what == 1) {
                        if (belteTraActivity.isInLockTaskMode()) {
                            Log.v("BelteTraActivity", "Keep camera app for screen pinning");
                            belteTraActivity.startInactivityTimer();
                        } else {
                            Log.v("BelteTraActivity", "Inactivity timer is expired. finish.");
                            ViewAlphaUtils.logEvent("0999");
                            belteTraActivity.finish();
                        }
                    }
                    TraceWrapper.traceEnd();
                    Log.v("BelteTraActivity", "handleMessage done :: msg.what = " + message.what);
                    break;
                } else {
                    Log.w("BelteTraActivity", "handleMessage - activity is not running, return.");
                    break;
                }
            case 3:
                RecordingManagerImpl recordingManagerImpl = (RecordingManagerImpl) this.target.get();
                if (recordingManagerImpl != null && message.what == 1) {
                    // Progress is refreshed only in states 3, 4 and 8; a tick in any other state
                    // is ignored.
                    int state = recordingManagerImpl.state;
                    if (state == 3 || state == 4 || state == 8) {
                        recordingManagerImpl.updateProgress();
                    }
                }
                break;
            case 4:
                NotifierPresenter notifierPresenter = (NotifierPresenter) this.target.get();
                if (notifierPresenter != null) {
                    int notifierWhat = message.what;
                    // what 1 dismisses the scan guide and what 2 hides the object picker tips;
                    // other values are ignored.
                    if (notifierWhat != 1) {
                        if (notifierWhat == 2) {
                            ((NotifierView) notifierPresenter.view).setObjectPickerTipsVisibility(false);
                        }
                    } else {
                        notifierPresenter.dismissScanGuide(true);
                    }
                }
                break;
            case 5:
                Log.v("QuickSettingsPresenter", "handleMessage :: msg.what = " + message.what);
                QuickSettingsPresenter quickSettingsPresenter = (QuickSettingsPresenter) this.target.get();
                // what 1 makes the quick settings bar visible; the view is cast to the concrete
                // QuickSettings class.
                if (quickSettingsPresenter != null && message.what == 1) {
                    ((QuickSettings) (QuickSettingsView) quickSettingsPresenter.view).updateBarVisibility(true);
                }
                break;
            case 6:
                RoiPresenter roiPresenter = (RoiPresenter) this.target.get();
                if (roiPresenter != null) {
                    int roiWhat = message.what;
                    ViewContract viewContract = roiPresenter.view;
                    // what 1 carries a HashMap of regions, what 2 and 3 a StrokePoint to animate
                    // with true or false, what 4 a StrokePoint to refresh, and what 5 a
                    // StrokePoint whose animation is stopped.
                    if (roiWhat == 1) {
                        RoiLayoutView roiLayoutView = (RoiLayoutView) viewContract;
                        HashMap roiMap = (HashMap) message.obj;
                        RoiView roiView = (RoiView) roiLayoutView;
                        // The map is replaced only when it is null or differs by equals, but the
                        // view is redrawn either way; postInvalidate lets the redraw be requested
                        // from any thread.
                        if (roiView.roiById == null || !roiView.roiById.equals(roiMap)) {
                            roiView.roiById = roiMap;
                        }
                        ((RoiView) roiLayoutView).postInvalidate();
                    } else if (roiWhat == 2) {
                        RoiLayoutView roiLayoutView2 = (RoiLayoutView) viewContract;
                        StrokePoint strokePoint = (StrokePoint) message.obj;
                        ((RoiView) roiLayoutView2).animateRoi(true, strokePoint);
                    } else if (roiWhat == 3) {
                        RoiLayoutView roiLayoutView3 = (RoiLayoutView) viewContract;
                        StrokePoint strokePoint2 = (StrokePoint) message.obj;
                        ((RoiView) roiLayoutView3).animateRoi(false, strokePoint2);
                    } else if (roiWhat == 4) {
                        RoiLayoutView roiLayoutView4 = (RoiLayoutView) viewContract;
                        StrokePoint strokePoint3 = (StrokePoint) message.obj;
                        ((RoiView) roiLayoutView4).refreshRoi(strokePoint3);
                    } else if (roiWhat == 5) {
                        StrokePoint strokePoint4 = (StrokePoint) message.obj;
                        AnimatorSet animatorSet = strokePoint4.animator;
                        // The animator is cancelled and dropped only while running or started; one
                        // that has ended stays attached to the point.
                        if (animatorSet != null && (animatorSet.isRunning() || strokePoint4.animator.isStarted())) {
                            strokePoint4.animator.cancel();
                            strokePoint4.animator = null;
                        }
                    }
                }
                break;
            case 7:
                StrokePreviewPresenter strokePreviewPresenter = (StrokePreviewPresenter) this.target.get();
                if (strokePreviewPresenter != null) {
                    int previewWhat = message.what;
                    ViewContract viewContract2 = strokePreviewPresenter.view;
                    // Any what other than 1 also updates the preview, with false as the flag; obj
                    // must be a Float in both cases, e.g. what 1 with 0.5f calls
                    // updatePreview(0.5f, true).
                    if (previewWhat == 1) {
                        StrokePreviewContract strokePreviewContract = (StrokePreviewContract) viewContract2;
                        float value = ((Float) message.obj).floatValue();
                        ((StrokePreviewPopup) strokePreviewContract).updatePreview(value, true);
                    } else {
                        StrokePreviewContract strokePreviewContract2 = (StrokePreviewContract) viewContract2;
                        float value2 = ((Float) message.obj).floatValue();
                        ((StrokePreviewPopup) strokePreviewContract2).updatePreview(value2, false);
                    }
                }
                break;
            case 8:
                ToastGuidePresenter toastGuidePresenter = (ToastGuidePresenter) this.target.get();
                // what 1 triggers the toast guide's timeout handling.
                if (toastGuidePresenter != null && message.what == 1) {
                    ((ToastGuide) (ToastGuideContract) toastGuidePresenter.view).onTimeout();
                }
                break;
            case 9:
                CameraSettings cameraSettings = (CameraSettings) this.target.get();
                // what 10 carries a setting change: arg1 is the SettingKey ordinal and arg2 its
                // value; an arg1 outside the enum's range throws ArrayIndexOutOfBoundsException.
                if (cameraSettings != null && message.what == 10) {
                    SettingKey settingKey = SettingKey.values()[message.arg1];
                    int arg2 = message.arg2;
                    // The lock guards pendingChanges; each change is queued before any check, so
                    // it is kept even when listeners cannot be notified yet.
                    synchronized (cameraSettings.lock) {
                        cameraSettings.pendingChanges.add(new SettingEntry(settingKey, arg2));
                        // With no host or camera holder, or a destroyed activity, the change stays
                        // pending until a later message flushes it.
                        if (cameraSettings.host != null && cameraSettings.cameraHolder != null) {
                            if (((BelteTraActivity) cameraSettings.host).isDestroyed()) {
                                Log.v("CameraSettings", "handleNotification : ignore. Activity was destroyed");
                            } else {
                                // queueEmpty starts true, so a request queue that is not running
                                // (null executor) counts as empty and listeners are notified.
                                boolean queueEmpty = true;
                                ThreadPoolExecutor executor = ((CommonEngine) cameraSettings.cameraHolder).cameraRequests.queue;
                                if (executor == null) {
                                    Log.w("ArRequestQueue", "isEmpty : Queue is not running.");
                                } else {
                                    queueEmpty = executor.getQueue().isEmpty();
                                }
                                // Listeners are notified and the batch cleared only when no camera
                                // requests are waiting; otherwise changes build up, e.g. three
                                // messages arriving while the queue is busy are delivered together
                                // once a later message finds it empty.
                                if (queueEmpty) {
                                    cameraSettings.notifyAllListeners();
                                    cameraSettings.pendingChanges.clear();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Serves the object picker kind; the base Handler sees the message first.
                super.handleMessage(message);
                ObjectPickerView objectPickerView = (ObjectPickerView) this.target.get();
                // what 0 resets the picker state to mode 0, calling refresh only if it was in
                // another mode.
                if (objectPickerView != null && message.what == 0) {
                    PickerState pickerState = objectPickerView.motionAdapter;
                    if (pickerState.mode != 0) {
                        pickerState.mode = 0;
                        pickerState.refresh();
                    }
                    ObjectPickerPresenter objectPickerPresenter = (ObjectPickerPresenter) objectPickerView.presenter;
                    // Picking is requested only while the activity is resumed.
                    if (((BelteTraActivity) objectPickerPresenter.activity).resumed) {
                        ViewAlphaUtils.logEvent("0502");
                        objectPickerPresenter.updateMeshRect();
                        ArProcessorImpl arProcessor = ((CommonEngine) objectPickerPresenter.engine).arProcessor;
                        Log.d("ARProcessorImpl", "pickObject");
                        arProcessor.vizProcessor.resetPickingStatus();
                        // The pending pick is cleared under pickingLock before pickRequested is
                        // set, so the flag is raised only after any earlier pending pick has been
                        // dropped.
                        synchronized (arProcessor.pickingLock) {
                            arProcessor.pendingPicking = null;
                        }
                        arProcessor.pickRequested = true;
                    }
                }
                break;
        }
    }
}
