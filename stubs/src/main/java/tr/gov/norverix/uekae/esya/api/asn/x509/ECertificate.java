/*
 * Stand-in for the e-signature library's X.509 certificate, read with the JDK and BouncyCastle.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extensions;

public class ECertificate {

    private final X509Certificate certificate;
    private final Certificate asn1;
    private final Extensions extensions;

    public ECertificate(byte[] encoded) throws CertificateException {
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
        asn1 = Certificate.getInstance(encoded);
        extensions = asn1.getTBSCertificate().getExtensions();
    }

    public Calendar getNotBefore() {
        return calendar(certificate.getNotBefore());
    }

    public Calendar getNotAfter() {
        return calendar(certificate.getNotAfter());
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public EName getSubject() {
        return new EName(asn1.getSubject());
    }

    public EName getIssuer() {
        return new EName(asn1.getIssuer());
    }

    public String getSerialNumberHex() {
        return certificate.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
    }

    public X509Certificate asX509Certificate() {
        return certificate;
    }

    /** The OCSP addresses of the Authority Information Access extension. */
    public List<String> getOCSPAdresses() {
        List<String> addresses = new ArrayList<>();
        AuthorityInformationAccess access = extensions == null ? null : AuthorityInformationAccess.fromExtensions(extensions);
        if (access != null) {
            for (AccessDescription description : access.getAccessDescriptions()) {
                if (description.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
                    EExtensions.addUri(addresses, description.getAccessLocation());
                }
            }
        }
        return addresses;
    }

    public EExtensions getExtensions() {
        return new EExtensions(extensions);
    }
}
