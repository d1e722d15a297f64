/*
 * Stand-in for the service side of the phone maker's account service AIDL: the result a call
 * gives when the remote side does not handle its transaction.
 */
package app.account;

public final class ISAServiceStub {
    public static final int fallbackCode = 0;

    private ISAServiceStub() {
    }
}
