/*
 * Binds to a remote account service, registers this app with it and then sends a second request
 * that uses the returned client id. When the connection comes up, the binder is wrapped as an
 * ISAService and stored on the owning SAConnectionService, which also receives the client id. The
 * second transaction reads both values back from that service, so registration has to finish
 * first. A disconnect only clears the stored service.
 */
package app.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

import app.account.ISAService;
import app.account.ISAServiceProxy;

import com.samsung.android.beltetra.common.SAConnectionService;

public final class SAServiceConnection implements ServiceConnection {

    /**
     * The owning service whose saService and clientId fields this callback writes.
     */
    public final SAConnectionService service;

    public SAServiceConnection(SAConnectionService sAConnectionService) {
        this.service = sAConnectionService;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.i("SAConnectionService", "onServiceConnected");
        ISAService saService;
        // With a null binder, saService stays null, the first transact throws
        // NullPointerException, and the catch below prints it.
        if (iBinder == null) {
            saService = null;
        } else {
            // An in-process implementation is used directly; a remote binder is wrapped in a
            // proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.msc.sa.aidl.ISAService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISAService)) {
                saService = new ISAServiceProxy(iBinder);
            } else {
                saService = (ISAService) queryLocalInterface;
            }
        }
        SAConnectionService sAConnectionService = this.service;
        sAConnectionService.saService = saService;
        try {
            Bundle bundle = new Bundle();
            bundle.putStringArray("additional", new String[]{"cc"});
            ISAService registeredService = sAConnectionService.saService;
            String packageName = sAConnectionService.getPackageName();
            NodeErrorCallback callback = new NodeErrorCallback(sAConnectionService.getApplicationContext());
            ISAServiceProxy registerProxy = (ISAServiceProxy) registeredService;
            // Register the callback and receive the client id
            Parcel registerData = Parcel.obtain();
            Parcel registerReply = Parcel.obtain();
            String registeredId;
            try {
                // Arguments are written in the order the remote side reads them: interface token,
                // client id, a null string, this package name, then the callback binder.
                // readException rethrows any exception the service reported before the returned id
                // string is read.
                registerData.writeInterfaceToken("com.msc.sa.aidl.ISAService");
                registerData.writeString("<SA_CLIENT_ID>");
                registerData.writeString(null);
                registerData.writeString(packageName);
                registerData.writeStrongBinder(callback);
                registerProxy.remote.transact(1, registerData, registerReply, 0);
                registerReply.readException();
                registeredId = registerReply.readString();
            } finally {
                // Recycling in finally returns both parcels to the pool even when transact or
                // readException throws.
                registerReply.recycle();
                registerData.recycle();
            }
            sAConnectionService.clientId = registeredId;
            ISAService currentService = this.service.saService;
            String str = sAConnectionService.clientId;
            ISAServiceProxy proxy = (ISAServiceProxy) currentService;
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("com.msc.sa.aidl.ISAService");
                obtain.writeInt(100);
                obtain.writeString(str);
                // The 1 marks a non-null Bundle ahead of its contents, as in the usual AIDL layout
                // for parcelable arguments. Transaction 3 replies with an int that is read and
                // discarded.
                obtain.writeInt(1);
                bundle.writeToParcel(obtain, 0);
                proxy.remote.transact(3, obtain, obtain2, 0);
                obtain2.readException();
                obtain2.readInt();
            } finally {
                obtain2.recycle();
                obtain.recycle();
            }
        } catch (Exception e) {
            // Failures are only printed: saService stays set, and clientId keeps whatever was
            // assigned before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Log.i("SAConnectionService", "onServiceDisconnected");
        // clientId is left as it was.
        this.service.saService = null;
    }
}
