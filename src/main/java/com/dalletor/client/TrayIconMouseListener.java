package com.dalletor.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A left click on the tray icon opens the same settings window as the Ayarlar menu item.
 */
class TrayIconMouseListener extends MouseAdapter {
    final SettingsMenuListener settingsListener;

    TrayIconMouseListener(DalletorClientApplication app) {
        // Shares the app's frame field, so there is still only one window.
        settingsListener = new SettingsMenuListener(app);
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        if (SwingUtilities.isLeftMouseButton(ev)) {
            // The event is null; SettingsMenuListener never reads it.
            settingsListener.actionPerformed(null);
        }
    }
}
