/*
 * Stand-in for the e-signature library's certificate validation policy: the policy document read.
 */
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

import org.w3c.dom.Document;

public record ValidationPolicy(Document document) {
}
