/*
 * Stand-in for the e-signature library's card types: a card type is a name and the path of the
 * PKCS#11 module that speaks to such cards.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import java.util.List;

public class CardType {

    static volatile List<CardType> knownCardTypes = List.of();

    final String name;
    final String libraryPath;

    public CardType(String name, String libraryPath) {
        this.name = name;
        this.libraryPath = libraryPath;
    }

    /** Makes the given card types the known ones. */
    public static void applyCardTypeConfig(List<CardType> cardTypes) {
        knownCardTypes = List.copyOf(cardTypes);
    }

    @Override
    public String toString() {
        return name;
    }
}
