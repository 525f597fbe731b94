/*
 * Stand-in for the e-signature library's smart card error.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

public class SmartCardException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SmartCardException(String message) {
        super(message);
    }

    public SmartCardException(String message, Throwable cause) {
        super(message, cause);
    }
}
