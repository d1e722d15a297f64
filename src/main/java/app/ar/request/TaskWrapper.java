/*
 * A multi-purpose holder whose kind field tells which object payload carries, and each method
 * casts payload to the type it needs. The single-int constructor builds the payload itself: kind
 * 4, also the default, gets a TLS SSLContext, and any other kind gets a NoFlexStateManager. The
 * two-argument constructor takes any payload, as MakerStateHandler does with kind 0 and the
 * connected maker. No method checks kind, so calling a method on the wrong kind throws
 * ClassCastException.
 */
package app.ar.request;

import android.hardware.camera2.CaptureRequest;
import android.provider.Settings;
import android.util.Log;

import app.beltetra.AppUtils;
import app.presenter.PenDrawerPresenter;
import app.ui.listeners.ImageTimestampFilter;

import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;
import com.samsung.android.beltetra.main.provider.NoFlexStateManager;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;

import errorlog.ContextHolder;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class TaskWrapper implements ImageTimestampFilter
{
    public static TaskWrapper instance;
    public int kind;
    public Object payload;

    /**
     * Defaults to kind 4, the TLS context.
     */
    public TaskWrapper() {
        this(4);
    }

    public TaskWrapper(final int kind) {
        this.kind = kind;
        // Every kind except 4 gets a fresh NoFlexStateManager payload.
        if (kind != 4) {
            this.payload = new NoFlexStateManager();
            return;
        }
        // Builds a TLS context that trusts only the system CA certificates
        try {
            // An empty key store of the default type, filled below with the selected certificates
            // only.
            final KeyStore instance = KeyStore.getInstance(KeyStore.getDefaultType());
            instance.load(null, null);
            final KeyStore instance2 = KeyStore.getInstance("AndroidCAStore");
            instance2.load(null, null);
            // AndroidCAStore lists both system and user-installed CAs. Only aliases prefixed
            // system: are copied, so user-added CAs are left out.
            final Enumeration<String> aliases = instance2.aliases();
            while (aliases.hasMoreElements()) {
                final String s = aliases.nextElement();
                final X509Certificate x509Certificate = (X509Certificate)instance2.getCertificate(s);
                if (s.startsWith("system:")) {
                    instance.setCertificateEntry(s, x509Certificate);
                }
            }
            // The trust managers are built from that filtered store. No key managers or random
            // source are passed to init.
            final TrustManagerFactory instance3 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance3.init(instance);
            final SSLContext instance4 = SSLContext.getInstance("TLS");
            this.payload = instance4;
            instance4.init(null, instance3.getTrustManagers(), null);
            Log.d("TaskWrapper", "pinning success");
        }
        catch (Exception ex) {
            Log.e("TaskWrapper", "pinning fail : " + ex.getMessage());
        }
    }

    /**
     * Stores kind and payload as given, with no check that they match.
     */
    public TaskWrapper(final int i, final Object v) {
        this.kind = i;
        this.payload = v;
    }

    /**
     * Kind 2, on the pen drawer: the stroke size picked on its seek bar goes to the preference of
     * the drawer's pen type.
     */
    @Override
    public void accept(final Object value) {
        // Payload must be a PenDrawerView. The preference updated is the one for the presenter's
        // current pen mode.
        final PenDrawerPresenter presenter = (PenDrawerPresenter) ((PenDrawerView) this.payload).presenter;
        // The value is unboxed from Integer, so a null value throws NullPointerException.
        presenter.penSession.preferences.get(presenter.penMode).selectPenStrokeSize((Integer) value);
    }

    /**
     * Payload must be a ContextHolder. The system setting reads as 0 when absent and only 1 counts
     * as agreed, so 2 returns false.
     */
    public boolean isErrorLogAgreed() {
        final boolean b = false;
        boolean b2;
        if (Settings.System.getInt(((ContextHolder)this.payload).context.getContentResolver(), "samsung_errorlog_agree", 0) == 1) {
            b2 = true;
        }
        else {
            b2 = b;
        }
        return b2;
    }

    /**
     * Payload must be a maker, as in the kind 0 wrapper MakerStateHandler builds. The setting is
     * forwarded after logging, null values included.
     */
    public void setPublicRequestValue(final CaptureRequest.Key key, final Object obj) {
        // Keys in the secure set are logged without their value. Other keys log the value when it
        // is not null.
        if (MakerPublicKey.SECURE_MAKER_PUBLIC_REQUEST_KEY.contains(key)) {
            Log.d("MakerPublicSettings", "set : key = " + key.toString());
        }
        else if (obj != null) {
            Log.d("MakerPublicSettings", "set : key = " + key.toString() + ", value = " + obj.toString());
        }
        else {
            Log.d("MakerPublicSettings", "set : key = " + key.toString());
        }
        ((MakerInterface)this.payload).setPublicSetting(key, obj);
    }
}
