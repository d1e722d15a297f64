/*
 * Stand-in for the loader of a vendor's composition-guide engine (co.miveza.mgcsc, a native
 * library shipped with the phone maker's camera).
 */
package co.miveza.mgcsc.apis;

import android.content.Context;

public class MivezaSDKLoader {
    private MivezaSDKLoader() {
    }

    public static MivezaMGCInterface LoadMivezaMGC(Context context) {
        return new MivezaMGCInterface();
    }
}
