/*
 * Empties the shared smart card test log when its link label is clicked; each click replaces the
 * whole text with an empty string, whatever it held.
 */
package com.dalletor.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

/**
 * test sonuçlarını temizle
 */
class ClearResultsListener extends MouseAdapter {
    final JTextArea txtArealog; // test sonuçlarının basıldığı text area
    final MainClientFrame owner;

    ClearResultsListener(MainClientFrame frame, JTextArea txtArealog) {
        owner = frame;
        this.txtArealog = txtArealog;

    }

    @Override
    public void mouseClicked(MouseEvent ev) {
        txtArealog.setText("");
    }
}
