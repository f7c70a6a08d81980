package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for a video endpoint's HTTP XML API, so that the listener service can be tried and
 * tested without a device. It is not the device: it keeps a small state in memory (call, microphone,
 * HTTP client mode, macros, bookings) and answers from it. apiVersion 4 and later act as CE
 * firmware, earlier ones as TC. "empty-status" makes /getxml?location=/Status answer an empty body,
 * as some endpoints do.
 *
 * Run: java stubs/TandbergEndpoint.java PORT USERNAME PASSWORD API_VERSION [empty-status]
 */
public class TandbergEndpoint {

    private final HttpServer server;
    private final String authorization;
    private final int apiVersion;

    public volatile boolean emptyStatus;
    public String callNumber;
    public String callBookingId = "";
    public boolean muted;
    public String httpClientMode = "Off";
    public final Map<String, Boolean> macros = new TreeMap<>();
    public Document bookings;

    public TandbergEndpoint(int port, String username, String password, int apiVersion) throws IOException {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.apiVersion = apiVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        TandbergEndpoint endpoint = new TandbergEndpoint(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]));
        endpoint.emptyStatus = args.length > 4 && args[4].equals("empty-status");
        System.out.println("Endpoint stand-in on 127.0.0.1:" + endpoint.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String request = exchange.getRequestMethod() + " " + uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(request + " " + body);

        int status = 200;
        String reply = "<Result status=\"OK\"/>";
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                reply = "";
            } else if (request.equals("GET /getxml?location=/Status")) {
                reply = emptyStatus ? "" : status();
            } else if (request.equals("GET /status.xml")) {
                reply = status();
            } else if (request.equals("GET /getxml?location=/Configuration")) {
                reply = "<Configuration><HttpClient><Mode>" + httpClientMode + "</Mode></HttpClient></Configuration>";
            } else if (request.equals("POST /putxml")) {
                reply = putxml(parse(body).getDocumentElement());
            } else if (request.equals("POST /bookingsputxml")) {
                bookings = parse(body);
            } else {
                status = 404;
                reply = "";
            }
        } catch (Exception e) {
            status = 400;
            reply = "<Result status=\"Error\"><Reason>" + e.getMessage() + "</Reason></Result>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String status() {
        String call = callNumber == null ? "" : "<Call><Status>Connected</Status><RemoteNumber>" + callNumber + "</RemoteNumber></Call>"
                + "<Conference><Call><BookingId>" + callBookingId + "</BookingId></Call></Conference>";
        return "<Status apiVersion=\"" + apiVersion + "\"><SystemUnit><ProductId>Endpoint stand-in</ProductId>"
                + "<Software><Version>stand-in " + apiVersion + "</Version><ReleaseDate>2026-01-01</ReleaseDate></Software></SystemUnit>"
                + "<Audio><Microphones><Mute>" + (muted ? "On" : "Off") + "</Mute></Microphones></Audio>" + call + "</Status>";
    }

    private String putxml(Element root) throws Exception {
        if (root.getTagName().equals("Configuration")) {
            httpClientMode = text(root, "HttpClient/Mode");
            return "<Result status=\"OK\"/>";
        }
        Element command = (Element) xpath("//*[@command = 'True']", root, XPathConstants.NODE);
        String path = command.getTagName();
        for (Node parent = command.getParentNode(); parent != root; parent = parent.getParentNode()) {
            path = parent.getNodeName() + "/" + path;
        }
        switch (path) {
            case "Dial":
                callNumber = text(command, "Number");
                callBookingId = bookings == null ? "" : (String) xpath("/Bookings/Booking[DialInfo/Calls/Call/Number = '" + callNumber + "']/Id", bookings, XPathConstants.STRING);
                break;
            case "Call/Disconnect":
            case "Call/DisconnectAll":
                callNumber = null;
                break;
            case "Audio/Microphones/Mute":
            case "Audio/Microphones/Unmute":
                muted = command.getTagName().equals("Mute");
                break;
            case "Macros/Macro/Save":
                // The macro body is only checked for presence and then dropped, unlike a real
                // endpoint, which stores it as the macro's code.
                text(command, "body");
                macros.put(text(command, "Name"), false);
                break;
            case "Macros/Macro/Activate":
                if (macros.replace(text(command, "Name"), true) == null) {
                    throw new IllegalArgumentException("No such macro");
                }
                break;
            case "Macros/Macro/Get":
                StringBuilder list = new StringBuilder("<Command><MacroGetResult status=\"OK\">");
                macros.forEach((name, active) -> list.append("<Macro><Name>").append(name).append("</Name><Active>").append(active).append("</Active></Macro>"));
                return list.append("</MacroGetResult></Command>").toString();
            // This stub only answers OK, whereas a real CE endpoint restarts its macro runtime on
            // this command.
            case "Macros/Runtime/Restart":
                break;
            default:
                throw new IllegalArgumentException("Unknown command " + path);
        }
        return "<Result status=\"OK\"/>";
    }

    private static String text(Element parent, String path) throws Exception {
        Node node = (Node) xpath(path, parent, XPathConstants.NODE);
        if (node == null) {
            throw new IllegalArgumentException("Missing " + path);
        }
        return node.getTextContent();
    }

    private static Object xpath(String expression, Object item, javax.xml.namespace.QName type) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, item, type);
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
