package app.beltetra.ui;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EdgeEffect;

import androidx.core.widget.NestedScrollView;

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
import app.view.ViewHelper;
import app.view.ViewRegistry;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;
import com.samsung.android.beltetra.main.ui.view.QuickSettings;
import com.samsung.android.ardrawing.main.ui.view.RoiView;
import com.samsung.android.ardrawing.main.ui.view.StrokePreviewPopup;
import com.samsung.android.beltetra.main.ui.view.ToastGuide;
import com.sec.android.app.TraceWrapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Dispatches delayed and posted messages to one of several targets. The target is held only
 * through a WeakReference, so a pending message never keeps it alive. `kind` is fixed by the
 * constructor and picks the branch in handleMessage. Most branches drop the message once the
 * target has been collected.
 */
public final class WeakTargetHandler extends Handler {

    // Selects which kind of target the weak reference holds.
    public int kind;
    public final WeakReference target;

    /**
     * The int argument is ignored; this only delegates to the one-argument constructor, so the
     * kind is the same.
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
     * No Looper is passed, so the handler binds to the Looper of the constructing thread, which
     * must have one.
     */
    public WeakTargetHandler(NestedScrollView nestedScrollView) {
        this.kind = 1;
        this.target = new WeakReference<>(nestedScrollView);
    }

    public WeakTargetHandler(BelteTraActivity belteTraActivity) {
        this.kind = 2;
        this.target = new WeakReference<>(belteTraActivity);
    }

    public WeakTargetHandler(StrokePreviewPresenter strokePreviewPresenter) {
        // Bound to the main Looper, so messages are handled on the UI thread whatever thread posts
        // them.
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

    /**
     * What `message.what` means, and which type `message.obj` must be, depend on `kind`. A cast
     * fails if a sender uses the wrong type.
     */
    @Override
    public final void handleMessage(Message message) {
        boolean canOverScroll;
        switch (this.kind) {
            // -3, -2 and -1 are DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE and
            // BUTTON_POSITIVE. For these, obj must be the OnClickListener. The dialog is passed as
            // is, even if it has already been collected.
            case 0:
                int what = message.what;
                if (what == -3 || what == -2 || what == -1) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) this.target.get(), message.what);
                    break;
                } else if (what == 1) {
                    ((DialogInterface) message.obj).dismiss();
                }
                break;
            case 1:
                NestedScrollView nestedScrollView = (NestedScrollView) this.target.get();
                if (nestedScrollView != null) {
                    float f = NestedScrollView.j0;
                    if (message.what == 1) {
                        int scrollRange = nestedScrollView.getScrollRange();
                        long currentTimeMillis = System.currentTimeMillis();
                        long elapsed = currentTimeMillis - nestedScrollView.U;
                        nestedScrollView.T = elapsed / 1000;
                        if (currentTimeMillis - nestedScrollView.W >= nestedScrollView.V) {
                            // The base step is 10 dp in pixels, rounded to nearest. At density 3.0
                            // that is 30 px.
                            int step = (int) (TypedValue.applyDimension(1, 10.0f, nestedScrollView.b0.getResources().getDisplayMetrics()) + 0.5f);
                            nestedScrollView.B = step;
                            long elapsedSeconds = nestedScrollView.T;
                            // Speeds up with hold time, in whole seconds. With a 30 px step: 3 s
                            // gives 33, 4 s gives 36, and 5 s or more gives 39. Exactly 2 s gets
                            // no boost, because the test is strictly greater.
                            if (elapsedSeconds > 2 && elapsedSeconds < 4) {
                                nestedScrollView.B = step + ((int) (step * 0.1d));
                            } else if (elapsedSeconds >= 4 && elapsedSeconds < 5) {
                                nestedScrollView.B = step + ((int) (step * 0.2d));
                            } else if (elapsedSeconds >= 5) {
                                nestedScrollView.B = step + ((int) (step * 0.3d));
                            }
                            // When S is 2 the delta is negative, so the view moves toward the top.
                            int scrollDelta = nestedScrollView.S == 2 ? nestedScrollView.B * (-1) : nestedScrollView.B * 1;
                            WeakHashMap weakHashMap = ViewRegistry.views;
                            ViewHelper.refresh(nestedScrollView);
                            // Scrolls only while there is room in the delta's direction: toward 0
                            // for negative, toward scrollRange for positive.
                            if ((scrollDelta < 0 && nestedScrollView.getScrollY() > 0) || (scrollDelta > 0 && nestedScrollView.getScrollY() < scrollRange)) {
                                nestedScrollView.z(2, 1);
                                if (!nestedScrollView.g(0, scrollDelta, null, null, 1)) {
                                    nestedScrollView.y(0, scrollDelta);
                                } else if (nestedScrollView.d0) {
                                    if (!nestedScrollView.canScrollVertically(-1) || nestedScrollView.f0 != 0) {
                                        // Keeps the adjusted offset clamped to the range [0,
                                        // g0_3].
                                        int offset = nestedScrollView.f0 - scrollDelta;
                                        nestedScrollView.f0 = offset;
                                        if (offset < 0) {
                                            nestedScrollView.f0 = 0;
                                        } else if (offset > nestedScrollView.g0_3) {
                                            nestedScrollView.f0 = nestedScrollView.g0_3;
                                        }
                                    }
                                }
                                // Reposts itself every 7 ms. The loop stops only after an edge is
                                // reached, because the else branch sends nothing.
                                nestedScrollView.J.sendEmptyMessageDelayed(1, 7L);
                            } else {
                                int overScrollMode = nestedScrollView.getOverScrollMode();
                                // 0 is OVER_SCROLL_ALWAYS. 1 is OVER_SCROLL_IF_CONTENT_SCROLLS,
                                // which needs a positive scroll range.
                                if (overScrollMode == 0 || (overScrollMode == 1 && scrollRange > 0)) {
                                    canOverScroll = true;
                                } else {
                                    canOverScroll = false;
                                }
                                if (canOverScroll && !nestedScrollView.a0) {
                                    int direction = nestedScrollView.S;
                                    EdgeEffect edgeEffect = nestedScrollView.f;
                                    EdgeEffect edgeEffect2 = nestedScrollView.e_3;
                                    // Only one edge glows: the matching effect absorbs a 10000
                                    // velocity, and the opposite one is released if it is still
                                    // active.
                                    if (direction == 2) {
                                        edgeEffect2.setSize(nestedScrollView.getWidth() - nestedScrollView.getPaddingLeft() - nestedScrollView.getPaddingRight(), nestedScrollView.getHeight());
                                        edgeEffect2.onAbsorb(10000);
                                        if (!edgeEffect.isFinished()) {
                                            edgeEffect.onRelease();
                                        }
                                    } else if (direction == 1) {
                                        edgeEffect.setSize(nestedScrollView.getWidth() - nestedScrollView.getPaddingLeft() - nestedScrollView.getPaddingRight(), nestedScrollView.getHeight());
                                        edgeEffect.onAbsorb(10000);
                                        if (!edgeEffect2.isFinished()) {
                                            edgeEffect2.onRelease();
                                        }
                                    }
                                    if (!edgeEffect2.isFinished() || !edgeEffect.isFinished()) {
                                        nestedScrollView.invalidate();
                                    }
                                    // After this flag is set, later ticks skip the glow, so it
                                    // fires once per edge hit.
                                    nestedScrollView.a0 = true;
                                }
                                // Sets the flag even when overscroll is not allowed, so that both
                                // paths end in the same state.
                                if (!canOverScroll && !nestedScrollView.a0) {
                                    nestedScrollView.a0 = true;
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                Log.v("BelteTraActivity", "handleMessage - msg.what : " + message.what);
                BelteTraActivity belteTraActivity = (BelteTraActivity) this.target.get();
                // Messages that arrive while the activity is not resumed are logged and dropped.
                if (belteTraActivity != null && belteTraActivity.resumed) {
                    // traceEnd below must stay paired with this traceBegin on every path.
                    TraceWrapper.traceBegin("handleMessage(" + message.what + ")");
                    if (message.what == 1) {
                        // In screen pinning the app must not close itself, so the inactivity timer
                        // is restarted instead of finishing.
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
                    int state = recordingManagerImpl.state;
                    // Progress is refreshed only in states 3, 4 and 8. Nothing here reposts the
                    // message.
                    if (state == 3 || state == 4 || state == 8) {
                        recordingManagerImpl.updateProgress();
                    }
                }
                break;
            case 4:
                NotifierPresenter notifierPresenter = (NotifierPresenter) this.target.get();
                if (notifierPresenter != null) {
                    int notifierWhat = message.what;
                    // 1 dismisses the scan guide; 2 hides the object picker tips. Other values are
                    // ignored.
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
                if (quickSettingsPresenter != null && message.what == 1) {
                    ((QuickSettings) (QuickSettingsView) quickSettingsPresenter.view).updateBarVisibility(true);
                }
                break;
            case 6:
                RoiPresenter roiPresenter = (RoiPresenter) this.target.get();
                if (roiPresenter != null) {
                    int roiWhat = message.what;
                    ViewContract viewContract = roiPresenter.view;
                    if (roiWhat == 1) {
                        RoiLayoutView roiLayoutView = (RoiLayoutView) viewContract;
                        // obj must be a HashMap. It replaces the stored map only when it differs,
                        // but the view is redrawn either way.
                        HashMap roiMap = (HashMap) message.obj;
                        RoiView roiView = (RoiView) roiLayoutView;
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
                        // For 2 to 5, obj must be a StrokePoint. In this case the animator is
                        // cancelled and cleared only if it is running or started.
                        StrokePoint strokePoint4 = (StrokePoint) message.obj;
                        AnimatorSet animatorSet = strokePoint4.animator;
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
                    // what 1 passes true to updatePreview; every other value passes false. obj
                    // must be a non-null Float, or unboxing fails.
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
                if (toastGuidePresenter != null && message.what == 1) {
                    ((ToastGuide) (ToastGuideContract) toastGuidePresenter.view).onTimeout();
                }
                break;
            case 9:
                CameraSettings cameraSettings = (CameraSettings) this.target.get();
                // arg1 is a SettingKey ordinal; a value outside values() throws. arg2 is the
                // setting value.
                if (cameraSettings != null && message.what == 10) {
                    SettingKey settingKey = SettingKey.values()[message.arg1];
                    int arg2 = message.arg2;
                    // The change is always queued under the lock first. It stays pending if the
                    // host or the holder is null, or if the activity is destroyed.
                    synchronized (cameraSettings.lock) {
                        cameraSettings.pendingChanges.add(new SettingEntry(settingKey, arg2));
                        if (cameraSettings.host != null && cameraSettings.cameraHolder != null) {
                            if (((BelteTraActivity) cameraSettings.host).isDestroyed()) {
                                Log.v("CameraSettings", "handleNotification : ignore. Activity was destroyed");
                            } else {
                                // Listeners get the whole batch and the list is cleared only when
                                // the request queue is idle. A stopped queue, with a null
                                // executor, counts as idle.
                                boolean queueEmpty = true;
                                ThreadPoolExecutor executor = ((CommonEngine) cameraSettings.cameraHolder).cameraRequests.queue;
                                if (executor == null) {
                                    Log.w("ArRequestQueue", "isEmpty : Queue is not running.");
                                } else {
                                    queueEmpty = executor.getQueue().isEmpty();
                                }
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
                // Covers kind 10 and any unknown kind. The base Handler.handleMessage does
                // nothing.
                super.handleMessage(message);
                ObjectPickerView objectPickerView = (ObjectPickerView) this.target.get();
                if (objectPickerView != null && message.what == 0) {
                    PickerState pickerState = objectPickerView.motionAdapter;
                    // The picker mode is reset to 0 before a pick is requested, and refresh runs
                    // only if the mode changed.
                    if (pickerState.mode != 0) {
                        pickerState.mode = 0;
                        pickerState.refresh();
                    }
                    ObjectPickerPresenter objectPickerPresenter = (ObjectPickerPresenter) objectPickerView.presenter;
                    if (((BelteTraActivity) objectPickerPresenter.activity).resumed) {
                        ViewAlphaUtils.logEvent("0502");
                        objectPickerPresenter.updateMeshRect();
                        // Picking status and the previous result are cleared before pickRequested
                        // is raised.
                        ArProcessorImpl arProcessor = ((CommonEngine) objectPickerPresenter.engine).faceController;
                        Log.d("ARProcessorImpl", "pickObject");
                        arProcessor.vizProcessor.resetPickingStatus();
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
