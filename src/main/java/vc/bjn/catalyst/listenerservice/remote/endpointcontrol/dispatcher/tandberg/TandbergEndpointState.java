package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg;

import org.w3c.dom.Document;

/**
 * One fetch of an endpoint's status and, when needed, its configuration.
 */
public class TandbergEndpointState {
    public Document status;
    /**
     * May be null when the fetch did not need the configuration.
     */
    public Document configuration;
}
