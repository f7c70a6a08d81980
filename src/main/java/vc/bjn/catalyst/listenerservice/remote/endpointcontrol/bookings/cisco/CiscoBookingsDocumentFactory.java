/*
 * Turns meetings into one XML Bookings document for an endpoint. For each meeting in list order,
 * it asks DialStringGenerator for a dial string built from the given endpoint and dial style and
 * skips the meeting when there is none. Otherwise it appends a Booking holding the id, the title,
 * the UTC start and end with the start buffer in seconds, the dial string and protocol, and
 * ConnectMode OBTP. An empty list gives a Bookings element with no children.
 */
package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.bookings.cisco;

import java.util.List;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.TandbergCommands;
import vc.bjn.catalyst.remote.endpointcontrol.dialstring.DialStringGenerator;

/**
 * Builds the Bookings document that an endpoint shows as its calendar, one Booking a meeting, each
 * joined with one button press (OBTP) by dialing the meeting's dial string.
 */
@Component
public class CiscoBookingsDocumentFactory {

    /**
     * ISO 8601 with no milliseconds, printed in UTC: a 14:00 start at +01:00 prints its time as
     * 13:00:00Z.
     */
    private static final DateTimeFormatter UTC_TIME = ISODateTimeFormat.dateTimeNoMillis().withZoneUTC();

    @Autowired
    private DialStringGenerator dialStringGenerator;

    public Document createBookings(Endpoint endpoint, DialStyle dialStyle, List<Meeting> meetings, CiscoBookingOptions options) {
        Document document = TandbergCommands.newDocument();
        Element bookings = (Element) document.appendChild(document.createElement("Bookings"));

        for (Meeting meeting : meetings) {
            String dialString = dialStringGenerator.getDialStringForMeeting(meeting, endpoint, dialStyle);
            // A meeting that cannot be dialed is not booked.
            if (dialString == null) {
                continue;
            }
            Element booking = append(bookings, "Booking", null);
            append(booking, "Id", meeting.getId());
            append(booking, "Title", meeting.getTitle());

            Element time = append(booking, "Time", null);
            append(time, "StartTime", UTC_TIME.print(meeting.getStart()));
            // The buffer is written as a plain count of seconds; Seconds.seconds(300) is written
            // as 300.
            append(time, "StartTimeBuffer", String.valueOf(options.getStartTimeBuffer().getSeconds()));
            append(time, "EndTime", UTC_TIME.print(meeting.getEnd()));

            // Each append returns the new child, so DialInfo, Calls and Call nest in one line and
            // call is the innermost element.
            Element call = append(append(append(booking, "DialInfo", null), "Calls", null), "Call", null);
            append(call, "Number", dialString);
            // Uses the same protocol names as the dial command, so H323 gives H323 and any other
            // value, null included, gives Sip.
            append(call, "Protocol", TandbergCommands.protocolName(endpoint.getSignalingProtocol()));

            append(booking, "ConnectMode", "OBTP");
        }
        return document;
    }

    /**
     * Creates the child in the parent's own document, appends it and sets its text. A null text
     * leaves the new element empty, which is how container elements such as Booking and Time are
     * made.
     */
    private static Element append(Element parent, String name, String text) {
        Element element = (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
        element.setTextContent(text);
        return element;
    }
}
