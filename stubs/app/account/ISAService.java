/*
 * Stand-in for the binder interface of the phone maker's account service (its account app's AIDL
 * "com.msc.sa.aidl.ISAService"). The account app's service itself is the host's part (under
 * Robolectric, stubs/shadows/standin/account, as on a phone with no account signed in).
 */
package app.account;

import android.os.IInterface;

public interface ISAService extends IInterface {
}
