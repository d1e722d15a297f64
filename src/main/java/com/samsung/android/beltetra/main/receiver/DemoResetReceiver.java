/*
 * Wipes app preferences when a demo-reset broadcast arrives on a device whose secure "shopdemo"
 * setting is 1. It clears the default shared preferences and the do-not-ask-again permission
 * preferences, then resets the shortcut if it is enabled.
 */
package com.samsung.android.beltetra.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.core.PermissionUtils;

import shortcut.ViewAlphaUtils;

public class DemoResetReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("com.samsung.sea.rm.DEMO_RESET_STARTED".equals(intent.getAction())) {
            // A missing setting reads as 0, so ordinary devices skip the wipe.
            if (Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1) {
                SharedPreferences prefs = context.getSharedPreferences(
                        PreferenceManager.getDefaultSharedPreferencesName(context), 0);
                // apply empties the in-memory preferences at once and writes to disk
                // asynchronously.
                prefs.edit().clear().apply();
                String[] allPermissions = PermissionUtils.ALL_PERMISSIONS;
                context.getSharedPreferences("pref_permission_clicked_do_not_ask_again",
                        0).edit().clear().apply();
                if (ViewAlphaUtils.isShortcutEnabled(context)) {
                    ViewAlphaUtils.resetShortcut(context);
                }

            }
        }
    }
}
