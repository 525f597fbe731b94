/*
 * Fills the smart card test log with the text ClientUtils.getSystemInfo returns; setText replaces
 * any earlier output, so repeated runs do not pile up.
 */
package com.dalletor.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

import com.dalletor.client.smartcard.ClientUtils;

/**
 * akıllı kart testi başlat
 */
class RunSmartCardTestListener implements ActionListener {
    final JTextArea txtArealog; // test sonuşlarının basıldığı text area
    final MainClientFrame owner;

    RunSmartCardTestListener(MainClientFrame frame, JTextArea txtArealog) {
        owner = frame;
        this.txtArealog = txtArealog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String systemInfo = ClientUtils.getSystemInfo();
        txtArealog.setText(systemInfo);
    }
}
