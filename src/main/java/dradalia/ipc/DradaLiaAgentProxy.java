/*
 * Client-side binder proxy that packs log calls into parcels and sends them to a remote service.
 * Each call obtains a request parcel and a reply parcel, then writes the interface token, a
 * leading int 0 and the arguments in a fixed order. It then transacts, rethrows any exception the
 * remote side wrote, and reads an int result. Both parcels are recycled in the finally block, even
 * when transact or readException throws.
 */
package dradalia.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DradaLiaAgentProxy implements DradaLiaAgentInterface {
    public final IBinder mRemote;

    public DradaLiaAgentProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    public int submitLog(String internalFeature, String eventId, String data2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int ret = 0;
        try {
            data.writeInterfaceToken("com.sec.android.diagmonagent.sa.IDMAInterface");
            data.writeInt(0);
            data.writeString(internalFeature);
            data.writeString(eventId);
            data.writeString(data2);
            // The transaction code selects the remote method, and flag 0 makes the call block
            // until the reply is filled.
            mRemote.transact(2, data, reply, 0);
            reply.readException();
            ret = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return ret;
    }

    public int submitTimedLog(String internalFeature, String detailFeature, long actualTime, String data2) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int ret = 0;
        try {
            data.writeInterfaceToken("com.sec.android.diagmonagent.sa.IDMAInterface");
            data.writeInt(0);
            data.writeString(internalFeature);
            data.writeString(detailFeature);
            // The long sits between the strings, so the remote side must read the fields in
            // exactly this order.
            data.writeLong(actualTime);
            data.writeString(data2);
            mRemote.transact(3, data, reply, 0);
            reply.readException();
            ret = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return ret;
    }
}
