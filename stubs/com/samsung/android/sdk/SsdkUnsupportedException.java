/*
 * Stand-in for the phone maker's SDK exception (com.samsung.android.sdk): thrown when a device
 * does not carry the SDK service a caller asks for.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
