package com.dalletor.client.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uygulama ayarları: the properties file in a folder of its own under the user's home. The keys
 * are proxy.type, proxy.host and proxy.port.
 */
public class AppConfig {

    private static final Logger logger = LoggerFactory.getLogger(AppConfig.class);

    /**
     * user.home is read on each call, so a changed home is followed.
     */
    private Path getConfigFile() {
        return Paths.get(System.getProperty("user.home"), ".securemail-client", "config.properties");
    }

    /**
     * Creates the folder and the empty settings file when they are missing.
     */
    public void init() {
        Path file = getConfigFile();
        try {
            // createDirectories does nothing when the folder already exists, so init can run on
            // every start.
            Files.createDirectories(file.getParent());
            if (Files.notExists(file)) {
                Files.createFile(file);
            }
        } catch (IOException ex) {
            logger.error("Ayar dosyasi olusturulamadi: {} ", ex.getMessage());
        }
    }

    /**
     * Saves the direct connection when no proxy.type is saved yet.
     */
    public void loadDefaults() {
        if (loadProperties().getProperty("proxy.type") == null) {
            // Host and port are stored as '*' whenever there is no manual address.
            saveProxySettings("direkt", "*", "*");
        }
    }

    /**
     * Returns the saved settings; empty when the file is missing or cannot be read.
     */
    public Properties loadProperties() {
        Properties properties = new Properties();
        // A missing file is an IOException too, so it is logged as an error and the result is
        // empty.
        try (InputStream in = Files.newInputStream(getConfigFile())) {
            properties.load(in);
        } catch (IOException ex) {
            logger.error("Ayar dosyasi okunamadi: {} ", ex.getMessage());
        }
        return properties;
    }

    public void saveProxySettings(String type, String host, String port) {
        // The file is read first, so keys other than the three proxy keys survive the rewrite.
        Properties properties = loadProperties();
        properties.setProperty("proxy.type", type);
        properties.setProperty("proxy.host", host);
        properties.setProperty("proxy.port", port);
        // newOutputStream truncates the file, so a failure while storing can leave it empty or
        // partial.
        try (OutputStream out = Files.newOutputStream(getConfigFile())) {
            properties.store(out, "SecureMail Client");
        } catch (IOException ex) {
            logger.error("Ayar dosyasi kaydedilemedi: {} ", ex.getMessage());
        }
    }
}
