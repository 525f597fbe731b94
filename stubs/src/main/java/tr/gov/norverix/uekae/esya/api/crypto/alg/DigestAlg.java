/*
 * Stand-in for the e-signature library's digest algorithms.
 */
package tr.gov.norverix.uekae.esya.api.crypto.alg;

public enum DigestAlg {
    SHA256
}
