/*
 * Sends the endpoint's XML API requests through JAX-RS clients, with each target built by
 * EndpointTargetFactory. fetchState and sendCommand use a client the caller owns.
 * sendCommandsSequential and sendCommandsParallel each open their own AutoCloseableClient and
 * close it when done. sendCommand and both batch methods turn HTTP and transport failures into
 * ExternalSystemException through AbstractHttpDispatcher.transformHttpException.
 */
package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.AutoCloseableClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

import vc.bjn.catalyst.common.exceptions.ListenerServiceException.ExternalSystemException;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.AbstractHttpDispatcher;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.EndpointTargetFactory;

/**
 * Reads state from and sends commands to an endpoint's HTTP XML API: GET /getxml and POST /putxml.
 */
@Component
public class TandbergApiClient {

    @Autowired
    private EndpointTargetFactory endpointTargetFactory;

    // Jersey's exceptions pass through, so the caller can tell an unreadable reply apart.
    public Document fetchState(Client client, Endpoint endpoint, String location) {
        // Sends GET /getxml with the location query parameter set to the given value; Jersey reads
        // the reply body into a DOM Document.
        return endpointTargetFactory.forEndpoint(client, endpoint)
                .path("/getxml")
                .queryParam("location", location)
                .request()
                .get(Document.class);
    }

    public Document sendCommand(Client client, Endpoint endpoint, Document command) throws ExternalSystemException {
        try {
            // With a typed post, Jersey raises WebApplicationException for a non-2xx reply and
            // ProcessingException for a connection or reading failure.
            return putxml(client, endpoint).post(Entity.entity(command, MediaType.TEXT_XML_TYPE), Document.class);
        } catch (WebApplicationException | ProcessingException e) {
            throw AbstractHttpDispatcher.transformHttpException(e, endpoint);
        }
    }

    public void sendCommandsSequential(Endpoint endpoint, List<Document> commands) throws ExternalSystemException {
        try (AutoCloseableClient client = endpointTargetFactory.newAutoCloseableClient()) {
            // Commands go one at a time over one client. The first failure throws and stops the
            // loop, so later commands are not sent, and the client is still closed.
            for (Document command : commands) {
                sendCommand(client, endpoint, command);
            }
        }
    }

    // Every command is sent before any reply is awaited.
    public void sendCommandsParallel(Endpoint endpoint, List<Document> commands) throws ExternalSystemException {
        try (AutoCloseableClient client = endpointTargetFactory.newAutoCloseableClient()) {
            List<Future<Document>> replies = new ArrayList<>();
            for (Document command : commands) {
                replies.add(putxml(client, endpoint).async().post(Entity.entity(command, MediaType.TEXT_XML_TYPE), Document.class));
            }
            for (Future<Document> reply : replies) {
                // Replies are awaited in the order the commands were sent; the first failed one
                // throws, and the remaining futures are not awaited before the client is closed.
                reply.get();
            }
        } catch (ExecutionException e) {
            // The future wraps the real failure, so its cause is passed on, letting
            // transformHttpException report the HTTP status.
            throw AbstractHttpDispatcher.transformHttpException(e.getCause(), endpoint);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag; setting it again
            // lets the caller's thread still see the interrupt.
            Thread.currentThread().interrupt();
            throw AbstractHttpDispatcher.transformHttpException(e, endpoint);
        }
    }

    /**
     * Shared by the single and parallel senders, so both build the same POST /putxml request for
     * the endpoint.
     */
    private Invocation.Builder putxml(Client client, Endpoint endpoint) {
        return endpointTargetFactory.forEndpoint(client, endpoint).path("/putxml").request();
    }
}
