/*
 * Checks the SmartCardManager singleton against a card holding the two test certificates, inserted
 * before each test. The instance is kept while the same card stays and is replaced after a new
 * card or a reset. Signers come only after a correct PIN. The card configuration is reloaded and
 * the manager reset first, so each test starts with a fresh instance.
 */
package com.dalletor.client.smartcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dalletor.client.TestSupport;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

class SmartCardManagerTest {

    @BeforeEach
    void insertCard() throws Exception {
        ClientUtils.loadSmartCardConfig();
        SmartCardManager.reset();
        TestSupport.insertCard(1);
    }

    @Test
    void keepsTheManagerWhileTheCardStays() throws Exception {
        SmartCardManager manager = SmartCardManager.getInstance();
        assertSame(manager, SmartCardManager.getInstance());

        // A newly inserted card, even one with the same content, must give a new manager on the
        // next getInstance.
        TestSupport.insertCard(1);
        SmartCardManager afterChange = SmartCardManager.getInstance();
        assertNotSame(manager, afterChange);
        assertSame(afterChange, SmartCardManager.getInstance());

        SmartCardManager.reset();
        assertNotSame(afterChange, SmartCardManager.getInstance());
    }

    @Test
    void signsOnlyAfterLoginWithTheCardsKey() {
        SmartCardManager manager = SmartCardManager.getInstance();
        List<ECertificate> certificates = manager.getCertificates(0);
        assertEquals(2, certificates.size());
        ECertificate certificate = certificates.get(0);

        // A wrong PIN must fail the login with SmartCardException.
        assertThrows(SmartCardException.class, () -> manager.getSigner("0000", certificate));
        BaseSigner signer = manager.getSigner(TestSupport.PIN, certificate);
        assertNotNull(signer);
        // After login the same signer object comes back, even for the card's other certificate.
        assertSame(signer, manager.getSigner(TestSupport.PIN, certificates.get(1)));

        manager.logout();
        // logout drops the cached signer, so a new one is made; the final logout leaves the card
        // logged out for the next test.
        assertNotSame(signer, manager.getSigner(TestSupport.PIN, certificate));
        manager.logout();
    }
}
