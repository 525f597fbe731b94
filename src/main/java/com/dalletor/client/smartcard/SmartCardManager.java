/*
 * Manages one shared PKCS#11 session with the smart card in the first terminal that holds a card,
 * and uses it to list certificates and create a signer. getInstance keeps a single manager behind
 * a lock. It rebuilds the manager when more terminals appear, when the card's serial can no longer
 * be read, or when the serial changes. getSigner logs in and caches the signer until logout clears
 * it. getCertificatesOfTerminals works apart from the shared session: it opens and closes its own
 * session for each terminal.
 */
package com.dalletor.client.smartcard;

import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.StringUtil;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

/**
 * Kart işlemleri
 */
public class SmartCardManager {

    private static Logger logger = LoggerFactory.getLogger(SmartCardManager.class);
    /**
     * Lock that guards every read and write of instance, in getInstance and reset.
     */
    private static Object m_lock = new Object();
    private static SmartCardManager instance = null;
    private List<BaseSmartCard> m_smartCards = new ArrayList<>();
    protected BaseSmartCard smartCard;
    protected BaseSigner signer;
    /**
     * Recorded at construction; getInstance compares it with the current terminal count to notice
     * newly attached terminals.
     */
    private int slotCount = 0; // terminal sayisi
    private String selectedSerialNumber; // secili kart seri no


    /**
     * Counts terminals and opens the card of the first terminal that has one, keeping it in
     * smartCard and m_smartCards and its serial in selectedSerialNumber. Throws SmartCardException
     * when there is no terminal or no card, so a manager is never created without a card.
     */
    public SmartCardManager() {
        try {
            String[] terminals = SmartOp.getCardTerminals();

            if (terminals == null || terminals.length == 0)
                throw new SmartCardException("No terminal found");

            logger.info("-Terminal Count:  {}", terminals.length);
            slotCount = terminals.length;

            for (String terminal : terminals) {
                Pair<Long, CardType> pair = SmartOp.getSlotAndCardType(terminal);
                // A null slot means this terminal has no usable card, so the loop moves on to the
                // next terminal.
                if (pair.getObject1() != null) {
                    smartCard = new P11SmartCard(pair.getObject2());
                    smartCard.openSession(pair.getObject1());
                    m_smartCards.add(smartCard);
                    selectedSerialNumber = StringUtil.toString(smartCard.getSerial());
                    // Only the first card found is opened, so m_smartCards never holds more than
                    // one card and index 0 is that card.
                    break;
                }
            }
            if (smartCard == null)
                throw new SmartCardException("No card found");

        } catch (SmartCardException ex) {
            logger.error(ex.getMessage());
            // Rethrowing here without a throws clause compiles only because SmartCardException is
            // unchecked.
            throw ex;
        }

    }

    /**
     * Returns the shared manager, rebuilding it when the hardware state differs from the one it
     * was built for. Each rebuild sets instance to null and calls itself again. The lock is
     * reentrant, so the nested call proceeds, and the null check then builds a new manager.
     */
    public static SmartCardManager getInstance() {
        synchronized (m_lock){
            // A failed construction here propagates straight to the caller, and instance stays
            // null.
            if (instance == null) {
                instance = new SmartCardManager();
                return instance;
            }
            try {
                // Only an increase in the terminal count triggers a rebuild. For example, built
                // with 1 and now seeing 2, the manager is rebuilt; seeing 0 skips this check.
                if(instance.getSlotCount() < SmartOp.getCardTerminals().length){
                    logger.debug("New card pluged in to system");
                    instance = null;
                    return getInstance();
                }
                String pluggedSerialNumber = null;
                try{
                    // Reading the serial through the open session fails once the card is gone, and
                    // that failure is the signal to rebuild.
                    pluggedSerialNumber = StringUtil.toString(instance.getBasicSmartCard().getSerial());
                } catch (SmartCardException ex) {
                    logger.debug("Card removed");
                    instance = null;
                    return getInstance();
                }
                // The same number of terminals with a different serial means a card was swapped.
                if(!instance.getSelectedSerialNumber().equals(pluggedSerialNumber)){
                    logger.debug("Serial number changed. New card is placed to system");
                    instance = null;
                    return getInstance();
                }
                return instance;
            } catch (SmartCardException e) {
                // A SmartCardException from listing terminals, or from a nested rebuild, clears
                // the shared manager before it is rethrown.
                instance = null;
                throw e;
            }
        }
    }

    /**
     * Forces the next getInstance call to build a new manager.
     */
    public static void reset() {
        synchronized (m_lock){
            instance = null;
        }
    }

    /**
     * Lists the signature certificates in every terminal as strings of the form
     * "slot#cardType#subjectCN#issuerCN#serialHex#notBefore#notAfter", with dates formatted as
     * yyyy-MM-dd. A terminal that fails is logged and skipped, so the result can be partial or
     * empty.
     */
    public List<String> getCertificatesOfTerminals() {
        List<String> certList = new ArrayList<>();
        final String[] terminals = SmartOp.getCardTerminals();
        logger.info("-getCertificatesOfTerminals: terminal length: {}", terminals.length);
        for (String terminal: terminals) {
            Long slot = null;
            CardType cardType = null;
            BaseSmartCard childSmartCard = null;
            try {
                Pair<Long, CardType> pair = SmartOp.getSlotAndCardType(terminal);
                slot = pair.getObject1();
                cardType = pair.getObject2();

                if(slot != null) {
                    logger.info("-SCManager - Terminal: {} Slot: {} CardType: {}", terminal, slot, cardType);
                    // Each terminal gets its own temporary session, separate from the shared
                    // smartCard.
                    childSmartCard = new P11SmartCard(cardType);
                    childSmartCard.openSession(slot);

                    List<byte[]> certBytesList = childSmartCard.getSignatureCertificates();
                    logger.info("-SCManager - certBytes List Size: {}", certBytesList.size());
                    Iterator<byte[]> it = certBytesList.iterator();
                    while (it.hasNext()) {
                        byte[] certBytes = it.next();
                        ECertificate cert = new ECertificate(certBytes);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String notBefore = sdf.format(cert.getNotBefore().getTime());
                        String notAfter = sdf.format(cert.getNotAfter().getTime());
                        certList.add(slot + "#"
                                + cardType + "#"
                                + cert.getSubject().getCommonNameAttribute() + "#"
                                + cert.getIssuer().getCommonNameAttribute() + "#"
                                + cert.getSerialNumberHex() + "#"
                                + notBefore + "#"
                                + notAfter);
                    }
                    childSmartCard.closeSession();
                }
            } catch (Exception ex) {
                logger.info("-getCertificatesOfTerminals Ex: {}", ex.getMessage());
            }
        }
        return certList;
    }

    /**
     * index: m_smartCards listesindeki kartin sirasi
     */
    public synchronized List<ECertificate> getCertificates(int index) {
        // A null certificate list or an index out of range ends in an exception that is swallowed,
        // so the method returns an empty list. A certificate that fails to parse stops the loop,
        // and the certificates parsed before it are still returned.
        List<ECertificate> certList = new ArrayList<>();

        try {
            BaseSmartCard indexedSmartCard = m_smartCards.get(index);

            List<byte[]> certBytesList = indexedSmartCard.getSignatureCertificates();

            if ((certBytesList != null) && (certBytesList.size() == 0)){
                return certList;
            }else {
                Iterator<byte[]> it = certBytesList.iterator();
                while (it.hasNext()) {
                    byte[] certBytes = it.next();
                    ECertificate cert = new ECertificate(certBytes);
                    certList.add(cert);
                }
            }
        } catch (Exception ex) {}
        return certList;
    }

    /**
     * Logs in and creates a SHA-256 RSA signer only on the first call. Later calls return the
     * cached signer and ignore the password and certificate they are given, until logout clears
     * it.
     */
    public synchronized BaseSigner getSigner(String password, ECertificate cert) {
        if (this.signer == null) {
            //sertifikanin bagli oldugu slot login olmus degil,
            this.smartCard.login(password);
            this.signer = smartCard.getSigner(cert.asX509Certificate(), Algorithms.SIGNATURE_RSA_SHA256);

        }
        return this.signer;
    }

    /**
     * Same caching rule as the other overload, but the caller chooses the signature algorithm and
     * its parameters. Whichever overload runs first decides the cached signer.
     */
    public synchronized BaseSigner getSigner(String password, ECertificate cert, String signAlgorithm, AlgorithmParameterSpec alg) {
        if (this.signer == null) {

            //sertifikanin bagli oldugu slot login olmus degil,
            this.smartCard.login(password);

            this.signer = smartCard.getSigner(cert.asX509Certificate(), signAlgorithm, alg);
        }
        return this.signer;
    }

    public synchronized void logout(){
        // The signer is cleared before logging out, so the next getSigner call logs in again and
        // builds a new signer.
        this.signer = null;
        this.smartCard.logout();
    }

    private String getSelectedSerialNumber() {
        return selectedSerialNumber;
    }

    private int getSlotCount() {
        return slotCount;
    }

    /**
     * Returns the card that the constructor opened. getInstance reads its serial to detect a
     * removed or swapped card.
     */
    public BaseSmartCard getBasicSmartCard() {
        return smartCard;
    }
}
