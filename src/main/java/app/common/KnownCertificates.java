/*
 * Holds the two certificates, PROD then DEV, that isGoogleSigned matches against.
 */
package app.common;

public abstract class KnownCertificates {
    public static final GoogleCertificate[] knownCertificates = {CertificateSet.PROD, CertificateSet.DEV};
}
