/*
 * Stand-in for the binder interface of the phone maker's diagnostics agent
 * ("com.sec.android.diagmonagent.sa.IDMAInterface").
 */
package dradalia.ipc;

import android.os.IInterface;

public interface DradaLiaAgentInterface extends IInterface {
}
