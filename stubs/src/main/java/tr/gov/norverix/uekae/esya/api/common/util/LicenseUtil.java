/*
 * Stand-in for the e-signature library's licence check (the library is served by no registry).
 * It always refuses: no licence is ever accepted, so no expiry date is ever known.
 */
package tr.gov.norverix.uekae.esya.api.common.util;

import java.io.InputStream;
import java.util.Date;

public final class LicenseUtil {

    private LicenseUtil() {
    }

    public static void setLicenseXml(InputStream licence, String password) throws Exception {
        throw new Exception("Licence refused");
    }

    public static Date getExpirationDate() throws Exception {
        throw new Exception("No licence loaded");
    }
}
