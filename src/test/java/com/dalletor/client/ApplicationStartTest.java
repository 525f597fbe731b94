/*
 * Starts the whole client once through its main method and checks the system tray wiring: the
 * tooltip, the Ayarlar and Çıkış popup items, and that the application frame stays hidden. It also
 * checks that the Ayarlar menu item and a left click on the icon share one settings window, which
 * is built anew after it is disposed. Both tests use the tray icon captured before them.
 */
package com.dalletor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApplicationStartTest {

    static TrayIcon trayIcon;

    @BeforeAll
    static void start() throws Exception {
        DalletorClientApplication.main(new String[0]);
        // The icon is read on the event thread after main returns; index 0 expects this program's
        // icon to come first in the tray.
        SwingUtilities.invokeAndWait(() -> trayIcon = SystemTray.getSystemTray().getTrayIcons()[0]);
    }

    private static List<MainClientFrame> openSettingsWindows() {
        // Disposed frames still appear in Frame.getFrames, so isDisplayable filters them out and
        // only live settings windows are counted.
        return Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MainClientFrame && f.isDisplayable())
                .map(MainClientFrame.class::cast).toList();
    }

    @Test
    void trayIconHasSettingsAndExit() {
        assertEquals("SecureMail Client", trayIcon.getToolTip());
        PopupMenu popup = trayIcon.getPopupMenu();
        assertEquals("Ayarlar", popup.getItem(0).getLabel());
        // Çıkış is expected at index 2, so one entry sits between the two items.
        assertEquals("Çıkış", popup.getItem(2).getLabel());
        assertTrue(Arrays.stream(Frame.getFrames()).noneMatch(f -> f instanceof DalletorClientApplication && f.isVisible()));
    }

    @Test
    void opensOneSettingsWindowAtATime() throws Exception {
        ActionEvent settings = new ActionEvent(trayIcon, ActionEvent.ACTION_PERFORMED, "Ayarlar");
        MouseEvent leftClick = new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(() -> {
            // Menu item first, then tray click: the click must reuse the window the menu item
            // made, so exactly one window is counted.
            trayIcon.getPopupMenu().getItem(0).getActionListeners()[0].actionPerformed(settings);
            trayIcon.getMouseListeners()[0].mouseClicked(leftClick);
        });
        List<MainClientFrame> windows = openSettingsWindows();
        assertEquals(1, windows.size());
        MainClientFrame window = windows.get(0);
        assertTrue(window.isVisible());

        SwingUtilities.invokeAndWait(() -> {
            window.dispose();
            // Once disposed, the window is no longer displayable, so this click must build a new
            // MainClientFrame; assertNotSame checks that below.
            trayIcon.getMouseListeners()[0].mouseClicked(leftClick);
        });
        windows = openSettingsWindows();
        assertEquals(1, windows.size());
        assertNotSame(window, windows.get(0));
        SwingUtilities.invokeAndWait(windows.get(0)::dispose);
    }
}
