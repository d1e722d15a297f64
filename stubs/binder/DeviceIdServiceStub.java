/*
 * Stand-in for the service side of the phone maker's device-id service AIDL: the transaction code
 * of its OAID query.
 */
package binder;

import android.os.IBinder;

public final class DeviceIdServiceStub {
    public static final int TRANSACTION_ID = IBinder.FIRST_CALL_TRANSACTION;

    private DeviceIdServiceStub() {
    }
}
