/*
 * Stand-in for the e-signature library's signer: what a card hands out for one of its private keys.
 */
package tr.gov.norverix.uekae.esya.api.common.crypto;

public interface BaseSigner {
}
