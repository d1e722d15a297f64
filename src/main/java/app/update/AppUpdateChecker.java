package app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.beltetra.common.SAConnectionService;

import app.beltetra.ui.MultiBroadcastReceiver;

/**
 * App update check against the store's stub service. checkForUpdate first asks the account
 * service for the country code (SAConnectionService); when
 * camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED arrives, the receiver stops that step and
 * runs an UpdateCheckTask, which ends with camera.action.UPDATE_CHECK_COMPLETED.
 */
public final class AppUpdateChecker {
    public static AppUpdateChecker instance;
    public final Context context;
    public final BroadcastReceiver receiver;
    public UpdateCheckTask updateCheckTask;
    public boolean receiverRegistered;

    private AppUpdateChecker(Context context) {
        this.context = context;
        this.receiver = new MultiBroadcastReceiver(5, this);
    }

    public static synchronized AppUpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateChecker(context.getApplicationContext());
        }
        return instance;
    }

    /** A check needs a network that reaches the internet. */
    public static boolean shouldCheck(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public final synchronized void checkForUpdate() {
        Log.v("AppUpdateCheckManager", "checkForUpdate");
        if (this.updateCheckTask != null) {
            Log.v("AppUpdateCheckManager", "checkForUpdate : already running");
            return;
        }
        if (!this.receiverRegistered) {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this.receiver,
                    new IntentFilter("camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED"));
            this.receiverRegistered = true;
        }
        this.context.startService(new Intent(this.context, SAConnectionService.class));
    }

    /** The country code is known: the account service and the receiver are no longer needed. */
    public final synchronized void prepareUpdateCheck() {
        this.context.stopService(new Intent(this.context, SAConnectionService.class));
        if (this.receiverRegistered) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
    }

    /** Cancels a running check; its result is then not broadcast. */
    public final synchronized void release() {
        UpdateCheckTask task = this.updateCheckTask;
        if (task != null) {
            task.cancel(true);
            this.updateCheckTask = null;
        }
        if (this.receiverRegistered) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
    }
}
