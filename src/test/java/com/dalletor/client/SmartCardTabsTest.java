/*
 * Exercises the smart card test tab and the connection test tab of MainClientFrame, with cards put
 * into reader 0 by TestSupport.insertCard. The smart card configuration is reloaded before and
 * after each test, so a card type changed by one test does not carry over to the next. The report
 * text is checked piece by piece with CRLF line endings. The connection result pane is compared
 * whole: the service hosts first, then the hosts taken from the card's certificates.
 */
package com.dalletor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dalletor.client.smartcard.ClientUtils;

import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;

/**
 * The smart card test tab with its copy and clear, and the connection test tab, on the stand-in card.
 */
class SmartCardTabsTest {

    MainClientFrame frame;
    JTextArea report;

    @BeforeEach
    void openWindow() {
        // Restores the configured card types, which one test below replaces with a type whose
        // PKCS#11 library does not exist.
        ClientUtils.loadSmartCardConfig();
        frame = new MainClientFrame();
        // The report is the first JTextArea found in the frame's component tree.
        report = TestSupport.find(frame.getContentPane(), JTextArea.class, area -> true);
    }

    @AfterEach
    void closeWindow() {
        ClientUtils.loadSmartCardConfig();
        frame.dispose();
    }

    private void press(String text) {
        TestSupport.find(frame.getContentPane(), JButton.class, b -> b.getText().equals(text)).doClick();
    }

    /** Clicks the label and returns the text of the notice it shows, or null when none shows. */
    private String clickLabel(String text) throws Exception {
        JLabel label = TestSupport.find(frame.getContentPane(), JLabel.class, l -> l.getText().equals(text));
        // A left-button click with a click count of 1 is sent straight to the label;
        // pressAndCloseNotice returns null when the label shows no notice.
        return TestSupport.pressAndCloseNotice(() -> label.dispatchEvent(
                new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    void reportsTerminalAndEachCertificate() throws Exception {
        // Three copies of the two test certificates, six certificates in all.
        TestSupport.insertCard(3);
        press("Akıllı Kart Test Başlat");
        String text = report.getText();
        // Height needed for every line is the line count times the font's line height; a smaller
        // preferred size would cut off the last lines in the scroll pane.
        int textHeight = report.getLineCount() * report.getFontMetrics(report.getFont()).getHeight();
        assertTrue(report.getPreferredSize().height >= textHeight, "the report's last line can be scrolled to");
        assertTrue(text.contains(" Terminal: Virtual PCD 00 00\r\n ATR: 3B95"), text);
        assertTrue(text.contains(" Sertifika Sahibi: Test Imza\r\n Başlangıç: "), text);
        assertTrue(text.contains(" ESHS: Test Imza\r\n Seri No: 1A2B\r\n Slot: "), text);
        // The type is printed in upper case, here İMZA with a dotted capital I, so the Turkish
        // label is upper-cased with Turkish casing.
        assertTrue(text.contains(" Token: SOFTHSM\r\n Sertifika Tipi: İMZA\r\n Algoritma: RSA\r\n"), text);
        assertTrue(text.contains(" Sertifika Sahibi: Test Diger\r\n"), text);
        assertTrue(text.contains(" Sertifika Tipi: DİĞER\r\n"), text);
        assertFalse(text.contains("Sertifika Bulunamadı"), text);
    }

    @Test
    void reportsNoCertificateForAnEmptyCardOrAFailingCardType() throws Exception {
        // Zero copies gives a card with no certificates, which the report marks with Sertifika
        // Bulunamadı.
        TestSupport.insertCard(0);
        press("Akıllı Kart Test Başlat");
        assertTrue(report.getText().contains(" Sertifika Bulunamadı"), report.getText());

        TestSupport.insertCard(1);
        // The card type now points at a library that does not exist: the terminal is still listed,
        // but no certificate can be read.
        CardType.applyCardTypeConfig(List.of(new CardType("MISSING", "/nonexistent/libpkcs11.so")));
        press("Akıllı Kart Test Başlat");
        assertTrue(report.getText().contains(" Terminal: Virtual PCD 00 00\r\n"), report.getText());
        assertTrue(report.getText().contains(" Sertifika Bulunamadı"), report.getText());
    }

    @Test
    void copiesAndClearsTheReport() throws Exception {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("before"), null);
        // With an empty report, Kopyala shows no notice and leaves the clipboard as it was.
        assertNull(clickLabel("Kopyala"));
        assertEquals("before", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        report.setText(" Terminal: test");
        assertEquals("Test Sonuçları Kopyalandı", clickLabel("Kopyala"));
        assertEquals(" Terminal: test", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // Temizle empties the report without showing a notice.
        assertNull(clickLabel("Temizle"));
        assertEquals("", report.getText());
    }

    @Test
    void testsServiceHostsAndTheCardsOcspAndCrlHosts() throws Exception {
        JTextPane result = TestSupport.find(frame.getContentPane(), JTextPane.class, pane -> true);
        // Both service hosts are expected to fail. Each entry holds the URL, the port, two tabs
        // and the result, with a blank line between entries.
        String serviceHosts = "https://mail.provider.example 443 \t\tERROR\n\nhttps://archive.provider.example 443 \t\tERROR";

        TestSupport.insertCard(1);
        // Something must listen on port 80 while the button runs, so the localhost hosts from the
        // card's certificates test OK; the socket closes right after the press.
        try (ServerSocket http = new ServerSocket(80)) {
            press("Bağlantı Test Başlat");
        }
        assertEquals(serviceHosts + "\n\nhttp://localhost 80 \t\tOK\n\nhttp://localhost 80 \t\tOK", result.getText());

        TestSupport.insertCard(0);
        press("Bağlantı Test Başlat");
        // With an empty card there are no certificate hosts, so only the service hosts remain.
        assertEquals(serviceHosts, result.getText());
    }
}
