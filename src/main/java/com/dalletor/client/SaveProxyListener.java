/*
 * Saves the connection mode chosen in the settings window. It reads the selected button's action
 * command from the owner's button group and checks the host and port when the mode is manual. It
 * then clears or sets the ESYA ProxyUtil configuration and the JVM's http/https proxy properties,
 * writes the mode through AppConfig, and confirms with a dialog. The stored mode string is what
 * MainClientFrame compares against when it restores the controls.
 */
package com.dalletor.client;

import com.dalletor.client.config.AppConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import tr.gov.norverix.uekae.esya.api.common.util.ProxyUtil;

/**
 * Proxy ayarları kaydet
 */
class SaveProxyListener implements ActionListener {

    final MainClientFrame owner; // reference to app main frame

    SaveProxyListener(MainClientFrame mf) {
        owner = mf;
    }

    /**
     * Reads the selected mode, checks the manual host and port, applies it to ESYA ProxyUtil and
     * the JVM proxy properties, then saves it. If no button is selected, nothing happens.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String connectionType = null;
        String host = null;
        String port = null;

        AppConfig appConfig = new AppConfig();

        // A ButtonGroup allows at most one selected button, so the loop ends with that button's
        // command, or null when none is selected.
        for (Enumeration<AbstractButton> bg = owner.btngrpBaglantiTuru.getElements(); bg.hasMoreElements(); ) {
            AbstractButton btn = bg.nextElement();
            if (btn.isSelected()) {
                // erroro sormamak için btn.getText() yerine, set action command ile set edilen metin alınıyor
                connectionType = btn.getActionCommand();
            }
        }

        if (connectionType != null && connectionType.equals("manuelproxy")) {
            // proxy bilgilerini al
            try {
                host = owner.txtProxyAdres.getText().trim().replace("http://", "").replace("https://", "");
                port = owner.txtProxyPort.getText().trim();
            } catch (Exception ex) {

            }

            // A blank address shows a warning and returns before anything is applied or saved.
            if (host == null || host.length() == 0) {

                JOptionPane.showMessageDialog(owner.getRootPane(), "Proxy Sunucu Adresini Giriniz ");
                return;

            }

            // So does a port that is not a number.
            if (port == null || !port.matches("\\d{1,5}")) {
                // The pattern requires one to five digits, so Integer.parseInt below cannot fail
                // or overflow; "8080" passes, while "80a" or an empty field stops here.
                JOptionPane.showMessageDialog(owner.getRootPane(), "Proxy Port Numarasını Giriniz ");
                return;
            }
        }

        if (connectionType != null) {

            if (connectionType.equals("direkt")) {
                // Direct and default modes both clear ESYA's proxy and empty the four JVM proxy
                // properties; they differ only in java.net.useSystemProxies, which is false here.
                ProxyUtil.setProxyConfig("", 0, null, null, null);

                System.setProperty("https.proxyHost", "");
                System.setProperty("https.proxyPort", "");

                System.setProperty("http.proxyHost", "");
                System.setProperty("http.proxyPort", "");

                System.setProperty("java.net.useSystemProxies", "false");
                // "*" fills host and port for the non-manual modes; MainClientFrame reads them
                // back only in manual mode.
                appConfig.saveProxySettings(connectionType, "*", "*");

                JOptionPane.showMessageDialog(owner.getRootPane(), "Bağlantı Tanımları Kaydedildi");
            } else if (connectionType.equals("varsayilanproxy")) {
                ProxyUtil.setProxyConfig("", 0, null, null, null);

                System.setProperty("https.proxyHost", "");
                System.setProperty("https.proxyPort", "");

                System.setProperty("http.proxyHost", "");
                System.setProperty("http.proxyPort", "");

                // Setting this to true lets the JDK's default ProxySelector take proxy settings
                // from the operating system.
                System.setProperty("java.net.useSystemProxies", "true");

                appConfig.saveProxySettings(connectionType, "*", "*");

                JOptionPane.showMessageDialog(owner.getRootPane(), "Varsayılan Proxy Tanımları Kaydedildi");
            } else if (connectionType.equals("manuelproxy")) {
                // The port already passed the digit check, so parseInt succeeds here.
                ProxyUtil.setProxyConfig(host, Integer.parseInt(port), null, null, null);

                System.setProperty("https.proxyHost", host);
                System.setProperty("https.proxyPort", port);

                System.setProperty("http.proxyHost", host);
                System.setProperty("http.proxyPort", port);

                System.setProperty("java.net.useSystemProxies", "false");

                // The cleaned host and checked port are what get stored, so the next settings
                // window shows them in that form.
                appConfig.saveProxySettings(connectionType, host, port);

                JOptionPane.showMessageDialog(owner.getRootPane(), "HTTP Proxy Tanımları Kaydedildi");
            }
        }
    }
}
