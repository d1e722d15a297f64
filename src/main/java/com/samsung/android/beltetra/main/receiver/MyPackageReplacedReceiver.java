/*
 * After the app package is replaced, disables the searchable activity component when the shortcut
 * is enabled.
 */
package com.samsung.android.beltetra.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import shortcut.ViewAlphaUtils;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if ("android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())
                && ViewAlphaUtils.isShortcutEnabled(context)) {
            Log.d("ShortcutUtil", "disableSearchableComponent");
            // State 2 is COMPONENT_ENABLED_STATE_DISABLED and flag 1 is DONT_KILL_APP, so the
            // component is turned off without killing the running app.
            context.getPackageManager().setComponentEnabledSetting(
                    ViewAlphaUtils.getComponentName(
                            "com.samsung.android.beltetra.main.SearchableActivity"), 2, 1);
        }
    }
}
