/*
 * Keeps certificate bytes through ByteCertificate together with an integer version.
 */
package app.common;

public final class SizedCertificate extends ByteCertificate {
    public final int version;

    public SizedCertificate(byte[] bArr, int i) {
        super(bArr);
        this.version = i;
    }
}
