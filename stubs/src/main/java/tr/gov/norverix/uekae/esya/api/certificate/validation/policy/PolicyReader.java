/*
 * Stand-in for the e-signature library's reader of certificate validation policy files.
 */
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class PolicyReader {

    private PolicyReader() {
    }

    /** Reads a policy XML; a missing or unreadable stream fails with IllegalArgumentException. */
    public static ValidationPolicy readValidationPolicy(InputStream policy) {
        if (policy == null) {
            throw new IllegalArgumentException("No validation policy");
        }
        try (policy) {
            return new ValidationPolicy(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(policy));
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new IllegalArgumentException("Validation policy cannot be read: " + e.getMessage(), e);
        }
    }
}
