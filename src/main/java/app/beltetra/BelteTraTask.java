/*
 * Runs one of several activity-side jobs chosen by an integer task id, so one Runnable type can be
 * posted to handlers, executors or the UI thread. Id 0 initializes StartupHelper, ids 1 and 5
 * refresh the latest-media tracker, id 2 checks for updates and compares version codes, id 3
 * registers telephony callbacks, and id 4 forwards work to the bottom panel presenter. Any other
 * id acts on the capture view repository, and id 5 can post such a task itself with id 6. Each
 * branch reads and writes the activity's fields directly, such as latestMedia and
 * telephonyMonitor.
 */
package app.beltetra;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.sec.android.app.TraceWrapper;

import app.ar.drawing.DialogType;
import app.camera.util.AppsStubUtil;
import app.format.FormatUtils;
import app.presenter.BasePresenter;
import contract.BottomPanelComponent;
import app.presenter.BottomPanelPresenter;
import app.presenter.impl.PresenterTask;
import app.support.CommonUtils;
import app.update.AppUpdateChecker;
import app.update.CallStateCallback;
import app.update.StartupHelper;
import app.update.NetworkUtils;
import camera.feature.FeatureFlags;

import java.util.List;
import java.util.Optional;

public final class BelteTraTask implements Runnable {
    public final BelteTraActivity activity;

    /**
     * Selects the branch of run(); ids 0 through 5 have their own cases and every other value
     * falls to the default branch.
     */
    public final int taskId;

    public BelteTraTask(BelteTraActivity belteTraActivity, int i) {
        this.taskId = i;
        this.activity = belteTraActivity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                BelteTraActivity belteTraActivity = this.activity;
                int i = BelteTraActivity.DEFAULT_VALUE;
                StartupHelper.init(belteTraActivity.getApplicationContext());
                return;
            case 1:
                BelteTraActivity belteTraActivity2 = this.activity;
                int i2 = BelteTraActivity.DEFAULT_VALUE;
                belteTraActivity2.getClass();
                // The start time is kept so the End log line can report the elapsed milliseconds
                // of the reset.
                long currentTimeMillis = System.currentTimeMillis();
                TraceWrapper.traceBegin("UpdateLatestMedia");
                Log.i("ARDoodle", "Update - UpdateLatestMedia : Start[" + currentTimeMillis + "]");
                // The tracker is created on first use and reused afterwards; reset() runs on every
                // call, whether the tracker was just created or not.
                if (belteTraActivity2.latestMedia == null) {
                    belteTraActivity2.latestMedia = new LatestMediaTracker(belteTraActivity2.getApplicationContext().getContentResolver());
                }
                belteTraActivity2.latestMedia.reset();
                Log.i("ARDoodle", "Update - UpdateLatestMedia : End[" + System.currentTimeMillis() + "] [" + (System.currentTimeMillis() - currentTimeMillis) + "]");
                TraceWrapper.traceEnd();
                return;
            case 2:
                BelteTraActivity belteTraActivity3 = this.activity;
                int i3 = BelteTraActivity.DEFAULT_VALUE;
                // Holds the activity's monitor, so this block never overlaps other code
                // synchronized on the same activity; the update request goes out only when
                // shouldCheck allows it.
                synchronized (belteTraActivity3) {
                    Log.v("BelteTraActivity", "startUpdateCheck");
                    AppUpdateChecker updateChecker = AppUpdateChecker.getInstance(belteTraActivity3.getApplicationContext());
                    Context applicationContext = belteTraActivity3.getApplicationContext();
                    updateChecker.getClass();
                    if (AppUpdateChecker.shouldCheck(applicationContext)) {
                        AppUpdateChecker.getInstance(belteTraActivity3.getApplicationContext()).checkForUpdate();
                    }
                }
                // The version code arrives as a String, so a non-numeric value throws
                // NumberFormatException here. It is compared with the value read for
                // pref_last_app_version_from_stub: equal values turn the update badge off, a newer
                // result from FormatUtils.isNewerVersion opens the update-required dialog, and any
                // other outcome does nothing.
                int parseInt = Integer.parseInt(AppsStubUtil.getVersionCode(belteTraActivity3, belteTraActivity3.getPackageName()));
                int i4 = CommonUtils.getPrefInt(parseInt, belteTraActivity3, "pref_last_app_version_from_stub");
                if (parseInt == i4) {
                    CommonUtils.putPrefBoolean(belteTraActivity3.getApplicationContext(), "pref_update_badge_enabled", false);
                    return;
                } else if (FormatUtils.isNewerVersion(parseInt, i4)) {
                    belteTraActivity3.showCameraDialog(DialogType.APP_UPDATE_REQUIRED_DLG, null, null);
                    return;
                } else {
                    return;
                }
            case 3:
                BelteTraActivity belteTraActivity4 = this.activity;
                if (belteTraActivity4.telephonyMonitor == null) {
                    belteTraActivity4.telephonyMonitor = new NetworkUtils(belteTraActivity4);
                }
                NetworkUtils monitor = belteTraActivity4.telephonyMonitor;
                BelteTraActivity owner = (BelteTraActivity) monitor.host;
                // Acts only while the activity is resumed; otherwise the task returns without
                // touching the subscriptions list.
                if (owner.resumed) {
                    List<SubscriptionInfo> activeSubscriptionInfoList = ((SubscriptionManager) owner.getApplicationContext().getSystemService("telephony_subscription_service")).getActiveSubscriptionInfoList();
                    monitor.subscriptions = activeSubscriptionInfoList;
                    // With no list or at most one active subscription, a single CallStateCallback
                    // is registered on the main executor and kept in callbacks, even when the
                    // TelephonyManager is null and nothing was registered. With two or more
                    // subscriptions, each one goes to ArgConsumer with kind 1 instead.
                    if (activeSubscriptionInfoList == null || activeSubscriptionInfoList.size() <= 1) {
                        CallStateCallback callback = new CallStateCallback(monitor);
                        TelephonyManager systemService = (TelephonyManager) owner.getApplicationContext().getSystemService("phone");
                        if (systemService != null) {
                            systemService.registerTelephonyCallback(owner.getApplicationContext().getMainExecutor(), callback);
                        }
                        monitor.callbacks.add(callback);
                        return;
                    }
                    monitor.subscriptions.forEach(new ArgConsumer(1, monitor));
                    return;
                }
                return;
            case 4:
                BelteTraActivity belteTraActivity5 = this.activity;
                // A missing BottomPanelComponent presenter on the main fragment throws
                // IllegalArgumentException rather than being skipped.
                BasePresenter basePresenter = (BasePresenter) BottomPanelComponent.class.cast(belteTraActivity5.mainFragment.presenters.get(BottomPanelComponent.class));
                if (basePresenter == null) {
                    throw new IllegalArgumentException("There is no presenter class");
                }
                BottomPanelPresenter bottomPanelPresenter = (BottomPanelPresenter) (BottomPanelComponent) basePresenter;
                Activity host = (BelteTraActivity) bottomPanelPresenter.host;
                host.getClass();
                // The presenter work runs as PresenterTask id 1 on the UI thread, whatever thread
                // this task ran on.
                host.runOnUiThread(new PresenterTask(bottomPanelPresenter, 1));
                return;
            case 5:
                BelteTraActivity belteTraActivity6 = this.activity;
                int i5 = BelteTraActivity.DEFAULT_VALUE;
                belteTraActivity6.getClass();
                long currentTimeMillis2 = System.currentTimeMillis();
                TraceWrapper.traceBegin("updateLatestMediaByCapture");
                Log.i("ARDoodle", "Update - updateLatestMediaByCapture : Start[" + currentTimeMillis2 + "]");
                if (belteTraActivity6.latestMedia == null) {
                    belteTraActivity6.latestMedia = new LatestMediaTracker(belteTraActivity6.getApplicationContext().getContentResolver());
                }
                belteTraActivity6.latestMedia.reset();
                // When isFoldable2 is set, a follow-up task with id 6 is posted to the main
                // looper; id 6 has no case of its own, so it runs the default branch.
                if (FeatureFlags.isFoldable2) {
                    new Handler(belteTraActivity6.getMainLooper()).post(new BelteTraTask(belteTraActivity6, 6));
                }
                Log.i("ARDoodle", "Update - updateLatestMediaByCapture : End[" + System.currentTimeMillis() + "] [" + (System.currentTimeMillis() - currentTimeMillis2) + "]");
                TraceWrapper.traceEnd();
                return;
            default:
                BelteTraActivity belteTraActivity7 = this.activity;
                // Does nothing when captureViewRepository is null; otherwise hands the activity to
                // ArgConsumer with kind 0.
                Optional.ofNullable(belteTraActivity7.captureViewRepository).ifPresent(new ArgConsumer(0, belteTraActivity7));
                return;
        }
    }
}
