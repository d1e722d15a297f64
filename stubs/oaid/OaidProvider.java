/*
 * Stand-in for the phone maker's OAID (advertising device id) provider. The device-id service is
 * not on this device, so there is no OAID and the callers use their fallback id.
 */
package oaid;

import android.content.Context;

public final class OaidProvider {
    private OaidProvider() {
    }

    public static String getOaid(Context context) throws InterruptedException {
        return null;
    }
}
