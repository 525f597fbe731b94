/*
 * Copies the whole smart card test log to the system clipboard when its link label is clicked,
 * then confirms with a dialog over the owner frame's root pane.
 */
package com.dalletor.client;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * test sonuçlarını kopyala
 */
class CopyResultsListener extends MouseAdapter {

    final JTextArea txtArealog; // test sonuçlarının basıldığı text area
    final MainClientFrame owner;

    CopyResultsListener(MainClientFrame frame, JTextArea txtArealog) {
        owner = frame;
        this.txtArealog = txtArealog;
    }

    @Override
    public void mouseClicked(MouseEvent ev) {

        String info = txtArealog.getText();

        // An empty log skips both the copy and the dialog, so the clipboard keeps whatever it held
        // before.
        if (info.length() > 0) {

            StringSelection stringSelection = new StringSelection(info);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing null as the clipboard owner means this listener gets no callback when
            // another program later replaces the contents.
            clipboard.setContents(stringSelection, null);
            JOptionPane.showMessageDialog(owner.getRootPane(), "Test Sonuçları Kopyalandı");
        }
    }
}
