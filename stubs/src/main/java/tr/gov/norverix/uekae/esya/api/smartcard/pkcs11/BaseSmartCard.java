/*
 * Stand-in for the e-signature library's smart card: one session on one slot of a card.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public interface BaseSmartCard {

    void openSession(long slot);

    void closeSession();

    /** The DER encodings of the card's certificates whose key usage allows signing. */
    List<byte[]> getSignatureCertificates();

    byte[] getSerial();

    void login(String pin);

    void logout();

    BaseSigner getSigner(X509Certificate certificate, String algorithm);

    BaseSigner getSigner(X509Certificate certificate, String algorithm, AlgorithmParameterSpec parameters);
}
