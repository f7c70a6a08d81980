/*
 * Controls a Tandberg/Cisco endpoint over HTTP. It reads the endpoint's status XML, uses it to
 * decide whether a call is active, and sends dial, hang-up, mute and bookings commands. The query
 * methods (isCallActive, getCallActiveInfo, isMicrophoneMuted, getSystemDetails) do no I/O. They
 * read a state the caller already got from fetchEndpointState, so one fetch can serve several
 * queries. dial and pushMeetings open their own client, fetch fresh state and act on it with that
 * same client. JAX-RS web and processing failures in pushMeetings and fetchEndpointState are
 * rethrown as whatever transformHttpException returns.
 */
package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg;

import java.util.List;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.AutoCloseableClient;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

import vc.bjn.catalyst.common.enums.ControlProtocol;
import vc.bjn.catalyst.common.exceptions.ListenerServiceException.ExternalSystemException;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;
import vc.bjn.catalyst.data.message.result.CallState;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.bookings.cisco.CiscoBookingOptions;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.bookings.cisco.CiscoBookingsDocumentFactory;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.AbstractHttpDispatcher;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.macro.CiscoMacroInstaller;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.macro.Macros;

@Component
@Profile({"default"})
public class TandbergHttpDispatcher extends AbstractHttpDispatcher<TandbergEndpointState> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TandbergHttpDispatcher.class);

    @Autowired private TandbergCommands tandbergCommands;
    @Autowired private TandbergApiClient tandbergApiClient;
    @Autowired private CiscoBookingsDocumentFactory ciscoBookingsDocumentFactory;
    @Autowired private CiscoMacroInstaller macroInstaller;

    // The value is wrapped in Seconds when building booking options, so the default 1500 means a
    // 1500-second (25-minute) buffer.
    @Value("${dispatcher.tandberg.http.start_time_buffer:1500}")
    private int startBufferTime;

    @Override
    public void dial(Endpoint endpoint, String bridgeAddress) throws ExternalSystemException {
        // The client is closed only after both the state fetch and the dial command have used it.
        try (AutoCloseableClient client = endpointTargetFactory.newAutoCloseableClient()) {
            TandbergEndpointState endpointState = this.fetchEndpointState(endpoint, client);

            // A dial while a call is active is skipped silently, with no exception, so repeated
            // dials leave a running call alone.
            if (!tandbergCommands.isCallActive(endpointState)) {
                LOGGER.trace("not in a call, dialing...");
                // The fetched state is passed in so the command builder can use the endpoint's
                // status and any configuration read with it.
                Document command = tandbergCommands.dial(bridgeAddress, endpoint.getSignalingProtocol(), endpointState);

                tandbergApiClient.sendCommand(
                        client,
                        endpoint,
                        command
                );
            } else {
                LOGGER.trace("in a call, skipping...");
            }
        }
    }

    @Override
    public void hangUp(Endpoint endpoint) throws ExternalSystemException {
        // Hang-up needs no prior state read, and its commands go out in parallel, so their order
        // is not guaranteed.
        List<Document> commands = tandbergCommands.disconnect();

        tandbergApiClient.sendCommandsParallel(endpoint, commands);
    }

    @Override
    public boolean isCallActive(Endpoint endpoint, Client client, TandbergEndpointState endpointState) throws ExternalSystemException {

        // Endpoint and client are ignored here and in the three queries below; the answer comes
        // only from the state passed in.
        return tandbergCommands.isCallActive(endpointState);

    }

    @Override
    public String getCallActiveInfo(Endpoint endpoint, Client client, TandbergEndpointState endpointState) {

        return tandbergCommands.getBookingId(endpointState);

    }

    @Override
    public boolean isMicrophoneMuted(Endpoint endpoint, Client client, TandbergEndpointState endpointState) throws ExternalSystemException {

        return tandbergCommands.isMicrophoneMuted(endpointState);

    }

    @Override
    public CallState getSystemDetails(Endpoint endpoint, Client client, TandbergEndpointState endpointState) throws ExternalSystemException {

        return tandbergCommands.getSystemDetails(endpointState);

    }

    @Override
    public void setMicrophoneMuted(Endpoint endpoint, boolean shouldMute) throws ExternalSystemException {
        List<Document> commands = tandbergCommands.setMicrophoneMuted(shouldMute);

        // Mute commands are sent sequentially, so they reach the endpoint in list order, unlike
        // hang-up.
        tandbergApiClient.sendCommandsSequential(endpoint, commands);
    }

    @Override
    public boolean pushMeetings(Endpoint endpoint, DialStyle dialStyle, List<Meeting> meetings, boolean force) throws ExternalSystemException {
        try {
            try (AutoCloseableClient client = endpointTargetFactory.newAutoCloseableClient()) {
                TandbergEndpointState endpointState = this.fetchEndpointState(endpoint, client);

                // With force set, meetings are pushed even during an active call; without it, an
                // active call returns false and nothing is sent.
                if (!force && isCallActive(endpoint, client, endpointState)) {
                    return false;
                }

                CiscoBookingOptions bookingOptions = new CiscoBookingOptions(Seconds.seconds(startBufferTime));

                Document bookings = ciscoBookingsDocumentFactory.createBookings(endpoint, dialStyle, meetings, bookingOptions);

                // The logged count is the number of child nodes under the bookings root element.
                LOGGER.info("Pushing {} meetings to {}.", bookings.getDocumentElement().getChildNodes().getLength(), endpoint.getName());

                WebTarget target = endpointTargetFactory.forEndpoint(client, endpoint);
                // post with String.class throws a WebApplicationException on a non-success status,
                // which the outer catch converts; the body itself is discarded.
                target
                        .path("/bookingsputxml")
                        .request()
                        .header("User-Agent", "BJR Http User Agent (compatible; MSIE 5.5; Windows NT 5.0)")
                        .post(Entity.entity(bookings, MediaType.TEXT_XML_TYPE), String.class);

                //install the macros on the endpoint after the bookings are pushed
                macroInstaller.installMacro(client, Macros.GHOST_DANCE,  endpoint, endpointState, dialStyle);
                // A failure in either macro install propagates after the bookings were already
                // posted, so the endpoint can hold new bookings even when this method throws.
                macroInstaller.installMacro(client, Macros.VIRGIN_MOON,  endpoint, endpointState, dialStyle);
            }

            // True is reached only after the bookings post and both macro installs complete
            // without an exception.
            return true;
        } catch (WebApplicationException | ProcessingException e) {
            throw transformHttpException(e, endpoint);
        }
    }

    @Override
    public TandbergEndpointState fetchEndpointState(Endpoint endpoint, Client client) throws ExternalSystemException {
        try {
            TandbergEndpointState endpointState = new TandbergEndpointState();

            try {
                // The normal path reads /Status through the API client.
                endpointState.status = tandbergApiClient.fetchState(client, endpoint, "/Status");
            } catch (BadRequestException e) {
                // Only a parse failure whose cause is "Premature end of file." falls back to a
                // direct GET of /status.xml; any other bad request is rethrown unchanged.
                if (e.getCause() instanceof SAXParseException && "Premature end of file.".equals(e.getCause().getMessage())) {
                    endpointState.status = endpointTargetFactory.forEndpoint(client, endpoint)
                            .path("/status.xml")
                            .request()
                            .get(Document.class);
                } else throw e;
            }


            // Configuration is fetched only when the commands helper says this state needs it,
            // which saves a second request; otherwise the configuration field is left unset.
            if (tandbergCommands.doesEndpointStateRequireConfiguration(endpointState)) {

                endpointState.configuration = tandbergApiClient.fetchState(client, endpoint, "/Configuration");

            }

            return endpointState;
        } catch (WebApplicationException | ProcessingException e) {
            throw transformHttpException(e, endpoint);
        }
    }

    @Override
    public ControlProtocol getControlProtocol() {

        // Identifies this dispatcher as the handler for the TANDBERG_HTTP protocol.
        return ControlProtocol.TANDBERG_HTTP;

    }
}
