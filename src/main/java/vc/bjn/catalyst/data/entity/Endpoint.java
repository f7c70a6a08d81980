package vc.bjn.catalyst.data.entity;

import vc.bjn.catalyst.common.enums.AddressStyle;
import vc.bjn.catalyst.common.enums.SignalingProtocol;

/**
 * A video endpoint the listener service drives. The address is a host, or host:port.
 */
public class Endpoint {

    private String name;
    private String address;
    private String username;
    private String password;
    /**
     * TandbergCommands.protocolName sends a null value as Sip, the same as SIP.
     */
    private SignalingProtocol signalingProtocol;
    private AddressStyle addressStyle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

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

    public SignalingProtocol getSignalingProtocol() {
        return signalingProtocol;
    }

    public void setSignalingProtocol(SignalingProtocol signalingProtocol) {
        this.signalingProtocol = signalingProtocol;
    }

    public AddressStyle getAddressStyle() {
        return addressStyle;
    }

    public void setAddressStyle(AddressStyle addressStyle) {
        this.addressStyle = addressStyle;
    }
}
