/*
 * Drives a new MainClientFrame through its connection settings controls and checks what Kaydet ve
 * Uygula does. It checks three effects: the notice text, the proxy system properties, and the
 * proxy.type, proxy.host and proxy.port keys that AppConfig reads back from the settings file.
 * Reopening builds a new frame, which must restore the saved mode and fields. The tests write the
 * real settings file under user.home and JVM-wide system properties, so they share that state with
 * each other and with the program.
 */
package com.dalletor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dalletor.client.config.AppConfig;

/**
 * The Bağlantı Ayarları tab: the mode buttons, saving and applying, restoring on reopen; and the
 * Hakkında tab.
 */
class ConnectionSettingsTest {

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * window.
     */
    MainClientFrame frame = new MainClientFrame();

    @AfterEach
    void closeWindow() {
        frame.dispose();
    }

    private JRadioButton mode(String command) {
        // Radio buttons are found by action command, not by label: manuelproxy, varsayilanproxy or
        // direkt.
        return TestSupport.find(frame.getContentPane(), JRadioButton.class, b -> b.getActionCommand().equals(command));
    }

    private String save() throws Exception {
        JButton save = TestSupport.find(frame.getContentPane(), JButton.class, b -> b.getText().equals("Kaydet ve Uygula"));
        // The save button blocks on a modal notice, so it is pressed through pressAndCloseNotice,
        // which returns the notice text.
        return TestSupport.pressAndCloseNotice(save::doClick);
    }

    private void reopen() {
        frame.dispose();
        frame = new MainClientFrame();
    }

    private static void assertSaved(String type, String host, String port) {
        Properties saved = new AppConfig().loadProperties();
        assertEquals(type, saved.getProperty("proxy.type"));
        assertEquals(host, saved.getProperty("proxy.host"));
        assertEquals(port, saved.getProperty("proxy.port"));
    }

    @Test
    void modeButtonsEnableTheAddressOnlyForManualProxy() {
        // manuelproxy comes again after another mode, so the address fields must be enabled again,
        // not only on the first selection.
        for (String command : new String[] {"manuelproxy", "varsayilanproxy", "manuelproxy", "direkt"}) {
            mode(command).doClick();
            boolean manual = command.equals("manuelproxy");
            assertEquals(manual, frame.txtProxyAdres.isEnabled(), command);
            assertEquals(manual, frame.txtProxyPort.isEnabled(), command);
        }
    }

    @Test
    void savesAppliesAndRestoresManualProxy() throws Exception {
        mode("manuelproxy").doClick();
        frame.txtProxyAdres.setText(" http://proxy.local ");
        frame.txtProxyPort.setText("3128");
        assertEquals("HTTP Proxy Tanımları Kaydedildi", save());
        // https.proxyHost and http.proxyPort together show that both schemes are set from the one
        // address and port.
        assertEquals("proxy.local", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        assertEquals("false", System.getProperty("java.net.useSystemProxies"));
        assertSaved("manuelproxy", "proxy.local", "3128");

        // The new frame must read the saved settings back: manual mode selected, fields enabled
        // and filled.
        reopen();
        assertTrue(mode("manuelproxy").isSelected());
        assertTrue(frame.txtProxyAdres.isEnabled());
        assertEquals("proxy.local", frame.txtProxyAdres.getText());
        assertEquals("3128", frame.txtProxyPort.getText());

        // A blank address and then a non-numeric port are each rejected with their own notice.
        frame.txtProxyAdres.setText("  ");
        assertEquals("Proxy Sunucu Adresini Giriniz ", save());
        frame.txtProxyAdres.setText("other.local");
        frame.txtProxyPort.setText("abc");
        assertEquals("Proxy Port Numarasını Giriniz ", save());
        // After both rejections the host applied and saved earlier is unchanged, so a rejected
        // save neither applies nor writes anything.
        assertEquals("proxy.local", System.getProperty("http.proxyHost"));
        assertSaved("manuelproxy", "proxy.local", "3128");
    }

    @Test
    void savesDirectAndDefaultProxyAndRestoresThem() throws Exception {
        mode("varsayilanproxy").doClick();
        assertEquals("Varsayılan Proxy Tanımları Kaydedildi", save());
        assertEquals("true", System.getProperty("java.net.useSystemProxies"));
        // Default proxy mode sets the manual host to an empty string instead of keeping an earlier
        // value.
        assertEquals("", System.getProperty("http.proxyHost"));
        // Modes without an address save '*' for host and port, the same values
        // AppConfig.loadDefaults writes.
        assertSaved("varsayilanproxy", "*", "*");
        reopen();
        assertTrue(mode("varsayilanproxy").isSelected());
        assertFalse(frame.txtProxyAdres.isEnabled());

        mode("direkt").doClick();
        assertEquals("Bağlantı Tanımları Kaydedildi", save());
        assertEquals("false", System.getProperty("java.net.useSystemProxies"));
        assertEquals("", System.getProperty("https.proxyPort"));
        assertSaved("direkt", "*", "*");
        reopen();
        assertTrue(mode("direkt").isSelected());
        assertFalse(frame.txtProxyPort.isEnabled());
        // '*' was saved as the port, yet the reopened frame shows 80 in the port field.
        assertEquals("80", frame.txtProxyPort.getText());
    }

    @Test
    void aboutTabShowsLogoAndVersion() {
        assertTrue(TestSupport.find(frame.getContentPane(), JLabel.class,
                l -> l.getIcon() instanceof ImageIcon && ((ImageIcon) l.getIcon()).getIconWidth() == 204) != null);
        assertTrue(TestSupport.find(frame.getContentPane(), JLabel.class,
                l -> l.getText().equals("SecureMail Client v1.0.6")) != null);
    }
}
