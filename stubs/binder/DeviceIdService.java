/*
 * Stand-in for the binder interface of the phone maker's device-id (OAID) service
 * ("com.samsung.android.deviceidservice.IDeviceIdService").
 */
package binder;

import android.os.IInterface;

public interface DeviceIdService extends IInterface {
}
