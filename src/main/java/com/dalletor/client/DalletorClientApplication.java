/*
 * Starts the client as a Spring Boot context whose configuration class is also a hidden Swing
 * frame, so Spring creating that bean runs the constructor's startup setup. The constructor loads
 * the app settings, points smart card access at the system PC/SC framework on newer macOS, loads
 * the ESYA license and smart card config, and then installs a tray icon with settings and exit
 * entries. Each of these startup steps catches and logs its own failure, so a later step still
 * runs when an earlier one fails. main sets the look and feel first, then builds the context with
 * headless mode off, and finally queues the context onto the event thread.
 */
package com.dalletor.client;

import com.dalletor.client.config.AppConfig;
import com.dalletor.client.smartcard.ClientUtils;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.common.util.VersionUtil;

@SpringBootApplication
public class DalletorClientApplication extends JFrame {

    private static final long serialVersionUID = -1468998130630768582L;

    MainClientFrame frame = null;

    static Logger logger = LoggerFactory.getLogger(DalletorClientApplication.class);

    public DalletorClientApplication() {
        // ayar kontrol
        AppConfig appConfig = new AppConfig();
        appConfig.init();
        appConfig.loadDefaults();

        try {
            String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
            String osVersion = System.getProperty("os.version").toLowerCase(Locale.ENGLISH);
            logger.info("os.name: {} os.version: {}", osName, osVersion);

            if (osName.contains("mac")) {
                // The first two characters hold the major number: "10.16" gives 10 and "11.2"
                // gives 11. A one-digit version such as "9.x" fails to parse and lands in the
                // catch below, leaving the library property unset.
                int majorVersion = Integer.parseInt(osVersion.substring(0, 2));
                // The exact string "10.16" is matched alongside majors 11 and up, since the log
                // below treats both as Big Sur or later.
                if (majorVersion >= 11 || osVersion.equals("10.16")) {
                    logger.info("MacOS Big Sur or above detected");
                    System.setProperty("sun.security.smartcardio.library",
                            "/System/Library/Frameworks/PCSC.framework/Versions/Current/PCSC");
                    logger.info("sun.security.smartcardio.library set edildi");

                }
            }

        } catch (Exception e) {
            logger.error("OS Ex: {} ", e.getMessage());
        }

        // ESYA lisans bul
        try {
            ClientUtils.loadLicense();

            // The version and expiry are logged only after loadLicense returns; if it throws, the
            // full stack trace is logged and startup continues.
            logger.info("ESYA License OK - version: {} api expiry: {}", VersionUtil.getAPIVersion(), LicenseUtil.getExpirationDate().toString());
        } catch (Exception e) {
            logger.error("ESYA License Error: {}", ExceptionUtils.getStackTrace(e));
        }

        // ESYA akıllı kart ayarları
        try {
            // A smart card config failure is logged at info level with its message only, and tray
            // setup still follows.
            ClientUtils.loadSmartCardConfig();
        } catch (Exception e) {
            logger.info("ESYA SmartCard Config Error: {}", e.getMessage());
        }

        // Sistem tepsisi ekle
        setupSystemTray();

    }

    private void setupSystemTray() {

        // Without tray support no icon is added, and the frame is still hidden below, so no window
        // appears at startup.
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/n_icon.png"));
            MenuItem exitItem = new MenuItem();

            // exit item
            ActionListener exitListener = new ExitMenuListener(this);
            ActionListener settingsListener = new SettingsMenuListener(this);

            PopupMenu popup = new PopupMenu();
            MenuItem ayarItem = new MenuItem();
            ayarItem.setLabel("Ayarlar");
            ayarItem.addActionListener(settingsListener);

            exitItem.setLabel("Çıkış");
            exitItem.addActionListener(exitListener);

            popup.add(ayarItem);
            popup.addSeparator();
            popup.add(exitItem);

            MouseListener trayListener = new TrayIconMouseListener(this);

            // The popup shows "Ayarlar" above a separator and "Çıkış"; each menu and mouse
            // listener receives this frame as its reference.
            TrayIcon trayIcon = new TrayIcon(image, "SecureMail Client", popup);
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(trayListener);

            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                logger.error("Tray Icon Error: {}", e.getMessage());
            }
        }

        // The frame stays hidden here; the tray icon and its menu are what the user sees.
        setVisible(false);

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        try {
            // Set before the Spring context runs, so Swing components built during startup already
            // use the platform look; a failure keeps the default look and is only logged.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
            logger.info("LF Ex: {} ", e.getMessage());
        }

        // headless(false) is needed because Spring Boot otherwise sets java.awt.headless to true,
        // which makes tray and frame creation throw HeadlessException.
        final ConfigurableApplicationContext ctx = new SpringApplicationBuilder(DalletorClientApplication.class)
                .headless(false)
                .run(args);

        // By this point run() has returned, so the constructor's setup is complete;
        // ContextReadyRunner receives the ready context on the event dispatch thread.
        EventQueue.invokeLater(new ContextReadyRunner(ctx));
    }

}
