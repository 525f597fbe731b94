/*
 * Stand-in for the e-signature library's version information: the version is this replacement's.
 */
package tr.gov.norverix.uekae.esya.api.common.util;

public final class VersionUtil {

    private VersionUtil() {
    }

    public static String getAPIVersion() {
        return "stand-in";
    }
}
