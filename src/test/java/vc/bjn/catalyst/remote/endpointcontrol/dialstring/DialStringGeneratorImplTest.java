package vc.bjn.catalyst.remote.endpointcontrol.dialstring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static vc.bjn.catalyst.common.enums.AddressStyle.HOSTNAME;
import static vc.bjn.helios.common.enums.MeetingType.*;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import vc.bjn.catalyst.common.enums.AddressStyle;
import vc.bjn.catalyst.common.enums.BuiltInDialStyles;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;
import vc.bjn.helios.common.enums.MeetingType;

class DialStringGeneratorImplTest {

    /**
     * The implementation is taken from a context scanning all of vc.bjn.
     */
    private static final DialStringGenerator generator = new AnnotationConfigApplicationContext("vc.bjn").getBean(DialStringGenerator.class);

    static Meeting meeting(MeetingType meetingType, String meetingId, String passcode) {
        Meeting meeting = new Meeting();
        meeting.setMeetingType(meetingType);
        meeting.setMeetingId(meetingId);
        meeting.setPasscode(passcode);
        return meeting;
    }

    @Test
    void dialStringFollowsTypeStyleAndHost() {
        DialStyle custom = new DialStyle();
        custom.setName("custom");
        custom.setFormatWithPasscode("{meetingid}*{passcode}@{host}");
        custom.setFormatWithoutPasscode("{meetingid}@{host}");
        DialStyle sip = BuiltInDialStyles.SIP.getDialStyle();

        // A null meeting and an empty meeting id both give null.
        assertNull(generator.getDialString("bridge", null, custom, HOSTNAME));
        assertNull(generator.getDialString("bridge", meeting(MEETME, "", "42"), custom, HOSTNAME));
        assertEquals("123456*42@bridge", generator.getDialString("bridge", meeting(MEETME, "123456", "42"), custom, HOSTNAME));
        // A null passcode selects formatWithoutPasscode.
        assertEquals("123456@bridge", generator.getDialString("bridge", meeting(MEETME, "123456", null), custom, HOSTNAME));
        // A null dial style falls back to meetingid.passcode@host, giving 123456.42@bridge.
        assertEquals("123456.42@bridge", generator.getDialString("bridge", meeting(MEETME, "123456", "42"), null, HOSTNAME));
        assertEquals("123456@pexip.example", generator.getDialString("bridge", meeting(TEAMS_PEXIP, "123456:pexip.example", null), custom, HOSTNAME));

        // Under the SIP style, ZOOM and SKYPE_FOR_BUSINESS get their own address forms.
        assertEquals("123456.42@zoomcrc.com", generator.getDialString("bridge", meeting(ZOOM, "123456", "42"), sip, HOSTNAME));
        assertEquals("123456webex.com", generator.getDialString("bridge", meeting(WEBEX, "123456", null), sip, HOSTNAME));
        assertEquals("123456@bridge;gruu;opaque=app:conf:focus:id:42",
                generator.getDialString("bridge", meeting(SKYPE_FOR_BUSINESS, "123456", "42"), sip, HOSTNAME));

        // Hosts set on the style override the bridge address. For Skype for Business the style
        // host also wins over lync.example in the meeting id.
        custom.setMeetMeHost("meet.example");
        custom.setSkypeForBusinessHost("skype.example");
        custom.setSkypeForBusinessFormat("sip:{meetingid}@{host}");
        assertEquals("123456@meet.example", generator.getDialString("bridge", meeting(MEETME, "123456", null), custom, HOSTNAME));
        assertEquals("sip:123456@skype.example", generator.getDialString("bridge", meeting(SKYPE_FOR_BUSINESS, "123456:lync.example", "42"), custom, HOSTNAME));

        // IP_ADDRESS resolves localhost to 127.0.0.1.
        assertEquals("123456@127.0.0.1", generator.getDialString("localhost", meeting(MEETME, "123456", null), sip, AddressStyle.IP_ADDRESS));
        // A new Endpoint with no settings yields bridge.example as host.
        assertEquals("123456@bridge.example", generator.getDialStringForMeeting(meeting(MEETME, "123456", null), new Endpoint(), sip));
    }

    @Test
    void meetingTypeRules() {
        // Panelist maps to PRIMETIME_PANELIST. An unknown name such as guest, or null, maps to
        // null.
        assertEquals(PRIMETIME_PANELIST, MeetingType.forPrimetimeRoleName("Panelist"));
        assertNull(MeetingType.forPrimetimeRoleName("guest"));
        assertNull(MeetingType.forPrimetimeRoleName(null));
        // All three checks return false for null rather than throwing.
        assertTrue(MeetingType.checkMeetingIdHasHost(TEAMS_WEBEX));
        assertFalse(MeetingType.checkMeetingIdHasHost(TEAMS));
        assertFalse(MeetingType.checkMeetingIdHasHost(null));
        assertTrue(MeetingType.isMultiVendor(ZOOM));
        assertFalse(MeetingType.isMultiVendor(MEETME));
        assertFalse(MeetingType.isMultiVendor(null));
    }
}
