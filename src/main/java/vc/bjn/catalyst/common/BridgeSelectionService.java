package vc.bjn.catalyst.common;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;

/**
 * Picks the bridge an endpoint dials for a meeting. Every endpoint and meeting use the bridge
 * named by the bridge.address property.
 */
@Component
public class BridgeSelectionService {

    /**
     * Without the bridge.address property, every dial goes to bridge.example.
     */
    @Value("${bridge.address:bridge.example}")
    private String bridgeAddress;

    /**
     * Neither argument is read, so every endpoint and meeting get the same address.
     */
    public String lookupBridgeAddress(Endpoint endpoint, Meeting meeting) {
        return bridgeAddress;
    }
}
