/*
 * Stand-in for the e-signature library's time-stamp server settings.
 */
package tr.gov.norverix.uekae.esya.api.infra.tsclient;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public record TSSettings(String host, int port, String username, DigestAlg digestAlg) {
}
