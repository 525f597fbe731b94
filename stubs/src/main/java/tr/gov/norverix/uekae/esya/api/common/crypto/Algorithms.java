/*
 * Stand-in for the e-signature library's algorithm names: the JCA name of each algorithm.
 */
package tr.gov.norverix.uekae.esya.api.common.crypto;

public final class Algorithms {

    public static final String SIGNATURE_RSA_SHA256 = "SHA256withRSA";

    private Algorithms() {
    }
}
