package vc.bjn.catalyst.common.enums;

/**
 * The call protocol an endpoint dials with.
 */
public enum SignalingProtocol {
    /**
     * TandbergCommands.protocolName maps H323 to H323, and anything else, null included, to Sip.
     */
    SIP,
    H323
}
