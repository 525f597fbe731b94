/*
 * Stand-in for the e-signature library's certificate extensions.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.PolicyInformation;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

public class EExtensions {

    private final Extensions extensions;

    EExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public ECRLDistributionPoints getCRLDistributionPoints() {
        return new ECRLDistributionPoints(extensions);
    }

    /** The policy identifiers of the Certificate Policies extension. */
    public List<Asn1ObjectIdentifier> getCertificatePolicies() {
        List<Asn1ObjectIdentifier> identifiers = new ArrayList<>();
        CertificatePolicies policies = extensions == null ? null : CertificatePolicies.fromExtensions(extensions);
        if (policies != null) {
            for (PolicyInformation policy : policies.getPolicyInformation()) {
                identifiers.add(new Asn1ObjectIdentifier(
                        Arrays.stream(policy.getPolicyIdentifier().getId().split("\\.")).mapToInt(Integer::parseInt).toArray()));
            }
        }
        return identifiers;
    }

    static void addUri(List<String> addresses, GeneralName name) {
        if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
            addresses.add(ASN1IA5String.getInstance(name.getName()).getString());
        }
    }
}
