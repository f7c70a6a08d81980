package vc.bjn.catalyst.listenerservice.wizard.model;

import java.net.URI;

/**
 * How the listener service reaches the Exchange calendars.
 */
public class ExchangeInfo {

    /**
     * Stored in listener.properties by its constant name, for example EXCHANGE20XX.
     */
    public enum ServiceVersion {
        EXCHANGE20XX,
        OFFICE365
    }

    private String username;
    private String password;
    private URI soapUri;
    private String domain;
    /**
     * Null fields are written to listener.properties as empty strings.
     */
    private ServiceVersion serviceVersion;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public URI getSoapUri() {
        return soapUri;
    }

    public void setSoapUri(URI soapUri) {
        this.soapUri = soapUri;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ServiceVersion getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(ServiceVersion serviceVersion) {
        this.serviceVersion = serviceVersion;
    }
}
