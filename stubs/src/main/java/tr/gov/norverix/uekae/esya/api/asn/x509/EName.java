/*
 * Stand-in for the e-signature library's X.500 name.
 */
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class EName {

    private final X500Name name;

    EName(X500Name name) {
        this.name = name;
    }

    /** The first common name, or null when the name has none. */
    public String getCommonNameAttribute() {
        RDN[] commonNames = name.getRDNs(BCStyle.CN);
        return commonNames.length == 0 ? null : IETFUtils.valueToString(commonNames[0].getFirst().getValue());
    }
}
