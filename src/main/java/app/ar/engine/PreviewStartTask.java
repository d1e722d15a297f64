/*
 * Runs, on the UI thread, the work that follows a start-preview event, chosen by callbackType.
 * Type 0 is posted by PreviewRequestListener once the request is applied and handles completion;
 * any other value handles the request side. Completion resumes the ARCore session, runs a
 * lazy-loading pass on the activity once per CameraGenericEventHandler, refreshes the bottom-panel
 * thumbnail and notifies every EngineListener registered on the handler. The request side, also
 * once per event handler, posts a background task and sends broadcasts. Both sides reach the
 * activity through the event handler's activity field.
 */
package app.ar.engine;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import app.logging.EventLogger;
import app.beltetra.ActionConsumer;
import app.beltetra.BelteTraTask;
import app.stats.EventCounter;
import app.camera.sensors.CameraOrientationManager;
import app.ar.drawing.EngineListener;
import app.ar.drawing.RecordingObserver;
import app.ar.drawing.SettingKey;
import app.camera.util.SystemUtil;
import ui.layout.SharedExecutorTask;
import app.logging.LogHelper;
import androidx.preference.PreferenceManager;
import app.presenter.BottomPanelPresenter;
import app.settinglog.SettingLogManager;
import app.settinglog.status.SettingRegisterTask;
import app.settinglog.status.SettingStatusLogger;
import app.support.CommonUtils;
import camera.feature.FeatureFlags;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PreviewStartTask implements Runnable {
    public final int callbackType;
    public final PreviewRequestListener handler;

    public PreviewStartTask(PreviewRequestListener previewRequestListener, int callbackType) {
        this.callbackType = callbackType;
        this.handler = previewRequestListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.callbackType) {
            case 0:
                CommonEngine commonEngine = this.handler.requestManager;
                // The session resumes only when ARCore is enabled and a session exists; a
                // CameraNotAvailableException is logged and the rest of the completion still runs.
                if (commonEngine.arProcessor.isArCoreEnabled()) {
                    try {
                        if (commonEngine.arSession != null) {
                            Log.d("RequestEventManager", "ARCore session resume");
                            commonEngine.arSession.resume();
                        }
                    } catch (CameraNotAvailableException e) {
                        Log.e("RequestEventManager", "ARCore session resume exception : " + e.getMessage());
                    }
                }
                CameraGenericEventHandler previewEventHandler = commonEngine.eventHandler;
                if (previewEventHandler != null) {
                    Log.v("CameraGenericEventHandler", "onStartPreviewCompleted");
                    // startPreviewCompletedHandled is set before any work, so lazy loading runs at
                    // most once per event handler. It is also set when the activity is not resumed,
                    // and then lazy loading is skipped for good.
                    if (!previewEventHandler.startPreviewCompletedHandled) {
                        previewEventHandler.startPreviewCompletedHandled = true;
                        BelteTraActivity belteTraActivity = (BelteTraActivity) ((RecordingObserver) previewEventHandler.activity);
                        // getClass() on a null reference throws NullPointerException, so a missing
                        // activity fails here rather than further down.
                        belteTraActivity.getClass();
                        Log.i("VerificationLog", "Executed");
                        // Start time for the lazy-loading duration that is logged at the end.
                        long currentTimeMillis = System.currentTimeMillis();
                        Log.i("ARDoodle", "Launch - LazyLoading : Start[" + currentTimeMillis + "]");
                        if (belteTraActivity.resumed) {
                            if (FeatureFlags.isFoldable2) {
                                // On foldable2 devices the consumer runs only when
                                // captureViewRepository is non-null.
                                Optional.ofNullable(belteTraActivity.captureViewRepository).ifPresent(new ActionConsumer(0));
                            }
                            CameraOrientationManager.getInstance(belteTraActivity.getApplicationContext()).enable(belteTraActivity.getDisplayRotation());
                            // Handler posts run in the order they are queued, so task 3 runs ahead
                            // of task 2 on the background handler.
                            belteTraActivity.backgroundHandler.post(new BelteTraTask(belteTraActivity, 3));
                            belteTraActivity.backgroundHandler.post(new BelteTraTask(belteTraActivity, 2));
                            // The camera-facing event is logged only once the activity reports
                            // postCreated.
                            if (belteTraActivity.postCreated) {
                                EventLogger.logEventWithDetail("0905", String.valueOf(belteTraActivity.cameraSettings.cameraFacing));
                            }
                            BelteTraActivity settingActivity = (BelteTraActivity) belteTraActivity.displayMonitor.activity;
                            String valueOf = String.valueOf(settingActivity.cameraSettings.getShortcutValue());
                            // The shortcut value is stored as a string on every pass, before the
                            // one-time registration check.
                            CommonUtils.putPrefString(settingActivity.getApplicationContext(), SettingKey.APP_SHORTCUT.key, valueOf);
                            // The registration block runs only until the flag below is set; later
                            // passes skip it.
                            if (!CommonUtils.getPrefBoolean(settingActivity.getApplicationContext(), "pref_register_setting_status_logging", false)) {
                                SettingKey[] settingKeys = EventCounter.settingKeys;
                                for (SettingKey settingKey : settingKeys) {
                                    String key = settingKey.key;
                                    if (key != null) {
                                        Context applicationContext2 = settingActivity.getApplicationContext();
                                        // Only keys missing from the default preferences are
                                        // seeded with the current setting value, so values already
                                        // stored are kept.
                                        if (!PreferenceManager.getDefaultSharedPreferences(applicationContext2).contains(key)) {
                                            Context applicationContext3 = settingActivity.getApplicationContext();
                                            CommonUtils.putPrefInt(settingActivity.cameraSettings.getSettingValue(settingKey), applicationContext3, key);
                                        }
                                    }
                                }
                                // The flag is set before the keys are collected and submitted, so
                                // a failure in the submission does not make the block run again on
                                // a later pass.
                                CommonUtils.putPrefBoolean(settingActivity.getApplicationContext(), "pref_register_setting_status_logging", true);
                                // packageName + "_preferences" is the file name Android uses for
                                // the default SharedPreferences, so all keys are grouped under
                                // that file.
                                String str = settingActivity.getApplicationContext().getPackageName() + "_preferences";
                                SettingKeyCollector keyCollector = new SettingKeyCollector();
                                for (SettingKey settingKey2 : settingKeys) {
                                    String key2 = settingKey2.key;
                                    if (key2 != null) {
                                        keyCollector.add(str, key2);
                                    }
                                }
                                // APP_SHORTCUT is added to the collected keys as well, since its
                                // value was stored above.
                                keyCollector.add(str, SettingKey.APP_SHORTCUT.key);
                                Map map = keyCollector.keysByPrefsFile;
                                LogHelper.debug(map.toString());
                                SettingLogManager logManager = SettingLogManager.getInstance();
                                logManager.getClass();
                                // A null logger makes statusLogger.getClass() throw
                                // NullPointerException, which is caught and logged so the lazy
                                // loading carries on.
                                try {
                                    SettingStatusLogger statusLogger = (SettingStatusLogger) logManager.logger;
                                    statusLogger.getClass();
                                    // The collected map is handed to the shared executor as a
                                    // register task of type 1 rather than processed inline.
                                    SharedExecutorTask.getInstance().execute(new SettingRegisterTask(statusLogger, map, 1));
                                } catch (NullPointerException e) {
                                    LogHelper.error(logManager.getClass(), e);
                                }
                            }
                            // The toast needs all three conditions to hold; clearing
                            // forcedFrontCamera keeps it from showing again on a later pass.
                            if (FeatureFlags.isUnderDisplayCamera && belteTraActivity.forcedFrontCamera && SystemUtil.isLidClosed(belteTraActivity.getApplicationContext())) {
                                Toast.makeText(belteTraActivity, belteTraActivity.getString(R.string.udc_limitation_msg, belteTraActivity.getApplicationContext().getString(com.arcsoft.libarccommon.R.string.app_name)), 0).show();
                                belteTraActivity.forcedFrontCamera = false;
                            }
                            long currentTimeMillis2 = System.currentTimeMillis();
                            // The bracketed value is the elapsed time in milliseconds: a start at
                            // 1000 and an end at 1250 logs [250].
                            Log.i("ARDoodle", "Launch - LazyLoading : End[" + currentTimeMillis2 + "] [" + (currentTimeMillis2 - currentTimeMillis) + "]");
                        }
                    }
                }
                // The thumbnail refresh and listener notification happen on every completion, even
                // when lazy loading was already handled or skipped.
                BottomPanelPresenter bottomPanelPresenter = commonEngine.bottomPanelPresenter;
                if (bottomPanelPresenter != null) {
                    bottomPanelPresenter.updateThumbnail();
                }
                // The list is a CopyOnWriteArrayList, so the loop walks a snapshot and listeners
                // added during it are not called this time.
                for (EngineListener listener : (CopyOnWriteArrayList<EngineListener>) this.handler.listeners) {
                    listener.onStartPreviewCompleted();
                }
                return;
            // Any callbackType other than 0 runs the request-side path.
            default:
                CameraGenericEventHandler requestedEventHandler = this.handler.requestManager.eventHandler;
                if (requestedEventHandler != null) {
                    Log.v("CameraGenericEventHandler", "onStartPreviewRequested");
                    // startPreviewRequestedHandled gives the same run-once behavior, for the request side.
                    if (!requestedEventHandler.startPreviewRequestedHandled) {
                        requestedEventHandler.startPreviewRequestedHandled = true;
                        RecordingObserver recordingObserver = (RecordingObserver) requestedEventHandler.activity;
                        BelteTraActivity belteTraActivity3 = (BelteTraActivity) recordingObserver;
                        // Nothing is posted or broadcast when the activity is not resumed, even
                        // though the handled flag is already set.
                        if (belteTraActivity3.resumed) {
                            belteTraActivity3.backgroundHandler.post(new BelteTraTask(belteTraActivity3, 1));
                            SystemUtil.sendStopAppInApp(belteTraActivity3.getApplicationContext());
                            Context applicationContext5 = belteTraActivity3.getApplicationContext();
                            // The first broadcast carries no permission; the second is delivered
                            // only to receivers holding the package's Controller permission.
                            applicationContext5.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec_save"));
                            String packageName = "com.sec.android.app.voicenote";
                            applicationContext5.sendBroadcast(new Intent(packageName + ".rec_save"), packageName + ".Controller");
                        }
                    }
                }
                return;
        }
    }
}
