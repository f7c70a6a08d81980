package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.client.AutoCloseableClient;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.springframework.stereotype.Component;

import vc.bjn.catalyst.data.entity.Endpoint;

/**
 * Opens clients and targets for endpoints' HTTP APIs, logged in with the endpoint's credentials.
 */
@Component
public class EndpointTargetFactory {

    /**
     * Each call gives a new client, which the caller must close, as the try-with-resources blocks
     * do.
     */
    public AutoCloseableClient newAutoCloseableClient() {
        return new AutoCloseableClient();
    }

    public WebTarget forEndpoint(Client client, Endpoint endpoint) {
        return client.target("http://" + endpoint.getAddress())
                .register(HttpAuthenticationFeature.basic(endpoint.getUsername(), endpoint.getPassword()));
    }
}
