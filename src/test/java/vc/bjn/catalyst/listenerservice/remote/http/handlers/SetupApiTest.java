package vc.bjn.catalyst.listenerservice.remote.http.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Reader;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import org.glassfish.grizzly.http.server.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StormApi;
import vc.bjn.catalyst.listenerservice.ListenerService;

class SetupApiTest {

    /**
     * The CookieManager keeps the session cookie, so the login's authorization carries over.
     * private.der can then be fetched without a token.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private String base;

    private HttpResponse<byte[]> send(String method, String path, String form, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, HttpRequest.BodyPublishers.ofString(form));
        if (token != null) {
            request.header("X-Access-Token", token);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static Properties load(Path file) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void logsInConfiguresAndServesTheKey(@TempDir Path configDir) throws Exception {
        StormApi storm = new StormApi(0, "alice", "wonderland");
        // Binding port 0 yields a free port, which is released again for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.port", String.valueOf(socket.getLocalPort()));
        }
        // These system properties must be set before ListenerService.start reads them.
        System.setProperty("api.uri", "http://127.0.0.1:" + storm.port() + "/api/");
        System.setProperty("listener.config.dir", configDir.toString());
        base = "http://127.0.0.1:" + System.getProperty("http.port") + "/system/";
        HttpServer server = ListenerService.start();

        try {
            // Config refuses calls without a login, config rejects GET, and a wrong password gets
            // 401.
            assertEquals(401, send("POST", "config", "listenerServiceId=ls-1", null).statusCode());
            assertEquals(405, send("GET", "config", "", null).statusCode());
            assertEquals(401, send("POST", "login", "username=alice&password=wrong", null).statusCode());
            byte[] login = send("POST", "login", "username=alice&password=wonderland", null).body();
            String token = new ObjectMapper().readTree(login).get("access_token").asText();
            // Logged in but no key created yet, so the answer is 404.
            assertEquals(404, send("GET", "private.der", "", null).statusCode());

            // exchangeServiceVersion=exchange is stored as EXCHANGE20XX. Giving apiUrl stores it
            // as api.uri and sets api.alternate to true.
            assertEquals(200, send("POST", "config", "listenerServiceId=ls-1&listenerServiceName=Lobby&exchange=true"
                    + "&exchangeServiceVersion=exchange&exchangeDomain=CORP&exchangeUsername=svc&exchangePassword=pw"
                    + "&exchangeSoapUri=https://mail.example/ews&apiUrl=http://alt.example/api/", token).statusCode());
            Properties listener = load(configDir.resolve("listener.properties"));
            assertEquals("Lobby", listener.getProperty("listenerServiceName"));
            assertEquals("http://alt.example/api/", listener.getProperty("api.uri"));
            assertEquals("true", listener.getProperty("api.alternate"));
            assertEquals("EXCHANGE20XX", listener.getProperty("exchange.serviceVersion"));
            assertEquals("CORP", listener.getProperty("exchange.domain"));
            assertEquals("Example Enterprise", listener.getProperty("enterprise.name"));
            // Without listenerServiceId the call gets 502. credentials.properties from the
            // previous call keeps its access token.
            assertEquals(502, send("POST", "config", "listenerServiceName=Lobby", token).statusCode());
            assertFalse(load(configDir.resolve("credentials.properties")).getProperty("accessToken").isEmpty());

            // encrypt=true creates private-1.der, the first free number in the empty temporary
            // folder, and returns its download path.
            assertEquals("{\"privateKeyUrl\":\"/system/private.der\"}",
                    new String(send("POST", "config", "listenerServiceId=ls-1&encrypt=true", token).body()));
            // No token here; the session cookie alone authorizes the download.
            byte[] privateKey = send("GET", "private.der", "", null).body();
            assertArrayEquals(Files.readAllBytes(configDir.resolve("private-1.der")), privateKey);
            KeyFactory rsa = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(storm.publicKey)));
            // A matching modulus shows the served private key pairs with the base64 X.509 public
            // key that storm received.
            assertEquals(publicKey.getModulus(), ((RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(privateKey))).getModulus());

            // keyUploaded=true then records the key's absolute path in listener.properties.
            assertEquals(200, send("POST", "config", "listenerServiceId=ls-1&keyUploaded=true", token).statusCode());
            assertEquals(configDir.resolve("private-1.der").toAbsolutePath().toString(),
                    load(configDir.resolve("listener.properties")).getProperty("privateKeyFile"));

            assertEquals(200, send("DELETE", "login", "", null).statusCode());
            assertEquals(2, storm.clientPorts.size()); // the login and config handlers each reuse one connection
            // After logout the old token no longer authorizes config.
            assertEquals(401, send("POST", "config", "listenerServiceId=ls-1", token).statusCode());
        } finally {
            // In finally, so the server stops and its port is freed even when an assertion fails.
            server.shutdownNow();
        }
    }
}
