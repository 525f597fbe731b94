/*
 * When the default proxy button is chosen, unselects the direct and manual buttons and disables
 * the owner's address and port fields. Saving this mode turns on the JVM's system proxy lookup
 * instead of using those fields.
 */
package com.dalletor.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class DefaultProxyModeListener implements ActionListener {
    final JRadioButton rbtnSistemProxy; // varsayılan proxy
    final JRadioButton rbtnManuelProxy; //manuel proxy
    final JRadioButton rbtnDirekt; // direkt mod
    final MainClientFrame owner; //farklı text fieldlara erişmek için referans

    DefaultProxyModeListener(MainClientFrame frame, JRadioButton rbtnSistemProxy, JRadioButton rbtnManuelProxy, JRadioButton rbtnDirekt) {
        owner = frame;
        this.rbtnSistemProxy = rbtnSistemProxy;
        this.rbtnManuelProxy = rbtnManuelProxy;
        this.rbtnDirekt = rbtnDirekt;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Acts only while its own button is selected; an action that leaves it unselected changes
        // nothing.
        if (rbtnSistemProxy.isSelected()) {
            rbtnManuelProxy.setSelected(false);
            rbtnDirekt.setSelected(false);

            owner.txtProxyAdres.setEnabled(false);
            owner.txtProxyPort.setEnabled(false);
        }

    }

}
