/*
 * Checks the static helpers of ClientUtils one at a time: the certificate validation policies, the
 * time stamp settings, the bundled configuration streams, the licence, and a plain TCP
 * reachability test. Each test stands alone and inserts no card.
 */
package com.dalletor.client.smartcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies.CertificateType;

/**
 * ClientUtils' helpers for the signing parts of the program.
 */
class ClientUtilsTest {

    @Test
    void registersOnePolicyForEachCertificateType() {
        CertValidationPolicies policies = ClientUtils.getValidationPolicies();
        // There are exactly three policies, and each CertificateType value must have an entry
        // under its toString.
        assertEquals(3, policies.size());
        for (CertificateType type : CertificateType.values()) {
            assertNotNull(policies.get(type.toString()), type.toString());
        }
    }

    @Test
    void makesTimeStampSettingsWithSha256() {
        assertEquals(DigestAlg.SHA256, ClientUtils.createTsSettings("localhost", 80, "user").digestAlg());
    }

    @Test
    void opensTheConfigFilesButHasNoLicence() throws Exception {
        for (InputStream config : new InputStream[] {ClientUtils.getEsyaSignatureFile(),
                ClientUtils.getXmlSignatureFile(), ClientUtils.getSmartCardFile()}) {
            try (config) {
                // Reading one byte shows the stream is open and not empty; try (config) closes it
                // even when the assertion fails.
                assertTrue(config.read() >= 0);
            }
        }
        // Without a licence, getLicense throws NullPointerException and loadLicense throws some
        // exception.
        assertThrows(NullPointerException.class, ClientUtils::getLicense);
        assertThrows(Exception.class, ClientUtils::loadLicense);
    }

    @Test
    void connectsOnlyWhereSomethingListens() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; it is reused after the server closes, to get
        // a connection with nothing listening.
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            assertTrue(ClientUtils.testConnection("localhost", port));
        }
        assertFalse(ClientUtils.testConnection("localhost", port));
        // The .invalid top-level domain never resolves, so a failed name lookup must also give
        // false.
        assertFalse(ClientUtils.testConnection("unknown.invalid", port));
    }
}
