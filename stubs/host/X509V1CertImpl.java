// Host stand-in: Android's libcore reads javax.security.cert certificates itself; the JDK that runs
// Robolectric looks up this class on the boot class path and no longer ships it. It parses the
// bytes with java.security's X.509 factory and answers from that certificate.
package com.sun.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Date;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public class X509V1CertImpl extends X509Certificate {
    private final java.security.cert.X509Certificate cert;

    public X509V1CertImpl(byte[] encoded) throws CertificateException {
        this(new ByteArrayInputStream(encoded));
    }

    public X509V1CertImpl(InputStream in) throws CertificateException {
        try {
            cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (java.security.cert.CertificateException e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override public byte[] getEncoded() throws javax.security.cert.CertificateEncodingException {
        try {
            return cert.getEncoded();
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new javax.security.cert.CertificateEncodingException(e.getMessage());
        }
    }

    @Override public void verify(PublicKey key) throws CertificateException {
        verify(key, null);
    }

    /**
     * Every failure here, whether a bad key, an unknown algorithm or provider, or a wrong
     * signature, comes out as CertificateException. javax.security.cert declares
     * NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException and
     * SignatureException for those cases.
     */
    @Override public void verify(PublicKey key, String provider) throws CertificateException {
        try {
            if (provider == null) cert.verify(key); else cert.verify(key, provider);
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }
    }

    @Override public void checkValidity() throws javax.security.cert.CertificateExpiredException, javax.security.cert.CertificateNotYetValidException {
        checkValidity(new Date());
    }

    @Override public void checkValidity(Date date) throws javax.security.cert.CertificateExpiredException, javax.security.cert.CertificateNotYetValidException {
        try {
            cert.checkValidity(date);
        } catch (java.security.cert.CertificateExpiredException e) {
            throw new javax.security.cert.CertificateExpiredException(e.getMessage());
        } catch (java.security.cert.CertificateNotYetValidException e) {
            throw new javax.security.cert.CertificateNotYetValidException(e.getMessage());
        }
    }

    @Override public String toString() { return cert.toString(); }
    @Override public PublicKey getPublicKey() { return cert.getPublicKey(); }
    @Override public int getVersion() { return cert.getVersion() - 1; }
    @Override public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    @Override public Principal getIssuerDN() { return cert.getIssuerX500Principal(); }
    @Override public Principal getSubjectDN() { return cert.getSubjectX500Principal(); }
    @Override public Date getNotBefore() { return cert.getNotBefore(); }
    @Override public Date getNotAfter() { return cert.getNotAfter(); }
    @Override public String getSigAlgName() { return cert.getSigAlgName(); }
    @Override public String getSigAlgOID() { return cert.getSigAlgOID(); }
    @Override public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
}
