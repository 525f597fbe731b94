/*
 * Stand-in for the e-signature library's string helpers: bytes as upper case hexadecimal.
 */
package tr.gov.norverix.uekae.esya.api.common.util;

import java.util.HexFormat;

public final class StringUtil {

    private StringUtil() {
    }

    public static String toString(byte[] bytes) {
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }
}
