/*
 * Utility methods for a smart-card signing client: they load configuration resources from the
 * classpath "/config/" folder, build certificate validation policies, install the license and
 * smart-card settings, create time-stamp settings and assemble diagnostic text about the system,
 * terminals and certificates. Most loaders go through openConfigResource, so a resource that fails
 * to open reaches the policy and license readers as a null stream. getValidationPolicies combines
 * the three policy readers into one registry. getSystemInfo calls getTerminalInfo and a
 * CertificateReader and joins their text blocks. All members are static, so the class keeps no
 * per-call state.
 */
package com.dalletor.client.smartcard;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.smartcardio.Card;
import javax.smartcardio.TerminalFactory;

import lombok.SneakyThrows;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyReader;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;
import tr.gov.norverix.uekae.esya.api.common.util.StringUtil;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.smartcard.config.SmartCardConfigParser;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

public class ClientUtils {

    //Paket surum numarasi
    public static String version = "1.0.1";
    //lisans dosyasi konumu
    public static String licenseConfigPath = "/config/lisans.xml";
    //certval-policy dosyasi konumu
    public static String validationPolicyConfigPath = "/config/certval-policy.xml";
    //esya-signature-config dosyasi konumu
    public static String esyaSignatureConfigPath = "/config/esya-signature-config.xml";
    //xmlsignature-config dosyasi konumu
    public static String xmlSignatureConfigPath = "/config/xmlsignature-config.xml";
    //smartcard-config dosyasi konumu
    public static String smartCardConfigPath =  "/config/smartcard-config.xml";

    //Lisans sifresi
    private static final String licensePassword = "<LICENSE_PASSWORD>";

    //Politika OID degerleri
    public static final int[] oidPolicyOne = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 1, 1};
    public static final int[] oidPolicyTwo = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 2, 1};
    public static final int[] oidPolicyThree = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 3, 1};

    //Sertifika OID degerleri
    public static final Asn1ObjectIdentifier oidSignatureCertificate = new Asn1ObjectIdentifier(new int[]{ 2, 16, 792, 1, 61, 0, 1, 5070, 1, 1});
    public static final Asn1ObjectIdentifier oidEncryptionCertificate = new Asn1ObjectIdentifier(new int[]{ 2, 16, 792, 1, 61, 0, 1, 5070, 1, 2});
    public static final Asn1ObjectIdentifier oidTimestampCertificate = new Asn1ObjectIdentifier(new int[]{ 2, 16, 792, 1, 61, 0, 1, 5070, 2, 1});

    public static final Asn1ObjectIdentifier oidSignatureAlgorithm = new Asn1ObjectIdentifier(new int[]{ 2, 16, 792, 1, 2, 1, 1, 5, 7, 50, 1});

    private static final Logger logger = LoggerFactory.getLogger(ClientUtils.class);

    /**
     * Opens a resource from the classpath "/config/" folder, so "smartcard-config.xml" resolves to
     * "/config/smartcard-config.xml". An IOException is logged and null is returned instead of
     * thrown, so callers must handle a null stream. The caller owns any stream returned and must
     * close it.
     */
    public static InputStream openConfigResource(String configName){
        InputStream resourceInputStream = null;
        try {
            resourceInputStream = ClientUtils.class.getResource("/config/" + configName).openStream();
        } catch (IOException ex) {
            logger.error("Config dosyasi yuklenemedi: {} ", ex.getMessage());
        }
        return resourceInputStream;
    }

    /**
     * Reads the default validation policy from the "certval-policy.xml" resource. The "OK" log
     * line is written whenever PolicyReader returns without throwing.
     */
    public static ValidationPolicy getPolicy() {
        ValidationPolicy policy = PolicyReader.readValidationPolicy(openConfigResource("certval-policy.xml"));
        logger.info("Validation Policy : OK");
        return policy;
    }

    /**
     * Same as getPolicy, but reads the policy file used for kurumsal muhur certificates;
     * getValidationPolicies registers it under that certificate type.
     */
    public static ValidationPolicy getPolicyKurumsalMuhur() {
        return PolicyReader.readValidationPolicy(openConfigResource("certval-policy-kurumsalmuhur.xml"));
    }

    /**
     * Reads the policy file used for mali muhur certificates, which getValidationPolicies
     * registers under that certificate type.
     */
    public static ValidationPolicy getPolicyMaliMuhur() {
        return PolicyReader.readValidationPolicy(openConfigResource("certval-policy-malimuhur.xml"));
    }

    /**
     * Each getter opens a new stream on every call, and the caller must close it.
     */
    public static InputStream getEsyaSignatureFile() {
        return openConfigResource("esya-signature-config.xml");
    }
    public static InputStream getXmlSignatureFile() {
        return openConfigResource("xmlsignature-config.xml");
    }
    public static InputStream getSmartCardFile() {

        return openConfigResource("smartcard-config.xml");
    }
    public static InputStream getLicense() {
        return openConfigResource("lisansturkkep.xml");
    }

    @SneakyThrows
    public static void loadLicense() {
        try {
            // The license stream and the password are handed to LicenseUtil together. A failure is
            // rethrown as a new Exception that carries only the original message.
            LicenseUtil.setLicenseXml(ClientUtils.openConfigResource("lisansturkkep.xml"), licensePassword);

        } catch (Exception ex) {
        	logger.info("Licence Error: {}", ex.getMessage());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Parses the smart-card config and applies it to CardType, which affects the card types
     * SmartOp and P11SmartCard work with later. Try-with-resources closes the stream. IO and
     * smart-card errors are only logged, so a failed load leaves the previous CardType
     * configuration in place.
     */
    public static void loadSmartCardConfig() {
        try (InputStream is = ClientUtils.openConfigResource("smartcard-config.xml")) {
            CardType.applyCardTypeConfig(new SmartCardConfigParser().readConfig(is));
            logger.info("Smartcard Config dosyasi Dosyasi Yuklendi");
        } catch (IOException | SmartCardException ex) {
            logger.error("Smartcard Config Dosyasi Yuklenemedi: {} ", ex.getMessage());
        }
    }

    public static String getClassPath() {
        String path = "";
        try {
            // The class loader's empty-name resource is the classpath root. When it is null, the
            // class-relative "/" lookup is tried next.
            URL file = ClientUtils.class.getClassLoader().getResource("");
            System.out.println("getClassLoader().getResource(\"./\") -->" + file);
            if(file == null){
                file = ClientUtils.class.getResource("/");
                logger.error("getResource(\\\"./\\\") --> {} ", file);
            }
            // If both lookups give null or an exception occurs, the method returns an empty
            // string.
            if (file != null) {
                path = file.getPath();
            }
        } catch (Exception ex) {
            logger.error("getClassPathi: {} ", ex.getMessage());
        }
        return path;
    }

    /**
     * Only null is replaced. For example, (null, "-") returns "-", while ("", "-") returns ""
     * unchanged.
     */
    public static String defaultIfNull(String value, String defaultText){
        if (value == null) {value = defaultText;}
        return value;
    }

    @SneakyThrows
    public static TSSettings createTsSettings(String host, int port, String username) {

        try {
            return new TSSettings(host, port, username, DigestAlg.SHA256);
        } catch (Exception ex) {
        	logger.error("TSSettings Config: {} ", ex.getMessage());
        	throw new Exception(ex.getMessage());
        }
    }

    /**
     * Builds one text block per terminal, giving its name and the card's ATR. A terminal that
     * cannot be connected adds an error block, and the loop moves on to the next terminal. A
     * failure while listing terminals adds a single error block instead.
     */
    public static String getTerminalInfo(){
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            final String[] terminals = SmartOp.getCardTerminals();
            for (String terminal : terminals) {
                try {
                    // "*" accepts any protocol the card offers. The terminal is looked up by the
                    // name that SmartOp reported.
                    Card card = TerminalFactory.getDefault().terminals().getTerminal(terminal).connect("*");
                    String atr =  StringUtil.toString(card.getATR().getBytes());
                    // disconnect(false) releases the card without resetting it. The card is
                    // connected only long enough to read its ATR.
                    card.disconnect(false);
                    stringBuilder.append(" ---------------------------------------- \r\n");
                    stringBuilder.append(" Terminal: "+ terminal +"\r\n");
                    stringBuilder.append(" ATR: "+ atr +"\r\n");
                } catch (Exception e) {
                    stringBuilder.append(" ---------------------------------------- \r\n");
                    stringBuilder.append(" Terminal Bağlantı Hatası: "+ e.getMessage() +"\r\n");
                }
            }
        } catch (Exception e) {
            stringBuilder.append(" ---------------------------------------- \r\n");
            stringBuilder.append(" Terminal Hatası: "+ e.getMessage() +"\r\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Returns one report made of JVM and OS properties, then terminal blocks, then certificate
     * blocks, then the stack trace of any certificate-reading failure.
     */
    public static String getSystemInfo(){
        StringBuilder systemInfo = new StringBuilder();
        systemInfo.append(" os.name: "+System.getProperty("os.name")+"\r\n");
        systemInfo.append(" os.version: "+System.getProperty("os.version")+"\r\n");
        systemInfo.append(" user.dir: "+System.getProperty("user.dir")+"\r\n");
        systemInfo.append(" user.home: "+System.getProperty("user.home")+"\r\n");
        systemInfo.append(" os.arch: "+System.getProperty("os.arch")+"\r\n");
        systemInfo.append(" java.version: "+System.getProperty("java.version")+"\r\n");
        systemInfo.append(" java.vendor: "+System.getProperty("java.vendor")+"\r\n");
        systemInfo.append(" java.home: "+System.getProperty("java.home")+"\r\n");
        String systemInfoStr = systemInfo.toString();

        List<String> list = null;
        CertificateReader certificateReader = new CertificateReader();
        String stackTraceMsg = "";
        try {
            // If reading certificates throws, list stays null, the "not found" block is written,
            // and the stack trace is appended at the end of the report.
            list = certificateReader.getCertificatesOfTerminals();
        } catch (Exception e){
            stackTraceMsg = ExceptionUtils.getStackTrace(e);
        }
        StringBuilder stringBuilder = new StringBuilder();
        if(list != null && list.size() > 0){
            for (String str: list) {
                // Each entry must contain at least nine "#"-separated fields, in the order slot,
                // token, subject, issuer, serial, start, end, type and algorithm. Fewer fields
                // make the indexing below throw.
                String[] splitted = str.split("#");
                String slot = splitted[0];
                String terminal = splitted[1];
                String signatureCert = splitted[2];
                String issuerCert = splitted[3];
                String serialNumber = splitted[4];
                String notBefore = splitted[5];
                String notAfter = splitted[6];
                String certType = splitted[7];
                String certAlgorithm = splitted[8];

                stringBuilder.append(" ---------------------------------------- \r\n");
                stringBuilder.append(" Sertifika Sahibi: "+ signatureCert +"\r\n");
                stringBuilder.append(" Başlangıç: "+ notBefore +"\r\n");
                stringBuilder.append(" Bitiş: "+ notAfter +"\r\n");
                stringBuilder.append(" ESHS: "+ issuerCert +"\r\n");
                stringBuilder.append(" Seri No: "+ serialNumber +"\r\n");
                stringBuilder.append(" Slot: "+ slot +"\r\n");
                stringBuilder.append(" Token: "+ terminal +"\r\n");
                // The Turkish locale maps a lowercase "i" to a dotted capital "İ", so "imza"
                // becomes "İMZA".
                stringBuilder.append(" Sertifika Tipi: "+ certType.toUpperCase(Locale.forLanguageTag("tr")) +"\r\n");
                stringBuilder.append(" Algoritma: "+ certAlgorithm.toUpperCase(Locale.forLanguageTag("tr")) +"\r\n");
            }
        }
        else {
            stringBuilder.append(" ---------------------------------------- \r\n");
            stringBuilder.append(" Sertifika Bulunamadı \r\n");
            stringBuilder.append(" ---------------------------------------- \r\n");
        }
        String certificateInfoStr = stringBuilder.toString();

        // Terminal info is gathered separately from the certificate list, so its blocks appear
        // even when no certificate is found.
        String terminalInfoStr = getTerminalInfo();

        StringBuilder str = new StringBuilder();
        str.append(systemInfoStr);
        str.append(terminalInfoStr);
        str.append(certificateInfoStr);
        str.append(stackTraceMsg);

        return str.toString();
    }

    /**
     * Returns true only when a TCP connection opens within 10 seconds. Any failure, such as
     * refusal, timeout or an unresolvable host, is logged and gives false.
     */
    public static boolean testConnection(String host, int port){
        boolean result = false;

        // Socket otomatik olarak kapatilacak
        try(Socket socket = new Socket()) {
            // The timeout is given in milliseconds: 10000 ms, which is the 10 seconds shown in the
            // log message.
            socket.connect(new InetSocketAddress(host, port), 10000);
            result = true;
        } catch (Exception e) {
            logger.info("testConnection: host: {} port: {} timeout: 10sn Ex: {}", host, port, e.getMessage());
        }
        return result;
    }

    /**
     * Registers three policies in one registry, keyed by CertificateType names: DEFAULT,
     * MaliMuhurCertificate and KurumsalMuhurCertificate. Each policy is read from its own resource
     * on every call.
     */
    public static CertValidationPolicies getValidationPolicies() {
        CertValidationPolicies policies = new CertValidationPolicies();

        //varsayilan dogrulama ilkesi
        ValidationPolicy policy = ClientUtils.getPolicy();
        policies.register(CertValidationPolicies.CertificateType.DEFAULT.toString(), policy);

        //mali muhur sertifikalari icin secilen dogrulama ilkesi
        ValidationPolicy policyMaliMuhur = ClientUtils.getPolicyMaliMuhur();
        policies.register(CertValidationPolicies.CertificateType.MaliMuhurCertificate.toString(), policyMaliMuhur);


        //kurumsal muhur sertifikalari icin secilen dogrulama ilkesi
        ValidationPolicy policyKurumsalMuhur = ClientUtils.getPolicyKurumsalMuhur();
        policies.register(CertValidationPolicies.CertificateType.KurumsalMuhurCertificate.toString(), policyKurumsalMuhur);

        return policies;
    }
}
