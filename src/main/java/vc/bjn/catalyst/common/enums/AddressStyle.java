package vc.bjn.catalyst.common.enums;

/**
 * Whether an endpoint dials the bridge by its hostname or by its resolved IP address.
 */
public enum AddressStyle {
    /**
     * Only two styles exist, so a switch over them needs both cases.
     */
    HOSTNAME,
    IP_ADDRESS
}
