/*
 * Stand-in for the e-signature library's validation policies, one for each certificate type name.
 */
package tr.gov.norverix.uekae.esya.api.signature.certval;

import java.util.LinkedHashMap;

import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;

public class CertValidationPolicies extends LinkedHashMap<String, ValidationPolicy> {

    private static final long serialVersionUID = 1L;

    public enum CertificateType {
        DEFAULT, MaliMuhurCertificate, KurumsalMuhurCertificate
    }

    public void register(String certificateType, ValidationPolicy policy) {
        put(certificateType, policy);
    }
}
