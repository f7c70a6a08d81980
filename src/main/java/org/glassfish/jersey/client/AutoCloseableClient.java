package org.glassfish.jersey.client;

/**
 * A Jersey client for try-with-resources; it lives in Jersey's package for JerseyClient's
 * protected constructor.
 */
public class AutoCloseableClient extends JerseyClient implements AutoCloseable {
}
