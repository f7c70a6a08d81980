package vc.bjn.catalyst.common.enums;

/**
 * OAuth scopes asked of storm; toString gives the wire value.
 */
public enum OauthScopes {
    LISTENER_SERVICE("listener_service");

    private final String value;

    OauthScopes(String value) {
        this.value = value;
    }

    /**
     * Gives the wire value, listener_service; name() still gives LISTENER_SERVICE.
     */
    @Override
    public String toString() {
        return value;
    }
}
