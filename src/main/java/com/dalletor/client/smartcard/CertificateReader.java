/*
 * Builds a text list of the signature certificates on every card terminal, with one '#'-joined
 * line per certificate. For each terminal it asks SmartOp for the slot and card type, opens a
 * PKCS#11 session on that slot, and reads the signature certificates. A finally block closes the
 * session, and any exception only skips the rest of that terminal. getCertificateType turns the
 * certificate's policy OIDs, compared with the constants in ClientUtils, into a Turkish type
 * label.
 */
package com.dalletor.client.smartcard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.BaseSmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.P11SmartCard;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

/**
 * Kartlardaki imza sertifikaları, for the smart card test report.
 */
public class CertificateReader {

    private static final Logger logger = LoggerFactory.getLogger(CertificateReader.class);

    /**
     * One entry per signature certificate of each card, nine '#'-separated fields: slot, card
     * type, subject CN, issuer CN, hex serial, notBefore, notAfter, certificate type and public key
     * algorithm. A failing terminal is logged and skipped.
     */
    public List<String> getCertificatesOfTerminals() {
        List<String> certList = new ArrayList<>();
        // One formatter serves every certificate of this call and prints only the day in the
        // default time zone, so any notAfter time of day becomes just yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (String terminal : SmartOp.getCardTerminals()) {
            try {
                Pair<Long, CardType> pair = SmartOp.getSlotAndCardType(terminal);
                Long slot = pair.getObject1();
                // A null slot skips the terminal silently, with no log entry and before any
                // session is opened.
                if (slot == null) {
                    continue;
                }
                // The card is built for the card type reported for this terminal; if that fails
                // here or in openSession, the catch below logs it and the loop goes on.
                BaseSmartCard card = new P11SmartCard(pair.getObject2());
                card.openSession(slot);
                try {
                    // Each certificate adds one entry; a card with none adds nothing, so the
                    // returned list can be empty.
                    for (byte[] certBytes : card.getSignatureCertificates()) {
                        ECertificate cert = new ECertificate(certBytes);
                        // An entry looks like 0#SOFTHSM#Test Imza#<issuer
                        // CN>#1A2B#<notBefore>#<notAfter>#imza#RSA. If one certificate fails to
                        // parse, the rest of this card's certificates are not read, because the
                        // exception leaves the loop.
                        certList.add(String.join("#", String.valueOf(slot),
                                String.valueOf(pair.getObject2()),
                                cert.getSubject().getCommonNameAttribute(),
                                cert.getIssuer().getCommonNameAttribute(),
                                cert.getSerialNumberHex(),
                                sdf.format(cert.getNotBefore().getTime()),
                                sdf.format(cert.getNotAfter().getTime()),
                                getCertificateType(cert),
                                cert.asX509Certificate().getPublicKey().getAlgorithm()));
                    }
                } finally {
                    // Runs even when a certificate fails, so the session is closed before the
                    // outer catch logs and moves on to the next terminal.
                    card.closeSession();
                }
            } catch (Exception ex) {
                // Only the message is logged, at info level; entries already added from this
                // terminal stay in the list.
                logger.info("-getCertificatesOfTerminals Terminal: {} Ex: {}", terminal, ex.getMessage());
            }
        }
        return certList;
    }

    /**
     * imza, şifreleme or zaman damgası by the certificate's policies, else diğer.
     */
    private static String getCertificateType(ECertificate cert) {
        // The checks run in the order imza, şifreleme, zaman damgası, so a certificate carrying
        // both the signature and the encryption OID is labeled imza.
        List<Asn1ObjectIdentifier> policies = cert.getExtensions().getCertificatePolicies();
        if (policies.contains(ClientUtils.oidSignatureCertificate)) {
            return "imza";
        } else if (policies.contains(ClientUtils.oidEncryptionCertificate)) {
            return "şifreleme";
        } else if (policies.contains(ClientUtils.oidTimestampCertificate)) {
            return "zaman damgası";
        }
        // A policy list that matches none of the three OIDs, an empty one included, gives diğer.
        return "diğer";
    }
}
