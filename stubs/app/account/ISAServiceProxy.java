/*
 * Stand-in for the client proxy of the phone maker's account service AIDL: it wraps the remote
 * binder that the callers transact on.
 */
package app.account;

import android.os.IBinder;

public class ISAServiceProxy implements ISAService {
    public final IBinder remote;

    public ISAServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
