/*
 * Stand-in for the binder interface of the phone maker's account service (its account app's AIDL
 * "com.msc.sa.aidl.ISAService"). The account app is not on this device, so the service never
 * binds, as on a phone with no account signed in.
 */
package app.account;

import android.os.IInterface;

public interface ISAService extends IInterface {
}
