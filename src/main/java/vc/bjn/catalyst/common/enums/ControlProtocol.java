package vc.bjn.catalyst.common.enums;

/**
 * How the listener service drives an endpoint.
 */
public enum ControlProtocol {
    /**
     * This is the only protocol, so each dispatcher's getControlProtocol returns this value.
     */
    TANDBERG_HTTP
}
