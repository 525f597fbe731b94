/*
 * Runs the connection test for the endpoint tab. It clears the result pane, checks two fixed hosts
 * on port 443, then checks the OCSP and HTTP CRL distribution point addresses of each certificate
 * CertificateListProvider returns. Each check writes a black label and then OK in green or ERROR
 * in red through the owner's appendStyledText, with a blank line between entries. All checks run
 * one after another inside the handler, which returns only after the last check finishes.
 */
package com.dalletor.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

import com.dalletor.client.smartcard.CertificateListProvider;
import com.dalletor.client.smartcard.ClientUtils;

/**
 * Endpoint Testi
 */
class RunEndpointTestListener implements ActionListener {
    final JTextPane txtPaneTestSonuc;
    final MainClientFrame owner;

    RunEndpointTestListener(MainClientFrame frame, JTextPane txtPaneTestSonuc) {
        owner = frame;
        this.txtPaneTestSonuc = txtPaneTestSonuc;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Clearing first means each click shows only this run's results.
        txtPaneTestSonuc.setText("");

        // The trailing tabs push the OK or ERROR status out past the address so the results line
        // up in a column.
        owner.appendStyledText(txtPaneTestSonuc, "https://mail.provider.example 443 \t\t", Color.BLACK);

        if (ClientUtils.testConnection("mail.provider.example", 443)) {
            owner.appendStyledText(txtPaneTestSonuc, "OK", new Color(80, 170, 20));

        } else {

            owner.appendStyledText(txtPaneTestSonuc, "ERROR", Color.RED);
        }

        // Separates the two fixed checks. No newline follows the second check, because every
        // certificate entry below starts with its own "\n\n".
        owner.appendStyledText(txtPaneTestSonuc, "\n\n", Color.BLACK);

        owner.appendStyledText(txtPaneTestSonuc, "https://archive.provider.example 443 \t\t", Color.BLACK);

        if (ClientUtils.testConnection("archive.provider.example", 443)) {
            owner.appendStyledText(txtPaneTestSonuc, "OK", new Color(80, 170, 20));

        } else {

            owner.appendStyledText(txtPaneTestSonuc, "ERROR", Color.RED);
        }

        // ocsp ve crl sunucularını al

        CertificateListProvider certificateListProvider = new CertificateListProvider();
        // Starts as an empty list, so if the lookup below throws, no certificate entries are added
        // and only the two fixed checks are shown.
        List<ECertificate> certList = new ArrayList<>();

        try {
            certList = certificateListProvider.getCertificatesList();
        } catch (Exception ex) {
        }

        // For each certificate, its OCSP addresses are tested first, then its HTTP CRL
        // distribution points. An address that is not a valid URL is logged and skipped.
        if (certList != null && certList.size() > 0) {
            for (ECertificate cert : certList) {

                for (String ocspAddress : cert.getOCSPAdresses()) {

                    String protocol = "http://";
                    int port = 80;

                    if (ocspAddress.startsWith("https://")) {
                        port = 443;
                        protocol = "https://";
                    }

                    URL url = null;

                    try {
                        // URL parsing rejects strings with no known protocol, such as a bare host
                        // name; those are logged and the loop moves on.
                        url = new URL(ocspAddress);
                    } catch (MalformedURLException e1) {
                        MainClientFrame.logger.info("URL Ex: {}", e1.getMessage());
                        continue;
                    }

                    String host = url.getHost();

                    MainClientFrame.logger.info("Test OCSP URL {}  {}", host, port);

                    owner.appendStyledText(txtPaneTestSonuc, "\n\n", Color.BLACK);
                    // The label shows a rebuilt address, protocol plus host plus port, so any path
                    // from the original string is dropped.
                    owner.appendStyledText(txtPaneTestSonuc, protocol + host + " " + port + " \t\t", Color.BLACK);

                    if (ClientUtils.testConnection(host, port)) {
                        owner.appendStyledText(txtPaneTestSonuc, "OK", new Color(80, 170, 20));

                    } else {

                        owner.appendStyledText(txtPaneTestSonuc, "ERROR", Color.RED);
                    }
                }

                // gözükenler cdp

                for (String crlsAddress : cert.getExtensions().getCRLDistributionPoints().getHttpAddresses()) {

                    String protocol = "http://";
                    int port = 80;

                    if (crlsAddress.startsWith("https://")) {
                        port = 443;
                        protocol = "https://";
                    }

                    URL url = null;

                    try {
                        url = new URL(crlsAddress);
                    } catch (MalformedURLException e1) {
                        // A malformed CRL address is printed to standard output instead of the
                        // logger and is then skipped.
                        System.out.println(e1.getMessage());
                        continue;
                    }

                    String host = url.getHost();

                    MainClientFrame.logger.info("Test CRL URL {}  {}", host, port);

                    owner.appendStyledText(txtPaneTestSonuc, "\n\n", Color.BLACK);
                    owner.appendStyledText(txtPaneTestSonuc, protocol + host + " " + port + " \t\t", Color.BLACK);

                    // Each CRL result is written after its own blank line, like the OCSP entries
                    // above.
                    if (ClientUtils.testConnection(host, port)) {
                        owner.appendStyledText(txtPaneTestSonuc, "OK", new Color(80, 170, 20));

                    } else {
                        owner.appendStyledText(txtPaneTestSonuc, "ERROR", Color.RED);
                    }
                }
            }
        }
    }
}
