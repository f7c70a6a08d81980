package vc.bjn.catalyst.remote.endpointcontrol.dialstring;

import vc.bjn.catalyst.common.enums.AddressStyle;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;

/**
 * Builds the address an endpoint dials to join a meeting.
 */
public interface DialStringGenerator {

    /**
     * Returns null when there is nothing to dial, for example for a null meeting or an empty
     * meeting id.
     */
    String getDialString(String bridgeAddress, Meeting meeting, DialStyle dialStyle, AddressStyle addressStyle);

    String getDialStringForMeeting(Meeting meeting, Endpoint endpoint, DialStyle dialStyle);
}
