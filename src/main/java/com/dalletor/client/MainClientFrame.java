/*
 * Builds the settings window with four tabs: connection mode and proxy entry, a smart card test
 * log, an endpoint connection test, and an about page. The starting state of the proxy controls
 * comes from stored properties read through AppConfig. The radio buttons' action commands are the
 * same strings that are stored under proxy.type and that SaveProxyListener reads back. The
 * listener classes receive this frame as owner and reach its package-private txtProxyAdres,
 * txtProxyPort and btngrpBaglantiTuru directly, so renaming or narrowing those fields breaks them.
 * appendStyledText is the shared helper the endpoint test uses to append colored text.
 */
package com.dalletor.client;

import com.dalletor.client.config.AppConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainClientFrame extends JFrame {

    private static final long serialVersionUID = -3448077922136314594L;
    private JPanel contentPane;
    /**
     * Enabled only in manual proxy mode; the mode listeners and the loaded setting toggle it
     * together with txtProxyPort.
     */
    JTextField txtProxyAdres;
    JTextField txtProxyPort;
    /**
     * Holds the three mode buttons, so selecting one unselects the others; SaveProxyListener walks
     * it to find the chosen mode.
     */
    final ButtonGroup btngrpBaglantiTuru = new ButtonGroup();
    final static Logger logger = LoggerFactory.getLogger(MainClientFrame.class);

    public MainClientFrame() {

        // pack() and setLocationRelativeTo(null) at the end of the constructor resize the frame to
        // its 500x350 preferred size and center it, replacing this location and the later setSize.
        setLocation(-25, -75);
        setPreferredSize(new Dimension(500, 350));
        setTitle("SecureMail Client - Ayarlar");
        setResizable(false);
        setAlwaysOnTop(true);
        setSize(new Dimension(500, 400));
        setIconImage(Toolkit.getDefaultToolkit()
                .getImage(getClass().getResource("/images/n_icon.png")));

        // Closing disposes only this window and does not exit the JVM, as EXIT_ON_CLOSE would.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        contentPane.setSize(new Dimension(500, 400));

        setContentPane(contentPane);
        contentPane.setLayout(new BorderLayout(0, 0));

        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        contentPane.add(tabbedPane);

        JPanel connectionSettingsPanel = new JPanel();
        tabbedPane.addTab("Bağlantı Ayarları", null, connectionSettingsPanel, null);
        // With a null layout nothing is positioned automatically, so every child added below needs
        // its own setBounds.
        connectionSettingsPanel.setLayout(null);

        JLabel lblProxyBaglantiTuru = new JLabel("Bağlantı Türü");
        lblProxyBaglantiTuru.setHorizontalAlignment(SwingConstants.RIGHT);
        lblProxyBaglantiTuru.setBounds(22, 40, 71, 14);
        connectionSettingsPanel.add(lblProxyBaglantiTuru);

        final JRadioButton rbtnDirekt = new JRadioButton("Direkt");
        // Action command strings, not the Turkish labels, are what SaveProxyListener stores as
        // proxy.type and what the loader below compares against.
        rbtnDirekt.setActionCommand("direkt");

        btngrpBaglantiTuru.add(rbtnDirekt);
        // Direct is the default selection; it remains when no proxy.type is stored or when the
        // stored value matches none of the three commands.
        rbtnDirekt.setSelected(true);
        rbtnDirekt.setBounds(111, 36, 76, 23);
        connectionSettingsPanel.add(rbtnDirekt);

        final JRadioButton rbtnSistemProxy = new JRadioButton("Varsayılan Proxy");
        rbtnSistemProxy.setActionCommand("varsayilanproxy");
        btngrpBaglantiTuru.add(rbtnSistemProxy);
        rbtnSistemProxy.setBounds(188, 36, 109, 23);
        connectionSettingsPanel.add(rbtnSistemProxy);

        final JRadioButton rbtnManuelProxy = new JRadioButton("Manuel Proxy Girişi");
        rbtnManuelProxy.setActionCommand("manuelproxy");
        btngrpBaglantiTuru.add(rbtnManuelProxy);
        rbtnManuelProxy.setBounds(309, 36, 135, 23);
        connectionSettingsPanel.add(rbtnManuelProxy);

        JLabel lblAdres = new JLabel("Adres");
        lblAdres.setHorizontalAlignment(SwingConstants.RIGHT);
        lblAdres.setBounds(47, 77, 46, 14);
        connectionSettingsPanel.add(lblAdres);

        txtProxyAdres = new JTextField();
        txtProxyAdres.setEnabled(false);
        txtProxyAdres.setBounds(114, 74, 183, 20);
        connectionSettingsPanel.add(txtProxyAdres);
        txtProxyAdres.setColumns(10);

        JLabel lblPort = new JLabel("Port");
        lblPort.setHorizontalAlignment(SwingConstants.RIGHT);
        lblPort.setBounds(309, 77, 30, 14);
        connectionSettingsPanel.add(lblPort);

        txtProxyPort = new JTextField();
        txtProxyPort.setHorizontalAlignment(SwingConstants.CENTER);
        // The port field starts at 80 and disabled; only a stored manual setting replaces that
        // value.
        txtProxyPort.setText("80");
        txtProxyPort.setEnabled(false);
        txtProxyPort.setBounds(349, 74, 46, 20);
        connectionSettingsPanel.add(txtProxyPort);
        txtProxyPort.setColumns(10);

        JButton btnKaydetUygula = new JButton("Kaydet ve Uygula");
        btnKaydetUygula.setBounds(114, 128, 151, 34);
        connectionSettingsPanel.add(btnKaydetUygula);

        AppConfig config = new AppConfig();

        Properties appProps = config.loadProperties();
        String proxyMode = appProps.getProperty("proxy.type");
        String proxyHost = appProps.getProperty("proxy.host");
        String proxyPort = appProps.getProperty("proxy.port");

        // Stored settings override the defaults set above. Only manual mode copies the stored host
        // and port into the fields, so the "*" values SaveProxyListener writes for the other two
        // modes never appear in them.
        if (proxyMode != null) {
            if (proxyMode.equals("direkt")) {
                rbtnDirekt.setSelected(true);
                rbtnSistemProxy.setSelected(false);
                rbtnManuelProxy.setSelected(false);
                txtProxyAdres.setEnabled(false);
                txtProxyPort.setEnabled(false);
            } else if (proxyMode.equals("varsayilanproxy")) {
                rbtnDirekt.setSelected(false);
                rbtnSistemProxy.setSelected(true);
                rbtnManuelProxy.setSelected(false);
                txtProxyAdres.setEnabled(false);
                txtProxyPort.setEnabled(false);
            } else if (proxyMode.equals("manuelproxy")) {
                rbtnDirekt.setSelected(false);
                rbtnSistemProxy.setSelected(false);
                rbtnManuelProxy.setSelected(true);
                txtProxyAdres.setEnabled(true);
                txtProxyPort.setEnabled(true);
                txtProxyAdres.setText(proxyHost);
                txtProxyPort.setText(proxyPort);
            }
        }
        // The save listener reads the button group and the fields when it is clicked, not their
        // values at construction time.
        btnKaydetUygula.addActionListener(new SaveProxyListener(this));

        JPanel smartCardTestPanel = new JPanel();
        tabbedPane.addTab("Akıllı Kart Test", null, smartCardTestPanel, null);

        // Index 1 is the smart card tab, the second tab added; this call must follow that addTab,
        // or the index is out of range and setBackgroundAt throws.
        tabbedPane.setBackgroundAt(1, Color.WHITE);
        smartCardTestPanel.setLayout(null);

        JPanel smartCardButtonPanel = new JPanel();
        smartCardButtonPanel.setBorder(new LineBorder(SystemColor.inactiveCaption));
        smartCardButtonPanel.setBounds(10, 11, 449, 46);
        smartCardTestPanel.add(smartCardButtonPanel);
        smartCardButtonPanel.setLayout(null);

        JButton btnAkilliKartTest = new JButton("Akıllı Kart Test Başlat");
        btnAkilliKartTest.setBounds(147, 11, 131, 23);
        smartCardButtonPanel.add(btnAkilliKartTest);

        JLabel lblKopyala = new JLabel("Kopyala");
        // These plain labels act as links through a hand cursor and blue text; their clicks are
        // handled by the mouse listeners added below, not by action listeners.
        lblKopyala.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lblKopyala.setHorizontalAlignment(SwingConstants.RIGHT);
        lblKopyala.setForeground(new Color(0, 128, 255));
        lblKopyala.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblKopyala.setBounds(384, 27, 55, 14);
        smartCardButtonPanel.add(lblKopyala);

        JLabel lblTemizle = new JLabel("Temizle");
        lblTemizle.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lblTemizle.setForeground(new Color(0, 128, 255));
        lblTemizle.setFont(new Font("Tahoma", Font.PLAIN, 11));
        lblTemizle.setBounds(10, 27, 46, 14);
        smartCardButtonPanel.add(lblTemizle);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setBorder(new LineBorder(Color.GRAY));
        scrollPane.setBounds(10, 65, 449, 197);
        smartCardTestPanel.add(scrollPane);

        final JTextArea txtArealog = new JTextArea();
        // Read-only for the user; only the test, copy and clear listeners change its text.
        txtArealog.setEditable(false);
        txtArealog.setFont(new Font("Courier New", Font.PLAIN, 11));
        txtArealog.setBorder(null);
        txtArealog.setSize(new Dimension(300, 200));
        txtArealog.setRows(55);
        txtArealog.setColumns(10);
        scrollPane.setViewportView(txtArealog);

        // The same log area goes to all three smart card listeners: the test replaces its text,
        // copy reads it, and clear empties it.
        btnAkilliKartTest.addActionListener(new RunSmartCardTestListener(this, txtArealog));
        lblKopyala.addMouseListener(new CopyResultsListener(this, txtArealog));
        lblTemizle.addMouseListener(new ClearResultsListener(this, txtArealog));

        JPanel endpointTestPanel = new JPanel();
        tabbedPane.addTab("Bağlantı Test", null, endpointTestPanel, null);
        endpointTestPanel.setLayout(null);

        JButton btnEndpointTestBaslat = new JButton("Bağlantı Test Başlat");
        btnEndpointTestBaslat.setBounds(148, 22, 146, 23);
        endpointTestPanel.add(btnEndpointTestBaslat);

        // Result pane for the endpoint test; it is filled through appendStyledText so each status
        // can carry its own color.
        final JTextPane txtPaneTestSonuc = new JTextPane();
        txtPaneTestSonuc.setBounds(10, 62, 449, 200);
        endpointTestPanel.add(txtPaneTestSonuc);

        JPanel aboutPanel = new JPanel();
        tabbedPane.addTab("Hakkında", null, aboutPanel, null);
        aboutPanel.setLayout(null);

        JLabel lbllogo = new JLabel("");
        lbllogo.setAlignmentX(Component.CENTER_ALIGNMENT);
        lbllogo.setHorizontalAlignment(SwingConstants.CENTER);
        lbllogo.setIcon(new ImageIcon(MainClientFrame.class.getResource("/images/n_dalletor_logo.png")));
        lbllogo.setBounds(134, 73, 204, 80);
        aboutPanel.add(lbllogo);

        JLabel lblSurum = new JLabel("SecureMail Client v1.0.6");
        lblSurum.setHorizontalAlignment(SwingConstants.CENTER);
        lblSurum.setFont(new Font("Tahoma", Font.BOLD, 11));
        lblSurum.setBounds(178, 154, 137, 14);
        aboutPanel.add(lblSurum);

        btnEndpointTestBaslat.addActionListener(new RunEndpointTestListener(this, txtPaneTestSonuc));
        // Each mode listener takes the button it watches as its first button argument and the
        // other two after it, in the order its own constructor declares.
        rbtnDirekt.addActionListener(new DirectModeListener(this, rbtnDirekt, rbtnManuelProxy, rbtnSistemProxy));
        rbtnSistemProxy.addActionListener(new DefaultProxyModeListener(this, rbtnSistemProxy, rbtnManuelProxy, rbtnDirekt));
        rbtnManuelProxy.addActionListener(new ManualProxyModeListener(this, rbtnManuelProxy, rbtnDirekt, rbtnSistemProxy));
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Appends msg at the end of pane's document in color c, Lucida Console at 12 points. Callers
     * build one result line from several calls, for example a label in black, then "OK" in green,
     * then "\n\n".
     */
    final void appendStyledText(JTextPane pane, String msg, Color c) {

        StyleContext sc = StyleContext.getDefaultStyleContext();

        // Each addAttribute returns a new immutable set with one more entry, so the nesting adds
        // foreground, font family, alignment and size in turn, starting from the empty set.
        AttributeSet aset = sc.addAttribute(
                sc.addAttribute(
                        sc.addAttribute(
                                sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c),
                                StyleConstants.FontFamily, "Lucida Console"),
                        StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED),
                StyleConstants.FontSize, 12);

        // Example: a pane holding 20 characters gives len 20, so msg is inserted as characters 20
        // onward, after all earlier results.
        int len = pane.getDocument().getLength();
        pane.setCaretPosition(len); // place caret at the end (with no selection)
        // With no selection, this sets the input attributes for the next insert instead of
        // restyling existing text, which is why the caret must move to the end first.
        pane.setCharacterAttributes(aset, false);
        pane.replaceSelection(msg); // there is no selection, so inserts at caret

        pane.repaint();
    }

}
