package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.bookings.cisco;

import org.joda.time.Seconds;

/**
 * How bookings are built: the start time buffer is how long before a meeting the endpoint shows it.
 */
public class CiscoBookingOptions {

    /**
     * Written to each Booking as whole seconds. Example: Seconds.seconds(300) gives
     * StartTimeBuffer 300.
     */
    private final Seconds startTimeBuffer;

    public CiscoBookingOptions(Seconds startTimeBuffer) {
        this.startTimeBuffer = startTimeBuffer;
    }

    public Seconds getStartTimeBuffer() {
        return startTimeBuffer;
    }
}
