/*
 * Stand-in for the e-signature library's CRL distribution points extension.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class ECRLDistributionPoints {

    private final Extensions extensions;

    ECRLDistributionPoints(Extensions extensions) {
        this.extensions = extensions;
    }

    /** The http and https addresses among the full names of the distribution points. */
    public List<String> getHttpAddresses() {
        List<String> addresses = new ArrayList<>();
        CRLDistPoint points = extensions == null ? null : CRLDistPoint.fromExtensions(extensions);
        if (points != null) {
            for (DistributionPoint point : points.getDistributionPoints()) {
                DistributionPointName name = point.getDistributionPoint();
                if (name != null && name.getType() == DistributionPointName.FULL_NAME) {
                    for (GeneralName generalName : GeneralNames.getInstance(name.getName()).getNames()) {
                        EExtensions.addUri(addresses, generalName);
                    }
                }
            }
        }
        addresses.removeIf(address -> !address.startsWith("http"));
        return addresses;
    }
}
