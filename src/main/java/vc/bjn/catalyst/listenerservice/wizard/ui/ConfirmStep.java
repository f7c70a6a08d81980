package vc.bjn.catalyst.listenerservice.wizard.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import vc.bjn.catalyst.data.entity.Enterprise;
import vc.bjn.catalyst.listenerservice.wizard.model.ConfigurationInfo;
import vc.bjn.catalyst.listenerservice.wizard.model.ExchangeInfo;
import vc.bjn.helios.security.web.auth.oauth.OauthResponse;

/**
 * Last wizard step: writes credentials.properties and listener.properties into the config folder.
 * The service reads listener.properties at its next start.
 */
@Component
public class ConfirmStep {

    /**
     * Same property and default as AskForEncryptionStep, so keys and properties files land in one
     * folder.
     */
    @Value("${listener.config.dir:conf}")
    private String configDir;

    /**
     * credentials.properties holds only the id and the access token.
     */
    public void writeCredentials(OauthResponse oauthResponse, String listenerServiceId) throws IOException {
        Properties properties = new Properties();
        put(properties, "listenerServiceId", listenerServiceId);
        put(properties, "accessToken", oauthResponse.getAccessToken());
        store(properties, "credentials.properties");
    }

    /**
     * Login, key file and Exchange entries are left out entirely when that part is absent, rather
     * than written empty.
     */
    public void writeConfiguration(ConfigurationInfo configurationInfo, String listenerServiceId, String apiUrl, boolean alternateApi) throws IOException {
        Properties properties = new Properties();
        put(properties, "listenerServiceId", listenerServiceId);
        put(properties, "listenerServiceName", configurationInfo.getListenerInfo().getListenerServiceName());
        put(properties, "api.uri", apiUrl);
        // Stored as the text true or false.
        put(properties, "api.alternate", alternateApi);

        if (configurationInfo.getLoginInfo() != null && configurationInfo.getLoginInfo().getEnterprise() != null) {
            Enterprise enterprise = configurationInfo.getLoginInfo().getEnterprise();
            put(properties, "enterprise.id", enterprise.getId());
            put(properties, "enterprise.name", enterprise.getName());
        }
        if (configurationInfo.getPrivateKeyFile() != null) {
            // An absolute path, so the key is found whatever the working directory is at the next
            // start.
            put(properties, "privateKeyFile", configurationInfo.getPrivateKeyFile().getAbsolutePath());
        }
        ExchangeInfo exchangeInfo = configurationInfo.getExchangeInfo();
        if (exchangeInfo != null) {
            // Constant name, for example EXCHANGE20XX. A null field inside a present ExchangeInfo
            // is written as an empty string.
            put(properties, "exchange.serviceVersion", exchangeInfo.getServiceVersion());
            put(properties, "exchange.username", exchangeInfo.getUsername());
            put(properties, "exchange.password", exchangeInfo.getPassword());
            put(properties, "exchange.domain", exchangeInfo.getDomain());
            put(properties, "exchange.soapUri", exchangeInfo.getSoapUri());
        }
        store(properties, "listener.properties");
    }

    // A null value is written as an empty string.
    private static void put(Properties properties, String key, Object value) {
        properties.setProperty(key, value == null ? "" : value.toString());
    }

    /**
     * Each call replaces the whole file, so keys from an earlier run that are not set now are
     * lost.
     */
    private void store(Properties properties, String fileName) throws IOException {
        File dir = new File(configDir);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // Properties.store escapes special characters and always writes a date comment line. A
            // null comment adds no other line.
            properties.store(out, null);
        }
    }
}
