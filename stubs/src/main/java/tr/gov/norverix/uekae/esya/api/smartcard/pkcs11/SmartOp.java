/*
 * Stand-in for the e-signature library's card operations: readers through PC/SC
 * (javax.smartcardio), slots through the card types' PKCS#11 modules.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

public final class SmartOp {

    private SmartOp() {
    }

    /** The names of the readers that hold a card. */
    public static String[] getCardTerminals() {
        try {
            return TerminalFactory.getDefault().terminals().list(CardTerminals.State.CARD_PRESENT).stream()
                    .map(CardTerminal::getName).toArray(String[]::new);
        } catch (CardException e) {
            throw new SmartCardException(e.getMessage(), e);
        }
    }

    /**
     * The slot whose token is labelled with the reader's name, in the first known card type's
     * module that has one, with that card type; a pair of nulls when there is none.
     */
    public static Pair<Long, CardType> getSlotAndCardType(String terminal) {
        for (CardType cardType : CardType.knownCardTypes) {
            P11SmartCard card = new P11SmartCard(cardType);
            Long slot = card.findSlot(terminal);
            if (slot == null) {
                card.restartModule();
                slot = card.findSlot(terminal);
            }
            if (slot != null) {
                return new Pair<>(slot, cardType);
            }
        }
        return new Pair<>(null, null);
    }
}
