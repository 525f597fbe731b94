package com.dalletor.client.smartcard;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

/**
 * The certificates of the current card, as SmartCardManager reads them.
 */
public class CertificateListProvider {

    /**
     * Throws SmartCardException when there is no card.
     */
    public List<ECertificate> getCertificatesList() {
        // getInstance gives a new manager after a card change, so each call follows the current
        // card.
        return SmartCardManager.getInstance().getCertificates(0);
    }
}
