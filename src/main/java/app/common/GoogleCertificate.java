/*
 * Base for certificate objects compared by content: subclasses supply the bytes through
 * getCertificateBytes, while equality and hashing are settled here. The hash is taken once from
 * the 25 bytes given to the constructor. equals uses it as a quick reject before comparing the
 * full byte arrays.
 */
package app.common;

import android.os.RemoteException;
import android.util.Log;

import app.binder.CertificateData;
import app.binder.CertificateStub;
import app.common.ObjectHolder;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificate extends CertificateStub {
    public final int hash;

    public GoogleCertificate(byte[] bArr) {
        // Any length other than 25 bytes throws IllegalArgumentException.
        if (bArr.length != 25) {
            throw new IllegalArgumentException();
        }
        this.hash = Arrays.hashCode(bArr);
    }

    /**
     * ISO-8859-1 turns each char from 0 to 255 into exactly one byte; the charset is always
     * present, so the catch only satisfies the checked exception.
     */
    public static byte[] toBytes(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CertificateData)) {
            return false;
        }
        try {
            if (false) {
                throw (RemoteException) null;
            }
            CertificateData other = (CertificateData) obj;
            if (((GoogleCertificate) other).hash != this.hash) {
                return false;
            }
            byte[] otherBytes = ((GoogleCertificate) other).getCertificateBytes();
            byte[] unwrapped = (byte[]) new ObjectHolder(otherBytes).value;
            return Arrays.equals(getCertificateBytes(), unwrapped);
        } catch (RemoteException e) {
            Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            return false;
        }
    }

    public abstract byte[] getCertificateBytes();

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
