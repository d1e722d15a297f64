package standin.account;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in for the phone maker's account app service (com.osp.app.signin, AIDL
 * "com.msc.sa.aidl.ISAService") as on a phone with no account signed in: registering a callback
 * (transaction 1) gives a client id, unregistering (2) succeeds, and a request for additional data
 * (3) is answered later on the callback with the request id, no success and no data.
 */
public final class AccountService extends Binder {
    public static final ComponentName COMPONENT = new ComponentName("com.osp.app.signin", "com.msc.sa.service.RequestService");
    /** The intent the app binds the service with. */
    public static final Intent INTENT = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE").setComponent(COMPONENT);
    private static final String DESCRIPTOR = "com.msc.sa.aidl.ISAService";
    private IBinder callback;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                data.readString();
                data.readString();
                String packageName = data.readString();
                callback = data.readStrongBinder();
                reply.writeNoException();
                reply.writeString("client-" + packageName);
                return true;
            case 2:
                callback = null;
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            case 3:
                int requestId = data.readInt();
                IBinder answerTo = callback;
                new Handler(Looper.getMainLooper()).post(() -> answer(answerTo, requestId));
                reply.writeNoException();
                reply.writeInt(1);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static void answer(IBinder callback, int requestId) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.msc.sa.aidl.ISACallback");
            data.writeInt(requestId);
            data.writeInt(0);
            data.writeInt(0);
            callback.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
