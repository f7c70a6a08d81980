package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for storm, the vendor's REST API, so that the setup API can be tried and tested here.
 * It serves under /api/ only what the setup API asks: POST auth/oauth (password and
 * client_credentials grants) and GET and PATCH enterprises/self, with tokens and the enterprise's
 * public key kept in memory.
 *
 * Run: java stubs/StormApi.java PORT USERNAME PASSWORD
 */
public class StormApi {

    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final String username;
    private final String password;
    private final Set<String> tokens = new HashSet<>();

    public volatile String publicKey;
    public final Set<Integer> clientPorts = new HashSet<>();

    public StormApi(int port, String username, String password) throws IOException {
        this.username = username;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StormApi storm = new StormApi(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Storm stand-in on http://127.0.0.1:" + storm.port() + "/api/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().replaceFirst("^/api/+", "");
        System.out.println(request);
        clientPorts.add(exchange.getRemoteAddress().getPort());
        Map<String, String> json = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean issued = tokens.contains(exchange.getRequestHeaders().getFirst("X-Access-Token"));

        String reply = null;
        if (request.equals("POST auth/oauth")) {
            String grantType = json.get("grant_type");
            // A client_credentials grant is refused unless the request already carries a token
            // issued here, so a password grant has to come first.
            boolean granted = "password".equals(grantType)
                    ? username.equals(json.get("username")) && password.equals(json.get("password"))
                    : "client_credentials".equals(grantType) && issued
                            && !json.getOrDefault("client_id", "").isEmpty() && "listener_service".equals(json.get("scope"));
            if (granted) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply = "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}";
            }
        } else if (issued && request.endsWith(" enterprises/self")) {
            if (request.startsWith("PATCH") && json.containsKey("publicKey")) {
                publicKey = json.get("publicKey");
            }
            reply = "{\"id\":\"1\",\"name\":\"Example Enterprise\",\"publicKey\":" + (publicKey == null ? "null" : "\"" + publicKey + "\"") + "}";
        }

        byte[] bytes = (reply == null ? "{\"error\":\"unauthorized\"}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 401 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // Reads the flat JSON objects of string values that the setup API sends.
    private static Map<String, String> parse(String body) {
        Map<String, String> fields = new HashMap<>();
        Matcher field = JSON_FIELD.matcher(body);
        while (field.find()) {
            fields.put(field.group(1), field.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return fields;
    }
}
