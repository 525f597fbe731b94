package com.dalletor.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ayarlar: opens the settings window. One window at a time is kept in the application's frame
 * field; it is made anew when there is none or it was closed.
 */
class SettingsMenuListener implements ActionListener {
    final DalletorClientApplication owner;

    SettingsMenuListener(DalletorClientApplication app) {
        owner = app;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // isDisplayable is false after dispose, so a closed window is replaced, while a merely
        // hidden one is shown again.
        if (owner.frame == null || !owner.frame.isDisplayable()) {
            owner.frame = new MainClientFrame();
        }
        owner.frame.setVisible(true);
        owner.frame.toFront();
    }
}
