/*
 * Stand-in for the e-signature library's PKCS#11 smart card, over the JDK's PKCS#11 wrapper
 * (sun.security.pkcs11.wrapper, opened to this code by the build). A PKCS#11 error becomes a
 * SmartCardException.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_CLASS;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_ID;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKA_VALUE;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKF_SERIAL_SESSION;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKO_CERTIFICATE;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKO_PRIVATE_KEY;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKU_USER;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public class P11SmartCard implements BaseSmartCard {

    private final PKCS11 module;
    private long slot;
    private long session;

    public P11SmartCard(CardType cardType) {
        module = call(() -> PKCS11.getInstance(cardType.libraryPath, "C_GetFunctionList", null, false));
    }

    /** The slot whose token has this label, or null; a slot whose token cannot be read is passed over. */
    Long findSlot(String label) {
        for (long slotId : call(() -> module.C_GetSlotList(true))) {
            try {
                if (new String(module.C_GetTokenInfo(slotId).label).trim().equals(label)) {
                    return slotId;
                }
            } catch (PKCS11Exception e) {
                // a token taken out since the module started
            }
        }
        return null;
    }

    /**
     * Starts the module again, ending its sessions: a module that lists its tokens only when it
     * starts (as SoftHSM2 does) sees a newly inserted card only then. The JDK keeps C_Initialize
     * to itself, so it is reached by reflection (the build opens the wrapper package).
     */
    void restartModule() {
        try {
            module.C_Finalize(null);
            Method initialize = PKCS11.class.getDeclaredMethod("C_Initialize", Object.class);
            initialize.setAccessible(true);
            initialize.invoke(module, (Object) null);
        } catch (PKCS11Exception | ReflectiveOperationException e) {
            throw new SmartCardException(e.getMessage(), e);
        }
    }

    @Override
    public void openSession(long slot) {
        session = call(() -> module.C_OpenSession(slot, CKF_SERIAL_SESSION, null, null));
        this.slot = slot;
    }

    @Override
    public void closeSession() {
        call(() -> {
            module.C_CloseSession(session);
            return null;
        });
    }

    @Override
    public List<byte[]> getSignatureCertificates() {
        List<byte[]> certificates = new ArrayList<>();
        for (long object : find(new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE))) {
            byte[] encoded = attribute(object, CKA_VALUE);
            boolean[] keyUsage = certificate(encoded).getKeyUsage();
            // digitalSignature or nonRepudiation; a certificate without key usage may sign anything
            if (keyUsage == null || keyUsage[0] || keyUsage[1]) {
                certificates.add(encoded);
            }
        }
        return certificates;
    }

    @Override
    public byte[] getSerial() {
        return new String(call(() -> module.C_GetTokenInfo(slot)).serialNumber).trim().getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void login(String pin) {
        call(() -> {
            module.C_Login(session, CKU_USER, pin.toCharArray());
            return null;
        });
    }

    @Override
    public void logout() {
        call(() -> {
            module.C_Logout(session);
            return null;
        });
    }

    @Override
    public BaseSigner getSigner(X509Certificate certificate, String algorithm) {
        return getSigner(certificate, algorithm, null);
    }

    /** The signer of the private key that has the certificate's id on the card. */
    @Override
    public BaseSigner getSigner(X509Certificate certificate, String algorithm, AlgorithmParameterSpec parameters) {
        byte[] encoded;
        try {
            encoded = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new SmartCardException(e.getMessage(), e);
        }
        for (long object : find(new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE), new CK_ATTRIBUTE(CKA_VALUE, encoded))) {
            long[] keys = find(new CK_ATTRIBUTE(CKA_CLASS, CKO_PRIVATE_KEY), new CK_ATTRIBUTE(CKA_ID, attribute(object, CKA_ID)));
            if (keys.length > 0) {
                return new P11Signer(session, keys[0], algorithm, parameters);
            }
        }
        throw new SmartCardException("No private key for " + certificate.getSubjectX500Principal());
    }

    private record P11Signer(long session, long key, String algorithm, AlgorithmParameterSpec parameters) implements BaseSigner {
    }

    private long[] find(CK_ATTRIBUTE... template) {
        return call(() -> {
            module.C_FindObjectsInit(session, template);
            try {
                return module.C_FindObjects(session, 256);
            } finally {
                module.C_FindObjectsFinal(session);
            }
        });
    }

    private byte[] attribute(long object, long type) {
        CK_ATTRIBUTE[] template = {new CK_ATTRIBUTE(type)};
        call(() -> {
            module.C_GetAttributeValue(session, object, template);
            return null;
        });
        return template[0].getByteArray();
    }

    private static X509Certificate certificate(byte[] encoded) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (CertificateException e) {
            throw new SmartCardException(e.getMessage(), e);
        }
    }

    private interface P11Call<T> {
        T run() throws PKCS11Exception, IOException;
    }

    private static <T> T call(P11Call<T> p11Call) {
        try {
            return p11Call.run();
        } catch (PKCS11Exception | IOException e) {
            throw new SmartCardException(e.getMessage(), e);
        }
    }
}
