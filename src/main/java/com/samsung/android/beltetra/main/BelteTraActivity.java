/*
 * Hosts the AR drawing camera screen: onCreate builds the CommonEngine, MainFragment, preview
 * layout and flex-state manager, then opens the camera through startEngine. startEngine runs a
 * chain of policy, permission, consent, ARCore and call checks before it queues the open request
 * and starts the engine's worker threads and executors. onPause undoes that work step by step: it
 * drains the request queue, shuts down executors, unregisters receivers and clears singletons.
 * onResume rebuilds that state, and it restarts the engine itself only when postCreated shows the
 * activity did not just come from onCreate. Dialog buttons, key events, flex-state changes and
 * configuration changes feed back into the same engine and preview layout, and launchGallery hands
 * the latest capture to an external gallery activity. State is shared through public fields read
 * by these callbacks, so the order of onCreate, onPostCreate, onResume, onPause, onStop and
 * onDestroy matters.
 */
package com.samsung.android.beltetra.main;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.ViewAlphaUtils;
import animation.PreviewTransitionEndListener;
import app.ar.drawing.BelteTraObserver;
import app.ar.drawing.DialogType;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.IntCallback;
import app.ar.drawing.ListController;
import app.ar.drawing.PenEffect;
import app.ar.drawing.RecordingObserver;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SettingKey;
import androidx.appcompat.app.AlertDialog;
import base.CameraErrorNotifier;
import app.beltetra.ui.HostActivity;
import app.beltetra.ui.MultiBroadcastReceiver;
import app.beltetra.ui.RunnableTask;
import app.beltetra.ui.WeakTargetHandler;
import callback.ColorSelectionCallback;
import app.beltetra.ActionConsumer;
import app.beltetra.BelteTraTask;
import app.beltetra.CameraBroadcastReceivers;
import app.beltetra.CameraDialogFragment;
import app.beltetra.ConfigRatioPreDrawListener;
import app.beltetra.LatestMediaTracker;
import app.beltetra.ShutterSoundCheckTask;
import app.beltetra.SoundManager;
import app.beltetra.ToastHiddenCallback;
import dialog.NoticeCheckListener;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.AeAfManager;
import app.ar.engine.CameraGenericEventHandler;
import app.ar.engine.CommonEngine;
import app.ar.engine.LastContentData;
import app.ar.engine.RecordingManagerImpl;
import camera.feature.FeatureFlags;
import app.policy.EmojiTable;
import app.update.CallStateCallback;
import app.camera.sensors.CaptureViewManagerImpl;
import app.camera.sensors.DeviceStateManager;
import manager.DispatchConsumer;
import app.stats.EventCounter;
import app.camera.sensors.CameraOrientationManager;
import app.camera.sensors.LastLocationProvider;
import app.update.NetworkUtils;
import app.camera.sensors.RectAnimationListener;
import app.gif.CaptureViewItem;
import app.sticker.DynamicGifController;
import notice.NoticeDialogHolder;
import app.core.FilterPredicate;
import app.core.PermissionUtils;
import app.support.CommonUtils;
import preview.PreviewLayoutManager;
import session.ArSession;
import app.ar.queue.ActionQueue;
import app.ar.request.ArRequest2;
import app.ar.request.RequestQueue;
import app.ar.request.RequestType;
import app.settings.ui.CameraSettings;
import app.storage.StorageUtil;
import beltetra.main.fragment.MainFragment;
import app.camera.util.SystemUtil;
import worker.EngineRef;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ar.core.ArCoreApk;
import com.google.ar.core.exceptions.FatalException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.provider.CameraFlexStateManagerImpl;
import com.samsung.android.beltetra.main.provider.NoFlexStateManager;
import com.samsung.android.arscene.vizar.VizAREnvironment;
import com.samsung.android.view.SemWindowManager;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements DrawingHost, RecordingObserver, BelteTraObserver and IntCallback so the engine,
 * fragments and flex-state manager can call back into it. It also implements
 * OnApplyWindowInsetsListener, and onStart installs that listener on the decor view.
 */
public class BelteTraActivity extends HostActivity implements DrawingHost, RecordingObserver, BelteTraObserver, IntCallback, View.OnApplyWindowInsetsListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Caches a positive ARCore availability result. checkArCoreAvailable queries ArCoreApk again
     * only while this is false, so once it becomes true it stays true for this instance.
     */
    public boolean arCoreChecked = false;
    public LatestMediaTracker latestMedia;
    public NetworkUtils telephonyMonitor;
    public SoundManager soundManager;
    public DynamicGifController dynamicGifController;
    /**
     * onDestroy drops this reference.
     */
    public ArSession pendingTask;
    /**
     * Set in onCreate to either the flex-mode implementation or the no-flex one, and nulled in
     * onDestroy. onPause, onResume and the layout code call it without a null check, so it must be
     * set before those run.
     */
    public ListController flexStateManager = null;
    /**
     * Created in onCreate only when FeatureFlags.SUPPORT_CAPTURE_VIEW is on. Its item list is what
     * launchGallery indexes into and what a flexible-display restart carries across recreate.
     */
    public CaptureViewManagerImpl captureViewRepository = null;
    public MainFragment mainFragment;
    public PreviewLayoutManager previewLayoutManager = null;
    public DeviceStateManager deviceStateManager = null;
    /**
     * launchGallery builds a new "no media" toast only while this is null, so repeated taps while
     * the toast is up do not stack toasts. ToastHiddenCallback receives this activity when the
     * toast is built.
     */
    public Toast galleryToast = null;
    /**
     * Main-thread handler that carries the inactivity message and the layout runnables. onDestroy
     * sets it to null, so code that posts to it after destruction has to check isDestroyed first,
     * as stopInactivityTimer does.
     */
    public WeakTargetHandler uiHandler = new WeakTargetHandler(this, 0);
    public Handler backgroundHandler;
    /**
     * Created lazily by startBackgroundHandler from onCreate and onResume. onDestroy quits and
     * joins it, then nulls it, so a later startBackgroundHandler call would start a fresh thread.
     */
    public HandlerThread backgroundThread;
    public CameraBroadcastReceivers receiverRegistrar;
    public CameraSettings cameraSettings;
    public EventCounter displayMonitor;
    public CommonEngine engine;
    /**
     * Set in onPostCreate and cleared at the end of onPause. onResume treats true as "just came
     * from onCreate, engine already started" and false as "resuming after a pause, engine must be
     * restarted". handleLaunchIntent also acts only while it is false.
     */
    public boolean postCreated = false;
    public boolean pendingLaunch = false;
    /**
     * -1 means no rotation has been applied yet, so the first updateRotation call always relays
     * out the preview. onPause resets it so the layout is redone after the next resume.
     */
    public int lastRotation = -1;
    /**
     * Set by resolveFacing when it switches a back-camera request to the front camera.
     */
    public boolean forcedFrontCamera = false;
    /**
     * Recomputed on every insets pass in onApplyWindowInsets.
     */
    public boolean hasDisplayCutout = false;
    /**
     * Its startPreviewCompletedHandled flag decides in onResult whether a flex-state change
     * animates the preview or applies it at once. onPause resets both of its flags.
     */
    public final CameraGenericEventHandler transitionFlags = new CameraGenericEventHandler(this);
    /**
     * onPause clears its notified flag, and startEngine reports error -4 through it when the
     * camera is blocked by policy.
     */
    public final CameraErrorNotifier cameraErrorNotifier = new CameraErrorNotifier(this);
    /**
     * Registered with LocalBroadcastManager in onResume and unregistered in onPause.
     */
    public final MultiBroadcastReceiver cameraBroadcastListener = new MultiBroadcastReceiver(2, this);
    /**
     * True from onCreate or onResume until onPause or onDestroy. onMultiWindowModeChanged only
     * shows its toast while this is true.
     */
    public boolean resumed = false;
    /**
     * Set just before the gallery activity is started and cleared on failure or in onResume. While
     * it is true, launchGallery ignores new taps, onPause keeps the sub-screen setting, and onStop
     * skips its "0906" event.
     */
    public boolean galleryLaunching = false;
    /**
     * Checked alongside galleryLaunching in onPause and onStop, and reset in onResume.
     */
    public boolean pendingStop = false;
    /**
     * Sampled in onResume. onConfigurationChanged compares it with the current display type to
     * detect a flexible-display size change that needs a full recreate.
     */
    public boolean wasFlexibleDisplay = false;

    /**
     * True only for the four transitional capture states. A steady RECORDING state is reported by
     * isRecording instead, so the two checks do not overlap.
     */
    public final boolean isCaptureInProgress() {
        return this.engine.isCaptureState(RecordingState.PREPARING) || this.engine.isCaptureState(RecordingState.CAPTURING) || this.engine.isCaptureState(RecordingState.STARTING) || this.engine.isCaptureState(RecordingState.STOPPING);
    }

    /**
     * getLockTaskModeState returns LOCK_TASK_MODE_NONE (0) when the task is neither locked nor
     * pinned, so any other value counts as lock task mode. A missing ActivityManager also yields
     * false.
     */
    public final boolean isInLockTaskMode() {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        return activityManager != null && activityManager.getLockTaskModeState() != 0;
    }

    /**
     * Covers steady recording and the facing switch during a recording. launchGallery and
     * startInactivityTimer both back off while this holds.
     */
    public final boolean isRecording() {
        return this.engine.isCaptureState(RecordingState.RECORDING) || this.engine.isCaptureState(RecordingState.SWITCHING_RECORD_FACING);
    }

    /**
     * Builds a gallery VIEW intent from one of two sources: the given capture-view item, or the
     * LatestMediaTracker when the item is null. Both paths attach the same extras (date, file
     * path, orientation, the on-screen rect of the tapped thumbnail, display rotation and folder
     * bucket ids). When neither source has content, it shows a toast instead of starting anything.
     */
    public final void launchGallery(ImageView imageView, CaptureViewItem captureViewItem) {
        // A second tap while the previous launch is still pending returns here, because
        // galleryLaunching is set before startActivity and only cleared on failure or in onResume.
        if (this.galleryLaunching) {
            Log.w("BelteTraActivity", "launchGallery - Gallery is launching already.");
            return;
        }
        if (isRecording()) {
            return;
        }
        // Stays null when the chosen source has no content. The block after the two branches then
        // shows the toast instead.
        Intent intent = null;
        if (captureViewItem != null) {
            // Position of the item in the capture-view list, sent to the gallery; indexOf gives -1
            // when the item is not in the list.
            int indexOf = this.captureViewRepository.items.indexOf(captureViewItem);
            Intent intent2 = new Intent();
            intent2.putExtra("from-Camera", true);
            intent2.putExtra("from-Camera-Index", indexOf);
            intent2.setClassName("com.sec.android.gallery3d", "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity");
            // Orientation is sent only for fileType 1; every other item sends 0.
            int i = captureViewItem.fileType == 1 ? captureViewItem.orientation : 0;
            Uri uri = captureViewItem.contentUri;
            String str = captureViewItem.mimeType;
            boolean hasContent = true;
            // Three cases: a content URI opens that item with ACTION_VIEW; otherwise, if the
            // doodle folder has files, the intent points at the images collection with no action
            // set; otherwise no intent is built and the toast path runs.
            if (uri != null) {
                intent2.setAction("android.intent.action.VIEW");
                intent2.setDataAndType(uri, str);
            } else if (!this.latestMedia.isDoodleFolderEmpty()) {
                intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, str);
            } else {
                hasContent = false;
            }
            if (hasContent) {
                Bundle bundle = new Bundle();
                bundle.putLong("date", captureViewItem.dateTime);
                bundle.putString("filepath", captureViewItem.filePath);
                bundle.putInt("orientation", i);
                Rect rect = new Rect();
                // Screen-space bounds of the tapped thumbnail, passed so the gallery can animate
                // from that spot; the display rotation is sent with it because the rect depends on
                // orientation.
                imageView.getGlobalVisibleRect(rect);
                bundle.putParcelable("view-rect-animating-from", rect);
                bundle.putInt("display-rotation-animating-from", getDisplayRotation());
                ArrayList<Integer> arrayList = new ArrayList<>();
                // Each bucket id is the String hashCode of the lowercased absolute folder path.
                // Locale.US keeps the lowercasing the same on every device locale, so the hash
                // matches however the phone's language is set.
                for (String str2 : new String[]{"DCIM/Camera", "DCIM/AR Emoji camera", "DCIM/Bixby Vision", "DCIM/AR Doodle", "DCIM/Deco Pic"}) {
                    arrayList.add(Integer.valueOf((Environment.getExternalStorageDirectory().toString() + "/" + str2).toLowerCase(Locale.US).hashCode()));
                }
                bundle.putIntegerArrayList("viewbuckets", arrayList);
                intent2.putExtras(bundle);
                intent = intent2;
            }
        } else {
            // Tracker path: each field is read inside its own synchronized block on the tracker,
            // so every single value is read under the tracker's lock while another thread may be
            // updating it.
            LatestMediaTracker latestMediaTracker = this.latestMedia;
            if (latestMediaTracker == null) {
                Log.w("GalleryIntentHelper", "getGalleryIntent : return because latestMedia is null");
            } else {
                Intent intent3 = new Intent();
                intent3.putExtra("from-Camera", true);
                intent3.setClassName("com.sec.android.gallery3d", "com.samsung.android.gallery.app.activity.external.GalleryExternalActivity");
                String str3 = latestMediaTracker.getMediaKind() == 0 ? "image/*" : "video/*";
                int i2 = 0;
                if (latestMediaTracker.getMediaKind() == 0) {
                    synchronized (latestMediaTracker) {
                        i2 = latestMediaTracker.orientation;
                    }
                }
                Uri uri2;
                synchronized (latestMediaTracker) {
                    uri2 = latestMediaTracker.contentUri;
                }
                boolean hasContent = true;
                if (uri2 != null) {
                    intent3.setAction("android.intent.action.VIEW");
                    Uri uri3;
                    synchronized (latestMediaTracker) {
                        uri3 = latestMediaTracker.contentUri;
                    }
                    intent3.setDataAndType(uri3, str3);
                } else if (!latestMediaTracker.isDoodleFolderEmpty()) {
                    intent3.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, str3);
                } else {
                    hasContent = false;
                }
                if (hasContent) {
                    Bundle bundle2 = new Bundle();
                    long dateTime;
                    synchronized (latestMediaTracker) {
                        dateTime = latestMediaTracker.dateTime;
                    }
                    bundle2.putLong("date", dateTime);
                    String filePath;
                    synchronized (latestMediaTracker) {
                        filePath = latestMediaTracker.filePath;
                    }
                    bundle2.putString("filepath", filePath);
                    bundle2.putInt("orientation", i2);
                    Rect rect2 = new Rect();
                    imageView.getGlobalVisibleRect(rect2);
                    bundle2.putParcelable("view-rect-animating-from", rect2);
                    bundle2.putInt("display-rotation-animating-from", getDisplayRotation());
                    ArrayList<Integer> arrayList2 = new ArrayList<>();
                    for (String str4 : new String[]{"DCIM/Camera", "DCIM/AR Emoji camera", "DCIM/Bixby Vision", "DCIM/AR Doodle", "DCIM/Deco Pic"}) {
                        arrayList2.add(Integer.valueOf((Environment.getExternalStorageDirectory().toString() + "/" + str4).toLowerCase(Locale.US).hashCode()));
                    }
                    bundle2.putIntegerArrayList("viewbuckets", arrayList2);
                    intent3.putExtras(bundle2);
                    intent = intent3;
                }
            }
        }
        // No intent was built. A toast is shown only if none is already showing, and its text
        // depends on whether the media scanner is busy.
        if (intent == null) {
            Log.w("BelteTraActivity", "launchGallery : returned because there is no image or video to show");
            if (this.galleryToast == null) {
                boolean z;
                // Queries the media scanner URI for its volume column. Exactly one row whose value
                // is "external" or "internal" is taken as a scan in progress, which selects the
                // "loading" message. No cursor, zero rows or several rows select "no images".
                Cursor query = getApplicationContext().getContentResolver().query(MediaStore.getMediaScannerUri(), new String[]{"volume"}, null, null, null);
                if (query != null) {
                    try {
                        if (query.getCount() == 1) {
                            query.moveToFirst();
                            String string = query.getString(0);
                            z = "external".equals(string) || "internal".equals(string);
                        } else {
                            z = false;
                        }
                    } catch (Throwable th) {
                        try {
                            query.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                } else {
                    z = false;
                }
                if (query != null) {
                    query.close();
                }
                Log.v("Util", "MediaScanning..." + z);
                int i3 = z ? R.string.loading_gallery_images : R.string.no_images_in_gallery;
                Toast makeText = Toast.makeText(getApplicationContext(), getString(i3), 0);
                this.galleryToast = makeText;
                makeText.addCallback(new ToastHiddenCallback(0, this));
                this.galleryToast.show();
            }
            return;
        }
        // These values are read back from the finished intent only for the log line. A missing
        // date logs 0 and a missing orientation logs -1.
        long longExtra = intent.getLongExtra("date", 0L);
        int intExtra = intent.getIntExtra("orientation", -1);
        String dataString = intent.getDataString();
        Log.v("BelteTraActivity", "launchGallery - startActivity. dateTaken : " + longExtra + ", orientation : " + intExtra + ", data : " + dataString);
        // Set before startActivity so a double tap during the transition is ignored at the top of
        // this method. The catch below clears it, because on failure no activity is launched and
        // onResume would not clear it.
        this.galleryLaunching = true;
        try {
            // FeatureFlags.USE_SCALE_UP_ANIMATION picks between growing the window out of the
            // thumbnail's bounds and the app's own enter/exit animations.
            startActivity(intent, (FeatureFlags.USE_SCALE_UP_ANIMATION ? ActivityOptions.makeScaleUpAnimation(imageView, 0, 0, imageView.getWidth(), imageView.getHeight()) : ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activity_enter, R.anim.activity_exit)).toBundle());
        } catch (ActivityNotFoundException unused) {
            Log.e("BelteTraActivity", "Gallery was disabled");
            this.galleryLaunching = false;
            Toast.makeText(this, (int) R.string.activity_not_found_exception, 0).show();
        }
    }

    /**
     * Dialog choices are told apart by DialogType ordinal. Ordinal 17 only logs "0901". Ordinal 16
     * logs "0904" with value "1", then either finishes when FRONT_CAMERA_FALLBACK is set and
     * isDexEnabled is true, or starts the engine with facing 0. The positive button for ordinal 16
     * starts with facing 1 instead.
     */
    public final void onNegativeButtonClicked(DialogType dialogType) {
        Log.v("BelteTraActivity", "onNegativeButtonClicked : " + dialogType.toString().toUpperCase());
        int ordinal = dialogType.ordinal();
        if (ordinal != 16) {
            if (ordinal == 17) {
                ViewAlphaUtils.logEvent("0901");
            }
        } else {
            ViewAlphaUtils.logEventWithValue("0904", "1");
            // With the fallback on and isDexEnabled true, declining leaves no camera to open here,
            // so the activity is finished rather than started with facing 0.
            if (FeatureFlags.FRONT_CAMERA_FALLBACK && SystemUtil.isDexEnabled(getApplicationContext())) {
                finish();
            } else if (startEngine(0)) {
                setPreviewRunning(true);
            }
        }
    }

    /**
     * Positive choices by ordinal: 14 stores the network consent, 16 asks ArCoreApk to install
     * ARCore, 17 undoes all drawing, and 18 switches pen and eraser off and enables GIF mode. Each
     * branch that succeeds and needs a camera calls startEngine and, only when that returns true,
     * setPreviewRunning(true).
     */
    public final void onPositiveButtonClicked(DialogType dialogType) {
        Log.v("BelteTraActivity", "onPositiveButtonClicked : " + dialogType.toString().toUpperCase());
        int ordinal = dialogType.ordinal();
        // Doubles as a success flag for the ARCore install branch: it starts at 1 and is set to 0
        // on any outcome except INSTALLED.
        int i = 1;
        if (ordinal != 14) {
            if (ordinal != 16) {
                if (ordinal == 17) {
                    ViewAlphaUtils.logEvent("0902");
                    this.engine.arProcessor.undoAll();
                    // With TalkBack or accessibility on, the discard is announced. The
                    // announcement goes through the DispatchConsumer singleton, created under its
                    // lock on first use, and is posted 500 ms later on that consumer's activity.
                    if (SystemUtil.isTalkBackEnabled(this) || SystemUtil.isAccessibilityEnabled(this)) {
                        DispatchConsumer dispatchConsumer;
                        synchronized (DispatchConsumer.lock) {
                            if (DispatchConsumer.instance == null) {
                                DispatchConsumer.instance = new DispatchConsumer(this);
                            }
                            dispatchConsumer = DispatchConsumer.instance;
                        }
                        String string = ((BelteTraActivity) dispatchConsumer.activity).getApplicationContext().getResources().getString(R.string.tts_doodle_discared);
                        ((BelteTraActivity) dispatchConsumer.activity).uiHandler.postDelayed(() -> ((BelteTraActivity) dispatchConsumer.activity).getWindow().getDecorView().announceForAccessibility(string), 500L);
                    }
                } else if (ordinal == 18) {
                    // Pen and eraser modes are each turned off only when they are at 1. The GIF
                    // privacy setting and GIF mode are then set to 1, and the AR session is
                    // initialised again so the new mode takes effect.
                    CameraSettings cameraSettings = this.cameraSettings;
                    if (cameraSettings.penMode == 1) {
                        cameraSettings.setPenMode(0);
                    }
                    CameraSettings cameraSettings2 = this.cameraSettings;
                    if (cameraSettings2.eraserMode == 1) {
                        cameraSettings2.setEraserMode(0);
                    }
                    this.cameraSettings.setGifPrivacyPolicySetting(1);
                    this.cameraSettings.setGifMode(1);
                    this.engine.arProcessor.initSession();
                }
            } else {
                ViewAlphaUtils.logEventWithValue("0904", "2");
                try {
                    // requestInstall with userRequestedInstall true may start the ARCore install
                    // flow. Only INSTALLED continues to startEngine(1); any other status, such as
                    // INSTALL_REQUESTED, leaves i at 0 and the camera is not started here.
                    ArCoreApk.InstallStatus requestInstall = ArCoreApk.getInstance().requestInstall(this, true);
                    Log.i("ARCoreChecker", "requestInstall : " + requestInstall);
                    if (requestInstall != ArCoreApk.InstallStatus.INSTALLED) {
                        i = 0;
                    }
                } catch (UnavailableUserDeclinedInstallationException unused) {
                    Log.w("ARCoreChecker", "requestInstall - ArCore is not installed. User declined installation.");
                    i = 0;
                } catch (UnavailableDeviceNotCompatibleException unused2) {
                    Log.w("ARCoreChecker", "requestInstall - This device does not support ARCore");
                    i = 0;
                } catch (FatalException e) {
                    Log.w("ARCoreChecker", "requestInstall - Fail to install the ARCore apk : " + e.getMessage());
                    Toast.makeText(this, getString(R.string.arcore_install_failed_toast), 1).show();
                    finish();
                    i = 0;
                }
                if (i != 0) {
                    if (startEngine(1)) {
                        setPreviewRunning(true);
                    }
                }
            }
        } else {
            // Stores the consent that startEngine checks when FeatureFlags.isChina is set. The
            // retry then passes that check and continues to open the camera with the resolved
            // facing.
            CommonUtils.putPrefBoolean(getApplicationContext(), "pref_network_connection_allowed_in_china_information_security_dialog", true);
            if (startEngine(resolveFacing())) {
                setPreviewRunning(true);
            }
        }
    }

    /**
     * Stores the requested display mode in settings, then queues a TAKE_PREVIEW_SNAPSHOT request
     * on the engine's request queue.
     */
    public final void takePreviewSnapshot(int i) {
        this.cameraSettings.displayMode = i;
        this.engine.cameraRequests.submit(RequestType.TAKE_PREVIEW_SNAPSHOT);
    }

    /**
     * If the network location provider is on, the location tag is simply enabled. Otherwise the
     * location settings request is launched, except under FeatureFlags.isChina without
     * isPlayServicesEnabled, where the tag is enabled without asking.
     */
    public final void requestHighAccuracyLocationMode() {
        Log.v("BelteTraActivity", "requestHighAccuracyLocationMode");
        LastLocationProvider tracker = LastLocationProvider.getInstance(this);
        tracker.ensureProvider();
        if (tracker.locationManager.isProviderEnabled("network")) {
            Log.v("BelteTraActivity", "network provider enabled is true. Set location tag on.");
            this.cameraSettings.setLocationTag(1);
        } else if (!FeatureFlags.isChina || SystemUtil.isPlayServicesEnabled(getApplicationContext())) {
            LastLocationProvider.requestLocationSettings(this);
        } else {
            Log.v("BelteTraActivity", "Google Play services is disabled, ignore to request high accuracy location mode");
            this.cameraSettings.setLocationTag(1);
        }
    }

    /**
     * Requests or releases delivery of the four listed system key codes to this component through
     * SemWindowManager. onResume and onPause both pass false.
     */
    public final void setSystemKeysRequested(boolean z) {
        SemWindowManager.getInstance().requestSystemKeyEvent(26, getComponentName(), z);
        SemWindowManager.getInstance().requestSystemKeyEvent(3, getComponentName(), z);
        SemWindowManager.getInstance().requestSystemKeyEvent(187, getComponentName(), z);
        SemWindowManager.getInstance().requestSystemKeyEvent(4, getComponentName(), z);
    }

    /**
     * Always clears any pending message first, so calling this repeatedly restarts the countdown
     * instead of queuing duplicates. Message 1 is posted after 120000 ms, which is two minutes,
     * and onUserInteraction calls this on every touch or key, so the message fires only after two
     * idle minutes. Nothing is scheduled while recording or after destruction.
     */
    public final void startInactivityTimer() {
        stopInactivityTimer();
        if (!isDestroyed() && !isRecording()) {
            Log.v("BelteTraActivity", "startInactivityTimer");
            this.uiHandler.sendEmptyMessageDelayed(1, 120000);
        }
    }

    /**
     * Dialogs are tagged with their DialogType ordinal as a string, so an existing dialog of the
     * same type is dismissed before the new one is shown. This keeps at most one dialog of each
     * type tagged. show() throws IllegalStateException if the state is already saved; that failure
     * is logged and the dialog is dropped.
     */
    public final void showCameraDialog(DialogType dialogType, String str, String str2) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        DialogFragment existingDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogType.ordinal()));
        if (existingDialog != null) {
            existingDialog.dismiss();
        }
        DialogFragment dialogFragment = CameraDialogFragment.newInstanceWithText(dialogType, str, str2);
        try {
            dialogFragment.show(transaction, Integer.toString(dialogType.ordinal()));
        } catch (IllegalStateException e) {
            Log.e("BelteTraActivity", "showCameraDialog : " + e.getMessage());
        }
    }

    /**
     * Does nothing when the thread already exists, so onCreate and onResume can both call it. The
     * handler is bound to the new thread's looper.
     */
    public final void startBackgroundHandler() {
        if (this.backgroundThread == null) {
            HandlerThread handlerThread = new HandlerThread("BackgroundHandlerThread");
            this.backgroundThread = handlerThread;
            handlerThread.start();
            this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
        }
    }

    /**
     * Returns false at the first failed check, in this order: restriction provider,
     * DevicePolicyManager camera block, runtime permissions, finishing, network consent, ARCore
     * for facing 1, video call. Only when all pass does it start the engine and return true.
     * Callers call setPreviewRunning only on true, so an early false leaves the preview off.
     */
    public final boolean startEngine(int i) {
        // Both policy blocks report error -4 through cameraErrorNotifier before returning false.
        if (EmojiTable.isRestricted(this, "content://com.sec.knox.provider/RestrictionPolicy1", "isCameraEnabled")) {
            Log.w("BelteTraActivity", "Camera is restricted.");
            this.cameraErrorNotifier.reportError(-4);
            return false;
        } else if (((DevicePolicyManager) getBaseContext().getSystemService("device_policy")).getCameraDisabled(null)) {
            Log.w("BelteTraActivity", "Camera is disabled by DevicePolicyManager.");
            this.cameraErrorNotifier.reportError(-4);
            return false;
        } else if (!PermissionUtils.ensureRuntimePermissions(this)) {
            return false;
        } else {
            if (isFinishing()) {
                return false;
            }
            Context applicationContext = getApplicationContext();
            // Under FeatureFlags.isChina the camera does not start until the consent dialog's
            // positive button stores the preference. The dialog is shown at most once at a time,
            // and the method returns false either way.
            if (FeatureFlags.isChina) {
                boolean prefBoolean = CommonUtils.getPrefBoolean(applicationContext, "pref_network_connection_allowed_in_china_information_security_dialog", false);
                Log.d("Util", "isNetworkConnectionAgreedInInformationSecurityDialog : " + prefBoolean);
                if (!prefBoolean) {
                    Log.v("BelteTraActivity", "User has not yet agreed to use the network connection in Information Security dialog");
                    DialogType dialogType = DialogType.UPDATE_USING_DATA_INFORMATION_SECURITY_DLG;
                    if (!isDialogShowing(dialogType)) {
                        showCameraDialog(dialogType, null, null);
                    } else {
                        Log.v("BelteTraActivity", "Information Security dialog already shown in this launching");
                    }
                    return false;
                }
            }
            // ARCore missing for facing 1: the camera id is set to the front id and the ARCore
            // download dialog is shown. That dialog's buttons call startEngine again with facing 0
            // or 1.
            if (i == 1 && !checkArCoreAvailable()) {
                this.cameraSettings.setCameraId(this.engine.getCameraInfo().frontCameraId);
                ViewAlphaUtils.logEvent("0904");
                showCameraDialog(DialogType.DOWNLOAD_AR_CORE_DLG, null, null);
                return false;
            } else if (NetworkUtils.isInVideoCall(getApplicationContext())) {
                showCameraDialog(DialogType.UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL, null, null);
                return false;
            } else {
                // From here the engine is started: the camera-start broadcast and status are sent
                // first, then worker threads, queues, the surface, the camera open request, the
                // recording manager, orientation updates and the two processing executors are set
                // up.
                TraceWrapper.traceBegin("StartEngine");
                Context applicationContext2 = getApplicationContext();
                Intent intent = new Intent();
                intent.setAction("com.sec.android.app.camera.ACTION_CAMERA_START");
                applicationContext2.sendBroadcast(intent);
                SystemUtil.sendSsrmStatus(getApplicationContext(), "Camera_preview", true);
                CommonEngine commonEngine = this.engine;
                commonEngine.getClass();
                Log.v("ARCommonEngine", "startEngine, facing = " + i);
                app.ar.engine.MakerHolder makerHolder = commonEngine.makerHolder;
                // The camera callback thread is created only when absent; onPause quits, joins and
                // nulls it, so every start after a pause makes a new one.
                if (((HandlerThread) makerHolder.callbackThread) == null) {
                    Log.d("MakerHolder", "startCallbackHandler");
                    Thread thread = new HandlerThread("CamDeviceCallbackThread");
                    makerHolder.callbackThread = thread;
                    thread.start();
                    makerHolder.callbackHandler = new Handler(((HandlerThread) makerHolder.callbackThread).getLooper());
                }
                ActionQueue actionQueue = commonEngine.cameraRequests;
                RequestQueue requestQueue = (RequestQueue) actionQueue.queue;
                // A queue that onPause shut down, or is still terminating, cannot accept work, so
                // a fresh RequestQueue is created. A live queue is reused.
                if (requestQueue == null || requestQueue.isShutdown() || ((RequestQueue) actionQueue.queue).isTerminated() || ((RequestQueue) actionQueue.queue).isTerminating()) {
                    actionQueue.queue = new RequestQueue(actionQueue);
                }
                // Fresh list for runnables queued while the engine runs. onPause runs whatever is
                // left on the UI thread and then nulls the list.
                commonEngine.pendingRunnables = new ArrayList<>();
                if (commonEngine.previewSurface.surfaceView != null) {
                    TraceWrapper.asyncTraceBegin("CreateSurface", 0);
                    Log.i("ARDoodle", "Surface - CreateSurface : Start[" + System.currentTimeMillis() + "]");
                    commonEngine.previewSurface.surfaceView.setVisibility(0);
                }
                CameraSettings cameraSettings = (CameraSettings) commonEngine.cameraSettings;
                // Facing 1 maps to the front camera id and any other value to the back id. The id
                // is stored in settings before OPEN_CAMERA is queued with that same id.
                int i2 = i == 1 ? commonEngine.getCameraInfo().frontCameraId : commonEngine.getCameraInfo().backCameraId;
                cameraSettings.setCameraId(i2);
                commonEngine.cameraRequests.submit(RequestType.OPEN_CAMERA, ((CameraSettings) commonEngine.cameraSettings).cameraId);
                commonEngine.arProcessor.getClass();
                RecordingManagerImpl recordingManagerImpl = commonEngine.recordingManager;
                recordingManagerImpl.getClass();
                Log.v("RecordingManagerImpl", "start");
                // The recording manager gets a new handler and registers its local broadcast
                // receiver for the listed camera actions. onPause unregisters that receiver and
                // clears the handler. restricted starts true when the stored call status is 1.
                recordingManagerImpl.handler = new WeakTargetHandler(recordingManagerImpl, 0);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("camera.action.AUDIOFOCUS_LOSS");
                intentFilter.addAction("camera.action.PREVIEW_TIMEOUT");
                intentFilter.addAction("camera.action.MEDIA_UNMOUNTED");
                intentFilter.addAction("camera.action.HEADSET_PLUG");
                intentFilter.addAction("camera.action.CALL_STATE_IDLE");
                intentFilter.addAction("camera.action.CALL_STATE_OFFHOOK");
                intentFilter.addAction("camera.action.CALL_STATE_RINGING");
                intentFilter.addAction("camera.action.SHUTDOWN");
                LocalBroadcastManager.getInstance(((BelteTraActivity) recordingManagerImpl.host).getApplicationContext()).registerReceiver(recordingManagerImpl.restartTask, intentFilter);
                recordingManagerImpl.changeState(1);
                recordingManagerImpl.restricted = ((CameraSettings) recordingManagerImpl.settings).callStatus == 1;
                // The engine listens to the orientation manager's current orientation and is added
                // to its observer set under that set's lock. onPause removes it the same way
                // before the manager is released.
                CameraOrientationManager instance = CameraOrientationManager.getInstance(((BelteTraActivity) commonEngine.activity).getApplicationContext());
                commonEngine.addListener(instance.orientation);
                synchronized (instance.observers) {
                    instance.observers.add(commonEngine);
                }
                commonEngine.lastContentData = new LastContentData();
                if (commonEngine.thumbnailProcessor == null) {
                    commonEngine.thumbnailProcessor = new EngineRef(commonEngine, 0);
                }
                EngineRef engineRef = commonEngine.thumbnailProcessor;
                engineRef.getClass();
                // The thumbnail executor allows up to two threads with a 30 s keep-alive. Because
                // its LinkedBlockingQueue has no bound, tasks wait in the queue and run on the
                // single core thread. onPause discards queued tasks with shutdownNow.
                engineRef.host = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue());
                if (commonEngine.pictureProcessor == null) {
                    commonEngine.pictureProcessor = new ArSession(commonEngine);
                }
                ArSession arSession = commonEngine.pictureProcessor;
                arSession.getClass();
                // The picture executor is single-threaded with a 60 s keep-alive. onPause lets
                // queued pictures finish with shutdown and waits up to 60 s for them.
                arSession.executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
                TraceWrapper.traceEnd();
                return true;
            }
        }
    }

    /**
     * Skipped once the activity is destroyed, since onDestroy later sets uiHandler to null.
     */
    public final void stopInactivityTimer() {
        if (!isDestroyed()) {
            Log.v("BelteTraActivity", "stopInactivityTimer");
            this.uiHandler.removeMessages(1);
        }
    }

    /**
     * Several paths can call finish (multi-window, desk mode, dialog buttons, back key), so a call
     * while already finishing is only logged and not passed to the superclass again.
     */
    @Override
    public final void finish() {
        if (isFinishing()) {
            Log.v("BelteTraActivity", "finish : return. Activity is finishing.");
        } else {
            Log.v("BelteTraActivity", "finish");
            super.finish();
        }
    }

    /**
     * Flex-state callback: recomputes the preview rect for the current ratio. If the preview has
     * finished starting, it animates from the current rect to the new one; otherwise it applies
     * the rect at once and reposts the layout runnable. The AR surface size is updated in both
     * cases.
     */
    @Override
    public final void onResult(int i) {
        Log.v("BelteTraActivity", "onFlexStateChanged, flexState = " + i);
        PreviewLayoutManager previewLayoutManager2 = this.previewLayoutManager;
        boolean z = this.transitionFlags.startPreviewCompletedHandled;
        ValueAnimator valueAnimator = (ValueAnimator) previewLayoutManager2.animator;
        // A running transition is paused rather than cancelled, and the new animation starts from
        // wherever the preview rect is now.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            ((ValueAnimator) previewLayoutManager2.animator).pause();
        }
        Rect rect = previewLayoutManager2.getCurrentRect();
        BelteTraActivity host = (BelteTraActivity) previewLayoutManager2.host;
        Rect rect2 = previewLayoutManager2.calculatePreviewRect(host.cameraSettings.getPreviewRatio());
        if (z) {
            Log.d("PreviewLayoutManagerImpl", "startPreviewTransitAnimation");
            if (rect.equals(rect2)) {
                Log.d("PreviewLayoutManagerImpl", "startPreviewTransitAnimation - already same preview layout set");
            } else {
                Rect rect3 = new Rect(rect);
                Rect rect4 = new Rect(rect2);
                // The update listener interpolates each edge by these deltas. For example, from
                // (0,0,1080,1920) to (0,240,1080,1680): dx 0, dy 240, width delta 0, height delta
                // 1440 - 1920 = -480.
                int i3 = rect4.left - rect3.left;
                int i4 = rect4.top - rect3.top;
                int width = rect4.width() - rect3.width();
                int height = rect4.height() - rect3.height();
                // Duration comes from a resource integer, and the PathInterpolator control points
                // give a fast start and a slow settle. The end listener receives the target rect.
                ValueAnimator duration = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(host.getApplicationContext().getResources().getInteger(R.integer.animation_duration_preview_transition));
                previewLayoutManager2.animator = duration;
                duration.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
                ((ValueAnimator) previewLayoutManager2.animator).addUpdateListener(new RectAnimationListener(previewLayoutManager2, rect3, i3, width, i4, height, rect4));
                ((ValueAnimator) previewLayoutManager2.animator).addListener(new PreviewTransitionEndListener(previewLayoutManager2, 2, rect4));
                ((ValueAnimator) previewLayoutManager2.animator).start();
            }
        } else {
            previewLayoutManager2.applyPreviewRect(rect2);
            // Removing the runnable before posting it again leaves one pending layout pass,
            // however often the state changes in a row.
            Handler handler = host.uiHandler;
            Runnable layoutRunnable = (Runnable) previewLayoutManager2.layoutRunnable;
            handler.removeCallbacks(layoutRunnable);
            host.uiHandler.post(layoutRunnable);
        }
        this.engine.arProcessor.updateSurfaceSize();
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Log.v("BelteTraActivity", "--onActivityResult--requestCode: " + i);
        Log.v("BelteTraActivity", "--onActivityResult--resultCode: " + i2);
        Log.v("BelteTraActivity", "--onActivityResult--data: " + intent);
        // Request 2035 maps RESULT_OK (-1) to location tag 1 and RESULT_CANCELED (0) to 0. Request
        // 2001 with OK and data turns the tag on and, if the originating dialog id was the
        // launch-camera location guide, goes on to request high-accuracy mode. A cancel turns the
        // tag off. Other codes are ignored.
        if (i != 2001) {
            if (i == 2035) {
                if (i2 != -1) {
                    if (i2 == 0) {
                        Log.v("BelteTraActivity", "The user was asked to change settings, but choose not to");
                        this.cameraSettings.setLocationTag(0);
                    }
                } else {
                    Log.v("BelteTraActivity", "All required changes were successfully made");
                    this.cameraSettings.setLocationTag(1);
                }
            }
        } else if (i2 == -1 && intent != null) {
            this.cameraSettings.setLocationTag(1);
            Bundle extras = intent.getExtras();
            // Bundle.getInt returns 0 for a missing key, so a result without location_dialog_id is
            // read as ordinal 0.
            if (extras != null && DialogType.values()[extras.getInt("location_dialog_id")] == DialogType.LOCATION_TAG_GUIDE_LAUNCH_CAMERA) {
                requestHighAccuracyLocationMode();
            }
        } else if (i2 == 0) {
            this.cameraSettings.setLocationTag(0);
        }
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        Log.i("BelteTraActivity", "onApplyWindowInsets");
        DisplayCutout cutout = getDisplay().getCutout();
        boolean z = false;
        // The flag is set only when the display has a cutout while these insets report none and
        // the top system-bar inset is 0. A change then relayouts the main fragment for the current
        // flex count.
        if (cutout != null && windowInsets.getDisplayCutout() == null && windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars()).top == 0) {
            z = true;
        }
        this.hasDisplayCutout = z;
        if (FeatureFlags.SUPPORT_CAPTURE_VIEW && z) {
            this.mainFragment.updateMainFragmentLayout(this.flexStateManager.getCount());
        }
        return windowInsets;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without rotation support the touch dead zone is set once the window is attached.
        if (!SystemUtil.isRotationSupported(getApplicationContext())) {
            SystemUtil.setDeadZone(getWindow());
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Configuration configuration2 = configuration;
        Log.d("BelteTraActivity", "onConfigurationChanged - orientation : " + configuration2.orientation + ", sw" + configuration2.smallestScreenWidthDp + "dp, w" + configuration2.screenWidthDp + "dp, h" + configuration2.screenHeightDp + "dp, " + configuration2.densityDpi + "dpi");
        // Desk mode is not supported, so a change into it shows a toast naming the app and
        // finishes without further handling.
        if (SystemUtil.isDesktopModeOn(this)) {
            Log.d("BelteTraActivity", "Configuration changed. Desk mode enabled");
            Toast.makeText(this, getString(FeatureFlags.isTablet ? R.string.dex_not_supported_tablet : R.string.dex_not_supported, getString(R.string.app_name)), 0).show();
            finish();
            return;
        }
        // A change in the flexible-display type cannot be relaid out in place, so the activity is
        // recreated. Facing, pen sound mute and the capture-view list are put into the launch
        // intent, and resolveFacing and onCreate read them back.
        if (FeatureFlags.SUPPORT_FLEXIBLE_DISPLAY && this.wasFlexibleDisplay != SystemUtil.isSpecialDisplayType(this)) {
            Log.d("BelteTraActivity", "onConfigurationChanged - Display size changed");
            if (!isFinishing()) {
                ((SurfaceView) findViewById(R.id.camera_preview)).setVisibility(4);
                Log.d("BelteTraActivity", "restartApplicationForFlexibleDisplay");
                Intent intent = getIntent();
                intent.putExtra(SettingKey.CAMERA_FACING.name(), this.cameraSettings.cameraFacing);
                intent.putExtra(SettingKey.PEN_SOUND_MUTE.name(), this.cameraSettings.penSoundMute);
                if (FeatureFlags.SUPPORT_CAPTURE_VIEW) {
                    CaptureViewManagerImpl captureViewManagerImpl = this.captureViewRepository;
                    captureViewManagerImpl.getClass();
                    // The list is copied into a new ArrayList before it goes into the intent, so
                    // the extra does not hold the repository's own list.
                    ArrayList arrayList = new ArrayList(captureViewManagerImpl.items);
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.addAll(arrayList);
                    intent.putParcelableArrayListExtra("capture_view_repository_list", arrayList2);
                }
                ((MainLayout) findViewById(R.id.base_layout)).setVisibility(4);
                recreate();
                return;
            }
        }
        // Reapplies theme attributes for the new configuration to the existing theme.
        getTheme().rebase();
        if (SystemUtil.isFlexModeSupported(getApplicationContext()) && FeatureFlags.SUPPORT_CAPTURE_VIEW) {
            int count = this.flexStateManager.getCount();
            // Integer ratios: relayout at once when the aspect class matches the full screen
            if (configuration2.screenWidthDp / configuration2.screenHeightDp == SystemUtil.getScreenWidth(getApplicationContext()) / SystemUtil.getScreenHeight(getApplicationContext())) {
                this.mainFragment.updateMainFragmentLayout(count);
            } else {
                MainLayout mainLayout = (MainLayout) findViewById(R.id.base_layout);
                mainLayout.getViewTreeObserver().addOnPreDrawListener(new ConfigRatioPreDrawListener(this, count, mainLayout));
            }
        }
        // Without rotation support the layout keeps its rotation; onAttachedToWindow sets the dead zone.
        if (SystemUtil.isRotationSupported(getApplicationContext())) {
            updateRotation();
        }
    }

    /**
     * Order matters: the background thread, settings and engine must exist before the fragment,
     * the preview layout manager and startEngine use them. The receiver registrar and BelteTraTask
     * follow once the camera open is queued.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TraceWrapper.traceBegin("onCreate");
        Log.i("VerificationLog", "onCreate");
        long currentTimeMillis = System.currentTimeMillis();
        Log.i("ARDoodle", "Launch - onCreate : Start[" + currentTimeMillis + "]");
        // Set here as well as in onResume, so a multi-window switch before the first resume still
        // shows its toast.
        this.resumed = true;
        // The background thread must exist before BelteTraTask is posted below.
        startBackgroundHandler();
        this.cameraSettings = new CameraSettings(this);
        this.displayMonitor = new EventCounter(this);
        setContentView((int) R.layout.main);
        ((MainLayout) findViewById(R.id.base_layout)).setOrientationEventListener(new ColorSelectionCallback(3, this));
        // The engine receives the shared transition flags and error notifier, so onResult, onPause
        // and startEngine see the same objects the engine updates.
        this.engine = new CommonEngine(this, this.transitionFlags, this.cameraErrorNotifier);
        if (this.deviceStateManager == null) {
            this.deviceStateManager = new DeviceStateManager(getApplicationContext());
        }
        handleLaunchIntent();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        MainFragment mainFragment2 = new MainFragment();
        this.mainFragment = mainFragment2;
        CommonEngine commonEngine = this.engine;
        // The fragment is wired to this activity and the engine before the transaction commits.
        // commitAllowingStateLoss lets the commit proceed even if the state was already saved.
        mainFragment2.cameraContext = this;
        mainFragment2.cameraSession = commonEngine;
        transaction.replace(R.id.main_ui_layout, mainFragment2, "uiFragment");
        transaction.commitAllowingStateLoss();
        this.previewLayoutManager = new PreviewLayoutManager(this, this.engine, findViewById(R.id.camera_preview));
        // flexStateManager is never null after onCreate: devices without flex mode get the
        // NoFlexStateManager instance.
        if (SystemUtil.isFlexModeSupported(getApplicationContext())) {
            this.flexStateManager = new CameraFlexStateManagerImpl(this);
        } else {
            this.flexStateManager = new NoFlexStateManager();
        }
        if (FeatureFlags.SUPPORT_CAPTURE_VIEW) {
            // After a flexible-display recreate, the capture-view list comes back from the intent
            // extra; a fresh launch starts with an empty list.
            ArrayList parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("capture_view_repository_list");
            if (parcelableArrayListExtra == null) {
                parcelableArrayListExtra = new ArrayList();
            }
            this.captureViewRepository = new CaptureViewManagerImpl(parcelableArrayListExtra);
        }
        if (SystemUtil.needsMediaOverlay(getApplicationContext())) {
            this.engine.previewSurface.surfaceView.setZOrderMediaOverlay(true);
        }
        // resolveFacing consumes any facing extra left by a recreate. A true result connects the
        // preview with connectMaker(false); the restart path in onResume uses reconnectMaker
        // instead.
        if (startEngine(resolveFacing())) {
            setPreviewRunning(true);
        }
        this.soundManager = new SoundManager(this);
        this.dynamicGifController = new DynamicGifController();
        // The entire-lifetime receiver listens for the screen-ratio action with flag 2. It stays
        // registered until onDestroy, unlike the foreground receivers, which follow onResume and
        // onPause.
        CameraBroadcastReceivers registrar = new CameraBroadcastReceivers(this);
        this.receiverRegistrar = registrar;
        Log.v("CameraBroadcastReceiver", "registerEntireLifetimeReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.intent.action.SET_SCREEN_RATIO_VALUE");
        Context registrarHost = (BelteTraActivity) registrar.activity;
        registrarHost.getClass();
        registrarHost.registerReceiver((BroadcastReceiver) registrar.entireLifetimeReceiver, intentFilter, 2);
        // Posts startup work of kind 0 to the background thread; onResume posts kind 1 the same
        // way.
        this.backgroundHandler.post(new BelteTraTask(this, 0));
        SystemUtil.deleteSceneFiles(this);
        long currentTimeMillis2 = System.currentTimeMillis();
        Log.i("ARDoodle", "Launch - onCreate : End[" + currentTimeMillis2 + "] [" + (currentTimeMillis2 - currentTimeMillis) + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * Releases what onCreate created, in this order: receivers, the background thread, the
     * repositories, settings, device-state callbacks, the handler and finally engine resources.
     * onPause has already stopped the camera.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i("ARDoodle", "Exit - onDestroy : Start[" + System.currentTimeMillis() + "]");
        SystemUtil.deleteSceneFiles(this);
        this.resumed = false;
        stopInactivityTimer();
        // Finishes any activity this one started with request code 2000.
        finishActivity(2000);
        CameraBroadcastReceivers registrar = this.receiverRegistrar;
        registrar.getClass();
        Log.v("CameraBroadcastReceiver", "unregisterEntireLifetimeReceivers");
        try {
            Context registrarHost = (BelteTraActivity) registrar.activity;
            registrarHost.getClass();
            registrarHost.unregisterReceiver((BroadcastReceiver) registrar.entireLifetimeReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("CameraBroadcastReceiver", "mEntireLifetimeReceiver isn't registered : " + e.getMessage());
        }
        Log.v("BelteTraActivity", "stopBackgroundHandler - start");
        // quitSafely lets messages already due run, and join blocks the UI thread until the thread
        // has exited. An interrupt is logged and the field is still cleared.
        HandlerThread handlerThread = this.backgroundThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            try {
                this.backgroundThread.join();
            } catch (InterruptedException e) {
                Log.e("BelteTraActivity", "stopBackgroundHandler : interrupted - " + e.getMessage());
            }
            this.backgroundThread = null;
        }
        Log.v("BelteTraActivity", "stopBackgroundHandler - end");
        if (this.pendingTask != null) {
            this.pendingTask = null;
        }
        if (this.captureViewRepository != null) {
            this.captureViewRepository.items.clear();
            this.captureViewRepository = null;
        }
        if (this.flexStateManager != null) {
            this.flexStateManager.clear();
            this.flexStateManager = null;
        }
        // Detaches settings from the engine's listener list and clears the static instance that
        // onResume sets, so nothing reaches this settings object after destruction.
        CameraSettings cameraSettings2 = this.cameraSettings;
        cameraSettings2.getClass();
        Log.v("CameraSettings", "clear");
        ((CommonEngine) cameraSettings2.cameraHolder).listeners.remove(cameraSettings2);
        CameraSettings.instance = null;
        this.cameraSettings = null;
        DeviceStateManager deviceStateManager2 = this.deviceStateManager;
        if (deviceStateManager2 != null) {
            Log.d("DeviceStateManagerImpl", "clear");
            try {
                Log.v("DeviceStateManagerImpl", "unregisterCallback");
                // The device-state callback is unregistered through reflection on the stored class
                // objects. Any failure is logged and the listener lists are cleared anyway.
                deviceStateManager2.deviceStateManagerClass.getMethod("unregisterCallback", deviceStateManager2.deviceStateCallbackClass).invoke(deviceStateManager2.deviceStateService, deviceStateManager2.deviceStateCallbackProxy);
            } catch (Exception e) {
                Log.e("DeviceStateManagerImpl", "unregister : " + e);
            }
            deviceStateManager2.baseStateListeners.clear();
            deviceStateManager2.tentListeners.clear();
            deviceStateManager2.stateListeners.clear();
            this.deviceStateManager = null;
        }
        if (this.displayMonitor != null) {
            this.displayMonitor = null;
        }
        this.uiHandler = null;
        // Clears the last content data, closes the AR session, releases the VizAR environment and
        // the AR processor's engines, each only if present, then drops the engine.
        CommonEngine commonEngine = this.engine;
        LastContentData cameraState = commonEngine.lastContentData;
        if (cameraState != null) {
            cameraState.clear();
        }
        if (commonEngine.arSession != null) {
            Log.d("ARCommonEngine", "close session");
            commonEngine.arSession.close();
            commonEngine.arSession = null;
        }
        VizAREnvironment vizAREnvironment = commonEngine.vizEnvironment;
        if (vizAREnvironment != null) {
            vizAREnvironment.release();
            commonEngine.vizEnvironment = null;
        }
        ArProcessorImpl arProcessor = commonEngine.arProcessor;
        if (arProcessor != null) {
            arProcessor.releaseEngines();
        }
        this.engine = null;
        Log.i("ARDoodle", "Exit - onDestroy : End[" + System.currentTimeMillis() + "]");
    }

    @Override
    public final void onEnterAnimationComplete() {
        Log.v("BelteTraActivity", "onEnterAnimationComplete");
    }

    /**
     * Swallows the key-down for every code onKeyUp forwards to the presenters with
     * ActionConsumer(5), as long as the fragment exists. Codes 101, 103 and 4 are handled only on
     * key-up, so their key-down still goes to the superclass.
     */
    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        Log.v("BelteTraActivity", "onKeyDown");
        TraceWrapper.traceBegin("onKeyDown");
        TraceWrapper.traceEnd();
        MainFragment mainFragment2 = this.mainFragment;
        if (mainFragment2 != null) {
            mainFragment2.getClass();
            boolean z = i == 27 || i == 66 || i == 102 || i == 130 || i == 1015 || i == 1079;
            boolean z2 = i == 23 || i == 24 || i == 25;
            if (z || z2) {
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final boolean onKeyUp(int i, KeyEvent keyEvent) {
        boolean z;
        Log.v("BelteTraActivity", "onKeyUp");
        TraceWrapper.traceBegin("onKeyUp");
        TraceWrapper.traceEnd();
        MainFragment mainFragment2 = this.mainFragment;
        boolean z2 = false;
        if (mainFragment2 != null) {
            // Key-up routing: code 103 runs ActionConsumer(4) on every presenter; codes 23–25, 27,
            // 66, 101, 102, 130, 1015 and 1079 run ActionConsumer(5); code 4 runs the back-key
            // logic; anything else falls to the superclass. Codes handled here return true.
            LinkedHashMap linkedHashMap = mainFragment2.presenters;
            if (i != 4) {
                switch (i) {
                    case 23:
                    case 24:
                    case 25:
                        z = true;
                        break;
                    default:
                        switch (i) {
                            case 101:
                            case 102:
                                z = true;
                                break;
                            case 103:
                                linkedHashMap.values().forEach(new ActionConsumer(4));
                                return true;
                            default:
                                if (i != 27 && i != 66 && i != 130 && i != 1015 && i != 1079) {
                                    z = false;
                                    break;
                                } else {
                                    z = true;
                                    break;
                                }
                        }
                }
                if (z) {
                    linkedHashMap.values().forEach(new ActionConsumer(5));
                    z2 = true;
                }
            } else {
                Log.d("MainFragment", "BACK KEY PRESSED!");
                // Back is ignored when the framework cancelled it, or while the preview has not
                // started. A presenter matching FilterPredicate(6) consumes it. Otherwise the
                // "0021" event is logged and the hosting activity finishes. The key is reported
                // handled in every case.
                if (keyEvent == null || !keyEvent.isCanceled()) {
                    if (!((CommonEngine) mainFragment2.cameraSession).isPreviewing()) {
                        Log.w("MainFragment", "Ignore back key - preview has not started yet.");
                    } else if (linkedHashMap.values().stream().anyMatch(new FilterPredicate(6))) {
                        Log.w("MainFragment", "Ignore back key - handled in main fragment");
                    } else if (mainFragment2.getActivity() != null) {
                        ViewAlphaUtils.logEvent("0021");
                        mainFragment2.getActivity().finish();
                    }
                } else {
                    Log.d("MainFragment", "Ignore back key - The back key event is consumed by framework to enable MultiWindow");
                }
                z2 = true;
            }
        }
        return z2 ? true : super.onKeyUp(i, keyEvent);
    }

    /**
     * Entering multi-window always finishes the activity. The toast appears only while resumed, so
     * a change that arrives while the activity is in the background finishes it silently.
     */
    @Override
    public final void onMultiWindowModeChanged(boolean z) {
        super.onMultiWindowModeChanged(z);
        Log.v("BelteTraActivity", "onMultiWindowModeChanged");
        if (z) {
            if (this.resumed) {
                Toast.makeText(this, getResources().getString(R.string.not_support_multiwindow, getResources().getString(R.string.app_name)), 1).show();
            }
            finish();
        }
    }

    /**
     * Stops the camera engine in a fixed order. It waits for AR initialisation, drains the request
     * queue and shuts down the picture executor, runs leftover runnables, queues camera release
     * requests, then stops recording, the callback thread and thumbnails. Receivers, singletons,
     * listeners, dialogs and flags follow, so onResume can rebuild everything.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Log.i("ARDoodle", "Exit - onPause : Start[" + System.currentTimeMillis() + "]");
        this.resumed = false;
        CommonEngine commonEngine = this.engine;
        ArProcessorImpl arProcessor = commonEngine.arProcessor;
        // Only when VizAR is active and its init latch is still open: waits up to 5000 ms so the
        // pause does not tear the engine down in the middle of initialisation. An interrupt ends
        // the wait early.
        if (arProcessor.isVizArActivated() && arProcessor.initLatch.getCount() != 0) {
            Log.d("ARProcessorImpl", "ARProcessor : preview picture callback latch - start");
            try {
                arProcessor.initLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException unused) {
                Log.w("ARProcessorImpl", "Interrupted while waiting preview picture callback latch.");
            }
            Log.d("ARProcessorImpl", "ARProcessor : preview picture callback latch - end");
        }
        ActionQueue actionQueue = commonEngine.cameraRequests;
        if (((RequestQueue) actionQueue.queue) == null) {
            Log.w("ArRequestQueue", "prepareToStop : Queue is not running. Return.");
        } else {
            ReentrantLock reentrantLock = (ReentrantLock) actionQueue.requestLock;
            Log.i("ArRequestQueue", "prepareToStop : RequestLock - isLocked = " + reentrantLock.isLocked());
            // A fresh latch, counted down in the finally below once the queue has been shut down,
            // even when shutdownNow throws.
            actionQueue.stopLatch = new CountDownLatch(1);
            RequestQueue requestQueue = (RequestQueue) actionQueue.queue;
            requestQueue.getClass();
            Log.v("ArRequestQueue", "interruptCurrentRequest");
            // Under the queue's own lock, the running request is woken if it is interruptible and
            // the queue is marked stopping before shutdown. The request lock is taken only after
            // the queue lock is released, so the two locks are never held together here.
            ReentrantLock queueLock = requestQueue.lock;
            queueLock.lock();
            try {
                Log.d("ArRequestQueue", "interruptCurrentRequest : current request = " + requestQueue.currentRequest + ", interruptible = " + requestQueue.interruptible);
                if (requestQueue.interruptible) {
                    requestQueue.interrupted = true;
                    requestQueue.condition.signalAll();
                }
                requestQueue.stopping = true;
            } finally {
                queueLock.unlock();
            }
            reentrantLock.lock();
            List<Runnable> list;
            try {
                Log.i("ArRequestQueue", "prepareToStop : shutdownNow");
                // shutdownNow returns the requests that never started; their types are logged.
                // Those requests are then posted to the UI thread after the queue finishes.
                list = ((RequestQueue) actionQueue.queue).shutdownNow();
                StringBuilder sb = new StringBuilder("Queue size = " + list.size() + " [");
                for (Runnable runnable : list) {
                    sb.append(((ArRequest2) runnable).type);
                    sb.append(" ");
                }
                Log.d("ArRequestQueue", "prepareToStop : " + sb.toString() + "]");
            } finally {
                reentrantLock.unlock();
                ((CountDownLatch) actionQueue.stopLatch).countDown();
            }
            Log.i("ArRequestQueue", "prepareToStop : awaitTermination");
            try {
                // Blocks the UI thread for up to 60 s while the running request finishes; the
                // result is only logged.
                Log.i("ArRequestQueue", "prepareToStop : awaitTermination = " + ((RequestQueue) actionQueue.queue).awaitTermination(60, TimeUnit.SECONDS));
            } catch (InterruptedException unused2) {
                Log.e("ArRequestQueue", "prepareToStop : awaitTermination interrupted.");
            }
            // Each request that never ran is wrapped in RunnableTask type 11 and posted to the UI
            // thread.
            if (!list.isEmpty()) {
                for (Runnable runnable : list) {
                    Activity ownerActivity = (BelteTraActivity) ((CommonEngine) actionQueue.owner).activity;
                    ownerActivity.getClass();
                    ownerActivity.runOnUiThread(new RunnableTask(actionQueue, 11, runnable));
                }
            }
        }
        ArSession arSession = commonEngine.pictureProcessor;
        if (arSession != null) {
            ((ThreadPoolExecutor) arSession.executor).shutdown();
            try {
                Log.v("PictureProcessor", "PictureProcessor.release : " + ((ThreadPoolExecutor) arSession.executor).awaitTermination(60, TimeUnit.SECONDS));
            } catch (InterruptedException unused3) {
                Log.e("PictureProcessor", "PictureProcessor.release : awaitTermination interrupted.");
            }
            arSession.executor = null;
            commonEngine.pictureProcessor = null;
        }
        // Under the engine lock, runnables that were waiting are run through runOnUiThread. Since
        // onPause runs on the UI thread, each one runs at once. The list is then nulled until
        // startEngine makes a new one.
        synchronized (commonEngine.lock) {
            if (commonEngine.pendingRunnables != null) {
                Log.d("ARCommonEngine", "stopEngine : Runnable list size that are waiting to be executed = " + commonEngine.pendingRunnables.size());
                for (Runnable next : commonEngine.pendingRunnables) {
                    BelteTraActivity belteTraActivity2 = (BelteTraActivity) commonEngine.activity;
                    belteTraActivity2.getClass();
                    belteTraActivity2.runOnUiThread(next);
                }
                commonEngine.pendingRunnables.clear();
                commonEngine.pendingRunnables = null;
            }
        }
        CommonEngine commonEngine2 = this.engine;
        Log.i("ARDoodle", "Exit - StopEngine : Start[" + System.currentTimeMillis() + "]");
        // The engine stops receiving orientation updates before the camera is released.
        CameraOrientationManager eventSource = CameraOrientationManager.getInstance(((BelteTraActivity) commonEngine2.activity).getApplicationContext());
        synchronized (eventSource.observers) {
            eventSource.observers.remove(commonEngine2);
        }
        AeAfManager captureHandler = commonEngine2.aeAfManager;
        // The AF trigger state goes back to 1 and a pending reset is dropped before the release,
        // stop-preview and close-camera requests are queued, in that order.
        captureHandler.setAfTriggerState(1);
        captureHandler.pendingReset = false;
        commonEngine2.cameraRequests.submit(RequestType.RELEASE_MEDIA_RECORDER);
        commonEngine2.cameraRequests.submit(RequestType.STOP_PREVIEW);
        commonEngine2.cameraRequests.submit(RequestType.CLOSE_CAMERA, ((CameraSettings) commonEngine2.cameraSettings).cameraId);
        // The queue reference is dropped only once it has terminated. A queue that is still
        // terminating is kept, and the shutdown check in startEngine replaces it on the next
        // start.
        ActionQueue actionQueue2 = commonEngine2.cameraRequests;
        RequestQueue requestQueue2 = (RequestQueue) actionQueue2.queue;
        if (requestQueue2 == null) {
            Log.w("ArRequestQueue", "stop - Queue is not running. Return.");
        } else if (!requestQueue2.isTerminated()) {
            Log.w("ArRequestQueue", "stop - queue is not terminated. cannot stop.");
        } else {
            actionQueue2.queue = null;
        }
        RecordingManagerImpl recordingManagerImpl = commonEngine2.recordingManager;
        MultiBroadcastReceiver restartTask = recordingManagerImpl.restartTask;
        // Undoes the receiver registration made when the recording manager started. Timer interval
        // and the maximum recording time go back to 1000 ms and -1 (no limit) for the next start.
        if (restartTask != null) {
            LocalBroadcastManager.getInstance(((BelteTraActivity) recordingManagerImpl.host).getApplicationContext()).unregisterReceiver(restartTask);
        }
        recordingManagerImpl.stopRecording();
        recordingManagerImpl.restricted = false;
        recordingManagerImpl.timerIntervalMs = 1000;
        recordingManagerImpl.maxRecordingTime = -1;
        WeakTargetHandler recordingHandler = recordingManagerImpl.handler;
        if (recordingHandler != null) {
            recordingHandler.target.clear();
            recordingManagerImpl.handler = null;
        }
        recordingManagerImpl.releaseRecorder();
        app.ar.engine.MakerHolder makerHolder = commonEngine2.makerHolder;
        makerHolder.getClass();
        Log.v("MakerHolder", "stopCallbackHandler E");
        HandlerThread callbackThread = (HandlerThread) makerHolder.callbackThread;
        // Quits and joins the camera callback thread. An interrupt during the join is ignored and
        // the field is still cleared.
        if (callbackThread != null) {
            callbackThread.quitSafely();
            try {
                ((HandlerThread) makerHolder.callbackThread).join();
            } catch (InterruptedException ignored) {
            }
            makerHolder.callbackThread = null;
        }
        Log.v("MakerHolder", "stopCallbackHandler X");
        EngineRef capturePipeline = commonEngine2.thumbnailProcessor;
        if (capturePipeline != null) {
            // Queued thumbnail tasks are discarded rather than run, and their count is logged.
            List discarded = ((ThreadPoolExecutor) capturePipeline.host).shutdownNow();
            if (!discarded.isEmpty()) {
                Log.w("ARCommonEngine", "ThumbnailProcessor.release : " + discarded.size() + " tasks will be discarded.");
            }
            capturePipeline.host = null;
            commonEngine2.thumbnailProcessor = null;
        }
        Log.i("ARDoodle", "Exit - StopEngine : End[" + System.currentTimeMillis() + "]");
        // Mirrors the start broadcast and status sent by startEngine.
        Context applicationContext = getApplicationContext();
        Intent intent = new Intent();
        intent.setAction("com.sec.android.app.camera.ACTION_CAMERA_STOP");
        applicationContext.sendBroadcast(intent);
        SystemUtil.sendSsrmStatus(getApplicationContext(), "Camera_preview", false);
        // Undoes the two foreground registrations made in onResume. A receiver that was never
        // registered only logs a warning.
        CameraBroadcastReceivers registrar = this.receiverRegistrar;
        registrar.getClass();
        Log.v("CameraBroadcastReceiver", "unregisterForegroundLifetimeReceivers");
        try {
            Context registrarHost = (BelteTraActivity) registrar.activity;
            registrarHost.getClass();
            registrarHost.unregisterReceiver((BroadcastReceiver) registrar.foregroundReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("CameraBroadcastReceiver", "mForegroundLifetimeReceiver isn't registered : " + e.getMessage());
        }
        CameraOrientationManager.getInstance(getApplicationContext()).release();
        LastLocationProvider.getInstance(this).release();
        // An EngineRef instance is created here if missing, so the receiver that onResume
        // registered can be unregistered through its host. The singleton is then cleared, and
        // onResume recreates it.
        if (EngineRef.instance == null) {
            EngineRef.instance = new EngineRef((DrawingHost) this);
        }
        EngineRef temperatureManager = EngineRef.instance;
        Object temperatureHost = temperatureManager.host;
        if ((DrawingHost) temperatureHost != null) {
            try {
                ((BelteTraActivity) temperatureHost).getApplicationContext().unregisterReceiver((BroadcastReceiver) temperatureManager.receiver);
            } catch (IllegalArgumentException e) {
                Log.w("CameraTemperatureMgr", "unregisterReceiver : " + e.getMessage());
            }
        }
        // The location and orientation singletons are released above and cleared here under their
        // locks, so the next getInstance builds new ones bound to the current activity.
        synchronized (LastLocationProvider.lock) {
            LastLocationProvider.instance.activity = null;
            LastLocationProvider.instance = null;
        }
        synchronized (CameraOrientationManager.lock) {
            CameraOrientationManager.instance = null;
        }
        EngineRef.instance.host = null;
        EngineRef.instance = null;
        DispatchConsumer.release();
        NetworkUtils telephonyMonitor2 = this.telephonyMonitor;
        if (telephonyMonitor2 != null) {
            ArrayList callbacks = telephonyMonitor2.callbacks;
            if (!callbacks.isEmpty()) {
                List subscriptions = telephonyMonitor2.subscriptions;
                DrawingHost monitorHost = telephonyMonitor2.host;
                // With more than one subscription, callback i belongs to subscription i and is
                // unregistered from that subscription's TelephonyManager. Otherwise callback 0 is
                // unregistered from the default manager. The callback list is then emptied.
                if (subscriptions != null && subscriptions.size() > 1) {
                    for (int i = 0; i < telephonyMonitor2.subscriptions.size(); i++) {
                        CallStateCallback callStateCallback = (CallStateCallback) callbacks.get(i);
                        int subscriptionId = ((SubscriptionInfo) telephonyMonitor2.subscriptions.get(i)).getSubscriptionId();
                        TelephonyManager manager = ((TelephonyManager) ((BelteTraActivity) monitorHost).getApplicationContext().getSystemService("phone")).createForSubscriptionId(subscriptionId);
                        if (manager != null && callStateCallback != null) {
                            manager.unregisterTelephonyCallback(callStateCallback);
                        }
                    }
                } else {
                    CallStateCallback callStateCallback = (CallStateCallback) callbacks.get(0);
                    TelephonyManager telephonyManager = (TelephonyManager) ((BelteTraActivity) monitorHost).getApplicationContext().getSystemService("phone");
                    if (telephonyManager != null && callStateCallback != null) {
                        telephonyManager.unregisterTelephonyCallback(callStateCallback);
                    }
                }
                callbacks.clear();
            }
        }
        // Removes the registrations that onResume adds: the local broadcast listener, the dialog
        // listener and the flex-state listener. Pending handler messages, including the inactivity
        // message, are also dropped.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.cameraBroadcastListener);
        CameraDialogFragment.listeners.remove(this);
        this.flexStateManager.removeListener(this);
        this.uiHandler.removeCallbacksAndMessages(null);
        this.soundManager.abandonAudioFocus();
        // Every DialogType's tag is checked, so any camera dialog still open is dismissed.
        for (DialogType dialogType : DialogType.values()) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogType.ordinal()));
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        }
        setSystemKeysRequested(false);
        // The sub-screen presentation setting is reset only on a real pause, not when the gallery
        // is being opened or pendingStop is set.
        if (FeatureFlags.SUPPORT_SUB_SCREEN && !this.galleryLaunching && !this.pendingStop) {
            this.cameraSettings.setSubScreenPresentationSetting(0);
        }
        findViewById(R.id.camera_preview).setKeepScreenOn(false);
        // Resets the per-session flags: preview transitions, error reporting, postCreated and
        // lastRotation. After this, onResume takes the restart path and updateRotation relays out
        // the preview.
        this.transitionFlags.startPreviewCompletedHandled = false;
        this.transitionFlags.startPreviewRequestedHandled = false;
        this.cameraErrorNotifier.notified = false;
        this.postCreated = false;
        this.lastRotation = -1;
        Log.i("ARDoodle", "Exit - onPause : End[" + System.currentTimeMillis() + "]");
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        Log.v("BelteTraActivity", "onPostCreate");
        // onResume reads this to tell that it directly follows onCreate, which has already started
        // the engine.
        this.postCreated = true;
    }

    @Override
    public final void onResume() {
        // Rebuilds everything onPause released: the settings instance, the background thread, the
        // engine restart when needed, receivers, listeners, the sound executor, the temperature
        // receiver, keep-screen-on and the inactivity timer.
        super.onResume();
        if (isInMultiWindowMode()) {
            Toast.makeText(this, getResources().getString(R.string.not_support_multiwindow, getResources().getString(R.string.app_name)), 1).show();
            finish();
        }
        TraceWrapper.traceBegin("onResume");
        Log.i("VerificationLog", "onResume");
        long currentTimeMillis = System.currentTimeMillis();
        Log.i("ARDoodle", "Launch - onResume : Start[" + currentTimeMillis + "]");
        this.wasFlexibleDisplay = SystemUtil.isSpecialDisplayType(this);
        this.resumed = true;
        this.galleryLaunching = false;
        this.pendingStop = false;
        CameraSettings cameraSettings2 = this.cameraSettings;
        cameraSettings2.getClass();
        // Restores the static instance that onDestroy clears.
        CameraSettings.instance = cameraSettings2;
        startBackgroundHandler();
        handleLaunchIntent();
        // Resume after a pause: the facing is recomputed from the stored camera id, and the id is
        // re-derived from that facing, so the two agree before startEngine. A true result
        // reconnects the preview with setPreviewRunning(false).
        if (!this.postCreated) {
            Log.d("BelteTraActivity", "onResume - Not launched from onCreate");
            CameraSettings cameraSettings3 = this.cameraSettings;
            // Facing is 0 when the stored id is the back camera and 1 otherwise. The second
            // argument is true only when this differs from the stored facing.
            int i2 = cameraSettings3.cameraId == ((CommonEngine) cameraSettings3.cameraHolder).getCameraInfo().backCameraId ? 0 : 1;
            cameraSettings3.setCameraFacing(i2, i2 != cameraSettings3.cameraFacing);
            int i3 = this.cameraSettings.cameraFacing == 1 ? this.engine.getCameraInfo().frontCameraId : this.engine.getCameraInfo().backCameraId;
            CameraSettings cameraSettings4 = this.cameraSettings;
            if (cameraSettings4.cameraId != i3) {
                cameraSettings4.setCameraId(i3);
            }
            if (startEngine(this.cameraSettings.cameraFacing)) {
                setPreviewRunning(false);
            }
        }
        if (!FeatureFlags.HIDE_LEGAL_NOTICE && !getSharedPreferences("pref_popup_guide", 0).getBoolean("Do_not_show_checkbox", false)) {
            // The notice is shown on every third launch
            int prefInt = getSharedPreferences("pref_popup_guide", 0).getInt("launch_count", -1) + 1;
            if (prefInt == 3) {
                SharedPreferences.Editor editor = getSharedPreferences("pref_popup_guide", 0).edit();
                editor.putInt("launch_count", 0);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = getSharedPreferences("pref_popup_guide", 0).edit();
                editor.putInt("launch_count", prefInt);
                editor.apply();
            }
            if (prefInt % 3 == 0) {
                Dialog dialog = NoticeDialogHolder.dialog;
                // The dialog is held in a static field, so a resume while it is still showing does
                // not open a second one.
                if (dialog == null || !dialog.isShowing()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    View inflate = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.notice_popup_checkbox, null);
                    CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.do_not_show_again_checkbox);
                    TextView textView = (TextView) inflate.findViewById(R.id.message);
                    TextView textView2 = (TextView) inflate.findViewById(R.id.notice_in_settings);
                    alertDialogBuilder.setTitle(getString(R.string.legal_notice_of_changes_to_ar_doodle));
                    textView.setText(R.string.legal_we_would_like_to_inform_you_that_there_will_be_some_changes_to_the_ar_zone_msg);
                    textView2.setText(R.string.legal_this_notice_can_also_be_found_in_ar_doodle_settings_about_ar_doodle_service_notifications);
                    alertDialogBuilder.setView(inflate);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new NoticeCheckListener(checkBox, this));
                    NoticeDialogHolder.dialog = alertDialogBuilder.create();
                    NoticeDialogHolder.dialog.show();
                }
            }
        }
        // Logs "001" for facing 0 and "002" for any other facing, with the current flex count as
        // the value.
        String str = "001";
        if (this.cameraSettings.cameraFacing != 0) {
            str = "002";
        }
        ViewAlphaUtils.logEventWithValue(str, String.valueOf(this.flexStateManager.getCount()));
        // With the location tag on but the network provider off, the guide dialog is shown at most
        // twice over the app's life, using a stored counter. It is skipped for special sales
        // codes, shop demo mode, and FeatureFlags.isChina without isPlayServicesEnabled. Otherwise
        // a custom toast is shown instead.
        if (this.cameraSettings.getLocationTag() != 0) {
            LastLocationProvider tracker = LastLocationProvider.getInstance(this);
            tracker.ensureProvider();
            if (!tracker.locationManager.isProviderEnabled("network")) {
                Context applicationContext = getApplicationContext();
                CopyOnWriteArrayList dialogListeners = CameraDialogFragment.listeners;
                boolean canShowDialog;
                if (!SystemUtil.isSpecialSalesCode() && Settings.Secure.getInt(applicationContext.getContentResolver(), "shopdemo", 0) != 1) {
                    if (FeatureFlags.isChina && !SystemUtil.isPlayServicesEnabled(applicationContext)) {
                        Log.v("CameraDialog", "Google Play services is disabled, return");
                        canShowDialog = false;
                    } else {
                        int displayCount = CommonUtils.getPrefInt(0, applicationContext, "location_tag_popup_display_count_key");
                        if (displayCount < 2) {
                            CommonUtils.putPrefInt(displayCount + 1, applicationContext, "location_tag_popup_display_count_key");
                            canShowDialog = true;
                        } else {
                            canShowDialog = false;
                        }
                    }
                } else {
                    canShowDialog = false;
                }
                if (canShowDialog) {
                    showCameraDialog(DialogType.LOCATION_TAG_GUIDE_LAUNCH_CAMERA, null, null);
                } else {
                    LastLocationProvider tracker2 = LastLocationProvider.getInstance(this);
                    Activity activity = (BelteTraActivity) tracker2.activity;
                    activity.getClass();
                    View inflate2 = activity.getLayoutInflater().inflate(R.layout.location_tag_toast, null);
                    TextView textView3 = (TextView) inflate2.findViewById(R.id.text);
                    tracker2.ensureProvider();
                    // The toast asks for better accuracy when GPS is on, and otherwise gives the
                    // plain location message.
                    int i4 = tracker2.locationManager.isProviderEnabled("gps") ? R.string.location_tag_toast_message_need_improve_location_accuracy : R.string.location_tag_toast_message;
                    Toast toast = new Toast(Objects.requireNonNull((BelteTraActivity) tracker2.activity));
                    toast.setDuration(1);
                    textView3.setText(i4);
                    toast.setView(inflate2);
                    toast.show();
                }
            } else {
                // The network provider is on, so the tag is refreshed from the provider instead of
                // prompting.
                LastLocationProvider.getInstance(this).refreshLocationTag();
            }
        }
        StorageUtil.refreshStorageStatus();
        // Status 0 throws. Any status other than 1 shows the storage dialog. Status 1 dismisses
        // whatever dialog has tag "2", if any.
        int i5 = StorageUtil.storageStatus;
        if (i5 == 0) {
            throw new IllegalStateException("Invalid storage status");
        } else if (i5 != 1) {
            showCameraDialog(DialogType.STORAGE_STATUS, null, null);
        } else {
            DialogFragment storageDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(2));
            if (storageDialog != null) {
                storageDialog.dismiss();
            }
        }
        // Stores 1 when a call is active, and 0 otherwise.
        this.cameraSettings.setCallStatus(NetworkUtils.isInCall(this) ? 1 : 0);
        CameraBroadcastReceivers registrar = this.receiverRegistrar;
        registrar.getClass();
        Log.v("CameraBroadcastReceiver", "registerForegroundLifetimeReceiver");
        // The foreground receiver gets two registrations: one for the listed system actions, and
        // one for MEDIA_SCANNER_FINISHED, which needs its own filter because of the "file" data
        // scheme. onPause unregisters the receiver once.
        IntentFilter foregroundFilter = new IntentFilter();
        foregroundFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        foregroundFilter.addAction("POWER_OFF_ANIMATION_START");
        foregroundFilter.addAction("android.intent.action.HEADSET_PLUG");
        if (SystemUtil.isSecLocationAvailable(((BelteTraActivity) registrar.activity).getApplicationContext())) {
            foregroundFilter.addAction("android.location.MODE_CHANGED");
        }
        foregroundFilter.addAction("com.samsung.telecom.IncomingCallAnsweredDuringRecord");
        foregroundFilter.addAction("android.samsung.media.action.AUDIO_MODE");
        foregroundFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        Context registrarHost = (BelteTraActivity) registrar.activity;
        registrarHost.getClass();
        registrarHost.registerReceiver((BroadcastReceiver) registrar.foregroundReceiver, foregroundFilter, 2);
        IntentFilter scannerFilter = new IntentFilter();
        scannerFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        scannerFilter.addDataScheme("file");
        Context registrarHost2 = (BelteTraActivity) registrar.activity;
        registrarHost2.getClass();
        registrarHost2.registerReceiver((BroadcastReceiver) registrar.foregroundReceiver, scannerFilter, 2);
        Log.d("CameraBroadcastReceiver", "registerReceivers done");
        // Local broadcasts for this activity's listener; onPause unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("camera.action.HEADSET_PLUG");
        intentFilter.addAction("camera.action.CAMERA_DISABLED");
        intentFilter.addAction("camera.action.CAMERA_AR_DISABLED");
        intentFilter.addAction("camera.action.CAMERA_AR_WARNING");
        intentFilter.addAction("camera.action.CONFIGURATION_CHANGED");
        intentFilter.addAction("camera.action.UPDATE_CHECK_COMPLETED");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.cameraBroadcastListener, intentFilter);
        CameraDialogFragment.listeners.add(this);
        this.flexStateManager.addListener(this);
        setSystemKeysRequested(false);
        SoundManager soundManager2 = this.soundManager;
        soundManager2.getClass();
        // A new single-thread executor on each resume; any previous one is shut down first.
        // The two checks run in submission order.
        if (soundManager2.executor != null) {
            soundManager2.executor.shutdown();
        }
        soundManager2.executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
        soundManager2.executor.execute(new ShutterSoundCheckTask(soundManager2, 1));
        soundManager2.executor.execute(new ShutterSoundCheckTask(soundManager2, 0));
        // Created if missing. Its receiver is registered for the SIOP level action on the
        // application context and unregistered in onPause.
        if (EngineRef.instance == null) {
            EngineRef.instance = new EngineRef((DrawingHost) this);
        }
        EngineRef engineRef2 = EngineRef.instance;
        engineRef2.getClass();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.samsung.intent.action.SIOP_LEVEL_CHANGED");
        ((BelteTraActivity) engineRef2.host).getApplicationContext().registerReceiver((BroadcastReceiver) engineRef2.receiver, intentFilter2, 2);
        // Keeps the screen on while the preview is visible; onPause clears it.
        findViewById(R.id.camera_preview).setKeepScreenOn(true);
        this.backgroundHandler.post(new BelteTraTask(this, 1));
        startInactivityTimer();
        long currentTimeMillis2 = System.currentTimeMillis();
        Log.i("ARDoodle", "Launch - onResume : End[" + currentTimeMillis2 + "] [" + (currentTimeMillis2 - currentTimeMillis) + "]");
        TraceWrapper.traceEnd();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.v("BelteTraActivity", "onStart");
        // Lays the window out edge to edge and routes insets to onApplyWindowInsets. It also turns
        // off forced navigation-bar contrast, sets rotation animation mode 3 and removes the
        // window background, and excludes the activity from recents screenshots.
        Window window = getWindow();
        window.setDecorFitsSystemWindows(false);
        window.getDecorView().setOnApplyWindowInsetsListener(this);
        window.setNavigationBarContrastEnforced(false);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.rotationAnimation = 3;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(null);
        setRecentsScreenshotEnabled(false);
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.i("ARDoodle", "Exit - onStop : Start[" + System.currentTimeMillis() + "]");
        stopInactivityTimer();
        SoundManager soundManager2 = this.soundManager;
        soundManager2.getClass();
        Log.d("SoundManager", "release");
        // Sound release: the executor is shut down, and awaitTermination is retried in 1 s steps
        // until it reports done. An interrupt only logs, and the loop continues.
        if (soundManager2.executor == null) {
            Log.w("SoundManager", "release - mThreadPool is null");
        } else {
            soundManager2.executor.shutdown();
            boolean z = false;
            while (!z) {
                try {
                    z = soundManager2.executor.awaitTermination(1, TimeUnit.SECONDS);
                } catch (InterruptedException unused) {
                    Log.e("SoundManager", "awaitTermination of sound manager thread pool interrupted.");
                }
            }
            // Holds the release until 600 ms have passed since the last sound. For example, 250 ms
            // since the last play sleeps 350 ms. A negative elapsed time, from a clock change, or
            // 600 ms or more skips the wait.
            long currentTimeMillis = System.currentTimeMillis() - soundManager2.lastPlayTime;
            long j = 0;
            if (currentTimeMillis < 600 && currentTimeMillis >= 0) {
                j = 600 - currentTimeMillis;
            }
            if (j != 0) {
                Log.d("SoundManager", "release : need to wait(" + j + ")");
                try {
                    Thread.sleep(j);
                } catch (InterruptedException unused2) {
                    Log.e("SoundManager", "release : InterruptedException.");
                }
            }
            Log.d("SoundManager", "release : terminated.");
            if (soundManager2.mediaPool != null) {
                soundManager2.mediaPool.release();
                soundManager2.mediaPool = null;
            }
            // Releasing the effect pool also zeroes each PenEffect's loaded flag, so effects are
            // loaded again on next use.
            if (soundManager2.effectPool != null) {
                soundManager2.effectPool.release();
                soundManager2.effectPool = null;
                for (int i = 0; i < PenEffect.values().length; i++) {
                    soundManager2.loadedFlags[i] = 0;
                }
            }
            soundManager2.abandonAudioFocus();
        }
        CommonEngine commonEngine = this.engine;
        commonEngine.getClass();
        Log.v("ARCommonEngine", "shutdownEngine");
        // Hides the preview surface; startEngine makes it visible again.
        commonEngine.previewSurface.surfaceView.setVisibility(4);
        // The "0906" event records the facing only on a stop that is neither a gallery launch nor
        // a pending stop.
        if (!this.pendingStop && !this.galleryLaunching) {
            ViewAlphaUtils.logEventWithValue("0906", String.valueOf(this.cameraSettings.cameraFacing));
        }
        Log.i("ARDoodle", "Exit - onStop : End[" + System.currentTimeMillis() + "]");
    }

    @Override
    public final void onTrimMemory(int i) {
        Log.w("BelteTraActivity", "onTrimMemory : " + i);
        super.onTrimMemory(i);
    }

    @Override
    public final void onUserInteraction() {
        // Every touch or key restarts the two-minute inactivity countdown.
        startInactivityTimer();
        super.onUserInteraction();
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        Log.v("BelteTraActivity", "onWindowFocusChanged : " + z);
        super.onWindowFocusChanged(z);
    }

    public final int getDisplayRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    public final PreviewLayoutManager getPreviewLayoutManager() {
        return this.previewLayoutManager;
    }

    /**
     * Runs only when the display rotation changed since the last call. The preview rect is
     * recalculated and applied at once, one layout pass is reposted, and the AR processor gets the
     * rotation, or 0 when rotation is unsupported, before its surface size is updated.
     */
    public final void updateRotation() {
        int displayRotation = getDisplayRotation();
        if (this.lastRotation != displayRotation) {
            PreviewLayoutManager previewLayoutManager2 = this.previewLayoutManager;
            int i = this.cameraSettings.getPreviewRatio();
            ValueAnimator valueAnimator = (ValueAnimator) previewLayoutManager2.animator;
            if (valueAnimator != null && valueAnimator.isRunning()) {
                ((ValueAnimator) previewLayoutManager2.animator).pause();
            }
            previewLayoutManager2.applyPreviewRect(previewLayoutManager2.calculatePreviewRect(i));
            BelteTraActivity host = (BelteTraActivity) previewLayoutManager2.host;
            Handler handler = host.uiHandler;
            Runnable layoutRunnable = (Runnable) previewLayoutManager2.layoutRunnable;
            handler.removeCallbacks(layoutRunnable);
            host.uiHandler.post(layoutRunnable);
            this.lastRotation = displayRotation;
            ArProcessorImpl arProcessor = this.engine.arProcessor;
            arProcessor.displayRotation = !SystemUtil.isRotationSupported(((BelteTraActivity) arProcessor.host.activity).getApplicationContext()) ? 0 : displayRotation;
            arProcessor.updateSurfaceSize();
        }
    }

    /**
     * A facing passed in the intent by a flexible-display recreate wins, and the extra is removed
     * so later calls fall back to the saved facing. The same happens for pen sound mute. Back
     * facing (0) becomes front (1) when FRONT_CAMERA_FALLBACK is on and isDexEnabled is true.
     */
    public final int resolveFacing() {
        int i = -1;
        if (FeatureFlags.SUPPORT_FLEXIBLE_DISPLAY) {
            int intExtra = getIntent().getIntExtra(SettingKey.PEN_SOUND_MUTE.name(), -1);
            if (intExtra != -1) {
                this.cameraSettings.setPenSoundMute(intExtra);
                getIntent().removeExtra("PEN_SOUND_MUTE");
            }
            i = getIntent().getIntExtra(SettingKey.CAMERA_FACING.name(), -1);
            if (i != -1) {
                getIntent().removeExtra("CAMERA_FACING");
            }
        }
        if (i == -1) {
            i = this.cameraSettings.cameraFacing;
        }
        if (FeatureFlags.FRONT_CAMERA_FALLBACK && i == 0 && SystemUtil.isDexEnabled(getApplicationContext())) {
            i = 1;
            this.forcedFrontCamera = true;
        }
        return i;
    }

    public final void handleLaunchIntent() {
        // Runs in onCreate and in a resume after a pause, but not in the resume right after
        // onCreate, since postCreated is only true then. Desk mode finishes with a toast. A
        // boolean launch extra asks the keyguard to dismiss.
        if (!this.postCreated) {
            if (SystemUtil.isDesktopModeOn(this)) {
                Log.v("BelteTraActivity", "Desk mode enabled");
                Toast.makeText(this, getString(FeatureFlags.isTablet ? R.string.dex_not_supported_tablet : R.string.dex_not_supported, getString(R.string.app_name)), 0).show();
                finish();
            } else if (getIntent().getBooleanExtra("from-bixby", false)) {
                KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService("keyguard");
                if (keyguardManager != null) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            }
        }
    }

    /**
     * true connects the preview with connectMaker(false) after a fresh start; false reconnects it
     * after a resume.
     */
    public final void setPreviewRunning(boolean z) {
        if (z) {
            this.engine.connectMaker(false);
        } else {
            this.engine.reconnectMaker();
        }
    }

    public final boolean checkArCoreAvailable() {
        // Only SUPPORTED_INSTALLED is cached, so "not installed", "too old" and transient results
        // query again on the next call. Known unsupported and unknown results are logged as errors
        // with their transient flag.
        if (!this.arCoreChecked) {
            Context applicationContext = getApplicationContext();
            ArCoreApk instance = ArCoreApk.getInstance();
            ArCoreApk.Availability checkAvailability = instance.checkAvailability(applicationContext);
            switch (checkAvailability) {
                case SUPPORTED_INSTALLED:
                case SUPPORTED_NOT_INSTALLED:
                case SUPPORTED_APK_TOO_OLD:
                    Log.i("ARCoreChecker", "ArCoreApk checkAvailability : " + checkAvailability);
                    break;
                case UNKNOWN_ERROR:
                case UNKNOWN_CHECKING:
                case UNKNOWN_TIMED_OUT:
                case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                    Log.e("ARCoreChecker", "ArCoreApk checkAvailability : " + checkAvailability + " isTransient : " + checkAvailability.isTransient());
                    break;
                default:
                    break;
            }
            this.arCoreChecked = checkAvailability == ArCoreApk.Availability.SUPPORTED_INSTALLED;
        }
        return this.arCoreChecked;
    }

    public final boolean isDialogShowing(DialogType dialogType) {
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogType.ordinal()));
        // A dialog counts as showing only when its fragment exists, is added, is neither hidden
        // nor being removed, and has a Dialog that is currently showing.
        return dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.isAdded() && !dialogFragment.isHidden() && !dialogFragment.isRemoving() && dialogFragment.getDialog().isShowing();
    }
}
