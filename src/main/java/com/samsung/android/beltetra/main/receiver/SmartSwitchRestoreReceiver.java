/*
 * Applies a restore request for the shortcut: the extras carry a list of activity names under
 * "ActivityList" and an int per name that selects restore or reset.
 */
package com.samsung.android.beltetra.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import shortcut.ViewAlphaUtils;

public class SmartSwitchRestoreReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        List arrayList;
        Bundle extras = intent.getExtras();
        if (extras != null && (arrayList = extras.getStringArrayList("ActivityList")) != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                // A name with no int entry reads as 0 and so resets the shortcut; 1 restores it, 2
                // also resets, and any other value does nothing. Each listed name triggers its own
                // call, in list order.
                int restore = extras.getInt(str, 0);
                String msg = String.format("getBundle activity [%s] value [%d]", str, restore
                );
                Log.d("SmartSwitchRestoreReceiver", msg);
                if (restore == 1) {
                    ViewAlphaUtils.restoreShortcut(context);
                } else if (restore == 2 || restore == 0) {
                    ViewAlphaUtils.resetShortcut(context);
                }
            }
        }
    }
}
