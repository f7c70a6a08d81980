package vc.bjn.helios.security.web.auth.oauth;

/**
 * OAuth grant types; toString gives the wire value.
 */
public enum GrantType {
    CLIENT_CREDENTIALS("client_credentials"),
    PASSWORD("password");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Gives the wire value, for example password, not the constant name PASSWORD.
        return value;
    }
}
