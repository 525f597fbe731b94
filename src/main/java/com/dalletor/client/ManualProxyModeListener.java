/*
 * When the manual proxy button is chosen, unselects the direct and default buttons and enables the
 * owner's address and port fields, so a host and port can be typed before saving.
 */
package com.dalletor.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class ManualProxyModeListener implements ActionListener{
    final JRadioButton rbtnManuelProxy; //manuel proxy
    final JRadioButton rbtnDirekt; // direkt mod
    final JRadioButton rbtnSistemProxy; // varsayılan proxy
    final MainClientFrame owner; //farklı text fieldlara erişmek için referans

    ManualProxyModeListener(MainClientFrame frame, JRadioButton rbtnManuelProxy, JRadioButton rbtnDirekt, JRadioButton rbtnSistemProxy) {
        owner = frame;
        this.rbtnManuelProxy = rbtnManuelProxy;
        this.rbtnDirekt = rbtnDirekt;
        this.rbtnSistemProxy = rbtnSistemProxy;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Acts only while its own button is selected; an action that leaves it unselected changes
        // nothing.
        if (rbtnManuelProxy.isSelected()) {
            rbtnDirekt.setSelected(false);
            rbtnSistemProxy.setSelected(false);

            owner.txtProxyAdres.setEnabled(true);
            owner.txtProxyPort.setEnabled(true);
        }

    }

}
