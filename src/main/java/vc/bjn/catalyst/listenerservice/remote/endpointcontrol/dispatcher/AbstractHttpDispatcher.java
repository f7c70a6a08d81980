package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher;

import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;

import org.springframework.beans.factory.annotation.Autowired;

import vc.bjn.catalyst.common.enums.ControlProtocol;
import vc.bjn.catalyst.common.exceptions.ListenerServiceException.ExternalSystemException;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.data.entity.Meeting;
import vc.bjn.catalyst.data.message.result.CallState;

/**
 * Base of the dispatchers that drive an endpoint over HTTP. S is what one fetch of the endpoint's
 * state holds; the reads take it so that one fetch serves several of them.
 */
public abstract class AbstractHttpDispatcher<S> {

    @Autowired
    protected EndpointTargetFactory endpointTargetFactory;

    /**
     * Commands open their own client. The reads below are handed a client and a fetched state.
     */
    public abstract void dial(Endpoint endpoint, String bridgeAddress) throws ExternalSystemException;

    public abstract void hangUp(Endpoint endpoint) throws ExternalSystemException;

    public abstract boolean isCallActive(Endpoint endpoint, Client client, S endpointState) throws ExternalSystemException;

    public abstract String getCallActiveInfo(Endpoint endpoint, Client client, S endpointState) throws ExternalSystemException;

    public abstract boolean isMicrophoneMuted(Endpoint endpoint, Client client, S endpointState) throws ExternalSystemException;

    public abstract CallState getSystemDetails(Endpoint endpoint, Client client, S endpointState) throws ExternalSystemException;

    public abstract void setMicrophoneMuted(Endpoint endpoint, boolean shouldMute) throws ExternalSystemException;

    public abstract boolean pushMeetings(Endpoint endpoint, DialStyle dialStyle, List<Meeting> meetings, boolean force) throws ExternalSystemException;

    public abstract S fetchEndpointState(Endpoint endpoint, Client client) throws ExternalSystemException;

    public abstract ControlProtocol getControlProtocol();

    /**
     * Names the endpoint and the HTTP status, or the transport error, of a failed request.
     */
    public static ExternalSystemException transformHttpException(Throwable e, Endpoint endpoint) {
        // A WebApplicationException gives its status, such as HTTP 401. Any other error gives its
        // message, which may be null.
        String reason = e instanceof WebApplicationException
                ? "HTTP " + ((WebApplicationException) e).getResponse().getStatus()
                : e.getMessage();
        return new ExternalSystemException("Endpoint " + endpoint.getName() + " at " + endpoint.getAddress() + " failed: " + reason, e);
    }
}
