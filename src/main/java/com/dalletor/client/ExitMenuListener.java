/*
 * Action listener that ends the whole JVM with exit status 0 each time it fires, whatever the
 * event holds.
 */
package com.dalletor.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Çıkış: ends the program.
 */
class ExitMenuListener implements ActionListener {
    final DalletorClientApplication owner;

    ExitMenuListener(DalletorClientApplication app) {
        owner = app;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.exit(0);
    }
}
