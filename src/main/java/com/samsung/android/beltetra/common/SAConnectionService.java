/*
 * Binds to the account sign-in app's request service when the service is created, and tears that
 * binding down when it is destroyed. Teardown first sends an unregister transaction for clientId
 * over the held remote interface, then unbinds through serviceConnection. Teardown runs only when
 * saService is non-null, and clearing the field afterwards stops a second teardown from unbinding
 * again. onBind returns null, so no client can bind to this service itself.
 */
package com.samsung.android.beltetra.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import app.core.SAServiceConnection;

import app.account.ISAService;
import app.account.ISAServiceProxy;
import app.account.ISAServiceStub;

public class SAConnectionService extends Service {
    public String clientId;
    public ISAService saService;
    public final SAServiceConnection serviceConnection = new SAServiceConnection(this);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        Log.i("SAConnectionService", "onCreate");
        final Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
        intent.setClassName("com.osp.app.signin", "com.msc.sa.service.RequestService");
        // Binding goes through the application context, so onDestroy must unbind through that same
        // context.
        this.getApplicationContext().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        Log.i("SAConnectionService", "onDestroy");
        if (this.saService != null) {
            try {
                // unregisterCallback transaction on the remote ISAService
                ISAServiceProxy proxy = (ISAServiceProxy) this.saService;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The request carries the interface token and clientId under transaction code
                    // 2. The reply is read as any remote exception first, then an int result that
                    // is discarded.
                    data.writeInterfaceToken("com.msc.sa.aidl.ISAService");
                    data.writeString(this.clientId);
                    if (!proxy.remote.transact(2, data, reply, 0)) {
                        int fallback = ISAServiceStub.fallbackCode;
                    }
                    reply.readException();
                    reply.readInt();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            } catch (RemoteException remoteException) {
                Log.e("SAConnectionService", "Failed to unregisterCallback!");
                remoteException.printStackTrace();
            }
            // Unbinding happens even when unregistering failed, because the RemoteException is
            // caught above.
            this.getApplicationContext().unbindService(this.serviceConnection);
            this.saService = null;
        }

        super.onDestroy();
    }
}
