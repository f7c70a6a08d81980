/*
 * Builds the application from one annotation-driven Spring context and serves it with a Grizzly
 * HTTP server. start loads an optional listener.properties from the listener.config.dir directory
 * (conf by default) and scans vc.bjn for components. It then refreshes the context, registers
 * every HttpHandlerBean bean at the path in its @Path annotation, and starts the server on
 * http.port (8080 by default). main runs start and then joins its own thread, which never finishes
 * by itself, so the process stays up until it is stopped.
 */
package vc.bjn.catalyst.listenerservice;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.Path;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.ResourcePropertySource;

import vc.bjn.catalyst.listenerservice.remote.http.handlers.HttpHandlerBean;

/**
 * Starts the listener service: a Spring context of every component under vc.bjn, and an HTTP
 * server on http.port with each HttpHandlerBean at its @Path.
 */
public class ListenerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ListenerService.class);

    public static void main(String[] args) throws IOException, InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public static HttpServer start() throws IOException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();

        // What the setup wizard wrote takes effect at the next start; -D settings still win.
        File listenerProperties = new File(System.getProperty("listener.config.dir", "conf"), "listener.properties");
        if (listenerProperties.exists()) {
            context.getEnvironment().getPropertySources().addLast(new ResourcePropertySource(new FileSystemResource(listenerProperties)));
        }
        // The file's source must be added before refresh, because @Value fields are resolved while
        // the context refreshes.
        context.scan("vc.bjn");
        context.refresh();

        int port = Integer.parseInt(context.getEnvironment().getProperty("http.port", "8080"));
        HttpServer server = new HttpServer();
        server.addListener(new NetworkListener("listener-service", NetworkListener.DEFAULT_NETWORK_HOST, port));
        for (HttpHandlerBean handler : context.getBeansOfType(HttpHandlerBean.class).values()) {
            // Every HttpHandlerBean class must carry @Path; getAnnotation returns null otherwise,
            // and start fails here.
            server.getServerConfiguration().addHttpHandler(handler, handler.getClass().getAnnotation(Path.class).value());
        }
        server.start();
        LOGGER.info("Listener service listening on port {}", port);
        return server;
    }
}
