/*
 * When the direct button is chosen, unselects both proxy buttons and disables the owner's address
 * and port fields, since SaveProxyListener reads those fields only in manual mode.
 */
package com.dalletor.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class DirectModeListener implements ActionListener{
    final JRadioButton rbtnDirekt; // direkt mod
    final JRadioButton rbtnSistemProxy; // varsayılan proxy
    final JRadioButton rbtnManuelProxy; //manuel proxy
    final MainClientFrame owner; //farklı text fieldlara erişmek için referans

    DirectModeListener(MainClientFrame frame, JRadioButton rbtnDirekt, JRadioButton rbtnManuelProxy, JRadioButton rbtnSistemProxy) {
        owner = frame;
        this.rbtnDirekt = rbtnDirekt;
        this.rbtnManuelProxy = rbtnManuelProxy;
        this.rbtnSistemProxy = rbtnSistemProxy;

    }
    @Override
    public void actionPerformed(ActionEvent e) {

        // Acts only while its own button is selected; otherwise the fields keep their current
        // state.
        if (rbtnDirekt.isSelected()) {
            rbtnManuelProxy.setSelected(false);
            rbtnSistemProxy.setSelected(false);

            owner.txtProxyAdres.setEnabled(false);
            owner.txtProxyPort.setEnabled(false);
        }

    }
}
