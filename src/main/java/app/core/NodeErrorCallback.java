package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.support.CommonUtils;

/**
 * The callback binder that SAServiceConnection registers with the account service. The service
 * answers the request for the additional data "cc" (request id 100) with the request id, a success
 * flag and a result Bundle; the country code is kept in pref_key_samsung_account_cc, and the update
 * checker hears camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED either way.
 */
public final class NodeErrorCallback extends Binder {
    private static final String DESCRIPTOR = "com.msc.sa.aidl.ISACallback";
    private final Context context;

    public NodeErrorCallback(Context context) {
        this.context = context;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        int requestId = data.readInt();
        boolean success = data.readInt() != 0;
        Bundle result = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        if (requestId == 100 && success && result != null) {
            CommonUtils.putPrefString(this.context, "pref_key_samsung_account_cc", result.getString("cc"));
        }
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent("camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED"));
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
