package vc.bjn.catalyst.listenerservice.remote.http.handlers;

import org.glassfish.grizzly.http.server.HttpHandler;

/**
 * A Grizzly handler that is a Spring bean. ListenerService registers each one at the path of its
 * javax.ws.rs.Path annotation.
 */
public abstract class HttpHandlerBean extends HttpHandler {

    /**
     * The charset name that subclasses pass to Response.setCharacterEncoding.
     */
    protected static final String UTF_8 = "UTF-8";
}
