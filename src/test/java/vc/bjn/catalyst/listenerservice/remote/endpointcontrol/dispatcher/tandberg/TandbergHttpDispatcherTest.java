package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.glassfish.jersey.client.AutoCloseableClient;
import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.TandbergEndpoint;
import vc.bjn.catalyst.common.enums.BuiltInDialStyles;
import vc.bjn.catalyst.common.exceptions.ListenerServiceException.ExternalSystemException;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.EndpointTargetFactory;
import vc.bjn.helios.common.enums.MeetingType;

class TandbergHttpDispatcherTest {

    /**
     * One context scanning all of vc.bjn, shared by every test instance.
     */
    private static final AnnotationConfigApplicationContext CONTEXT = new AnnotationConfigApplicationContext("vc.bjn");
    private final TandbergHttpDispatcher dispatcher = CONTEXT.getBean(TandbergHttpDispatcher.class);
    private final DialStyle sip = BuiltInDialStyles.SIP.getDialStyle();

    private static Endpoint endpoint(TandbergEndpoint device) {
        Endpoint endpoint = new Endpoint();
        endpoint.setName("room");
        // The stub is created with port 0, and its actual port is read back here.
        endpoint.setAddress("127.0.0.1:" + device.port());
        endpoint.setUsername("admin");
        endpoint.setPassword("secret");
        return endpoint;
    }

    private static Meeting meeting(String id, String meetingId) {
        Meeting meeting = new Meeting();
        meeting.setId(id);
        meeting.setMeetingType(MeetingType.MEETME);
        meeting.setMeetingId(meetingId);
        meeting.setPasscode("42");
        meeting.setStart(new DateTime(2026, 12, 12, 10, 0));
        meeting.setEnd(new DateTime(2026, 12, 12, 11, 0));
        return meeting;
    }

    private TandbergEndpointState fetch(Endpoint endpoint) throws Exception {
        // A fresh client for each fetch, closed afterwards.
        try (AutoCloseableClient client = CONTEXT.getBean(EndpointTargetFactory.class).newAutoCloseableClient()) {
            return dispatcher.fetchEndpointState(endpoint, client);
        }
    }

    @Test
    void drivesCeEndpoint() throws Exception {
        TandbergEndpoint device = new TandbergEndpoint(0, "admin", "secret", 9);
        Endpoint endpoint = endpoint(device);

        assertTrue(dispatcher.pushMeetings(endpoint, sip, List.of(meeting("b1", "123456"), meeting("b2", "")), false));
        assertEquals(1, device.bookings.getElementsByTagName("Booking").getLength());
        assertEquals("123456.42@bridge.example", device.bookings.getElementsByTagName("Number").item(0).getTextContent());
        assertEquals("1500", device.bookings.getElementsByTagName("StartTimeBuffer").item(0).getTextContent());
        // Both Macros constants are installed, keyed by getMacroName.
        assertEquals(Map.of("ghost_dance", true, "virgin_moon", true), device.macros);

        dispatcher.dial(endpoint, "123456.42@bridge.example");
        // The second dial must not replace the active call, so callNumber keeps the first address.
        dispatcher.dial(endpoint, "999999@bridge.example");
        assertEquals("123456.42@bridge.example", device.callNumber);
        dispatcher.setMicrophoneMuted(endpoint, true);

        // The call, mute and details assertions below must hold even when the device returns an
        // empty status.
        device.emptyStatus = true;
        TandbergEndpointState state = fetch(endpoint);
        assertTrue(dispatcher.isCallActive(endpoint, null, state));
        // The active call maps back to meeting id b1, whose dial string was dialed.
        assertEquals("b1", dispatcher.getCallActiveInfo(endpoint, null, state));
        assertTrue(dispatcher.isMicrophoneMuted(endpoint, null, state));
        assertEquals("stand-in 9", dispatcher.getSystemDetails(endpoint, null, state).getSoftwareVersion());
        // An empty meeting list makes pushMeetings report false.
        assertFalse(dispatcher.pushMeetings(endpoint, sip, List.of(), false));

        dispatcher.hangUp(endpoint);
        assertNull(device.callNumber);
        endpoint.setPassword("wrong");
        // A rejected password surfaces as ExternalSystemException.
        assertThrows(ExternalSystemException.class, () -> dispatcher.hangUp(endpoint));
    }

    @Test
    void tcEndpointGetsNoMacroAndNoBookingId() throws Exception {
        TandbergEndpoint device = new TandbergEndpoint(0, "admin", "secret", 3);
        Endpoint endpoint = endpoint(device);

        assertTrue(dispatcher.pushMeetings(endpoint, sip, List.of(meeting("b1", "123456")), false));
        // This device gets no macros, and getCallActiveInfo returns null for it.
        assertTrue(device.macros.isEmpty());
        dispatcher.dial(endpoint, "123456.42@bridge.example");
        TandbergEndpointState state = fetch(endpoint);
        assertTrue(dispatcher.isCallActive(endpoint, null, state));
        assertNull(dispatcher.getCallActiveInfo(endpoint, null, state));
    }
}
