package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import vc.bjn.catalyst.common.enums.SignalingProtocol;
import vc.bjn.catalyst.data.message.result.CallState;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.firmware.CE;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.firmware.TC_TE;

/**
 * Reads an endpoint's state and builds its commands with the firmware profile that the endpoint's
 * status claims. Commands are written as xAPI lines and sent as the XML API's documents.
 */
@Component
public class TandbergCommands {

    // Newest profile first; TC_TE takes any status that CE does not claim.
    private static final List<TC_TE> FIRMWARES = List.of(new CE(), new TC_TE());

    // Key: value or Key: "quoted value", with or without a space after the colon.
    private static final Pattern ARGUMENT = Pattern.compile("(\\w+):\\s*(?:\"([^\"]*)\"|(\\S+))");

    /**
     * Runs on every read. TC_TE accepts any status, so with this list orElseThrow never throws.
     */
    public TC_TE getFirmware(TandbergEndpointState endpointState) {
        Element statusEl = endpointState.status.getDocumentElement();
        return FIRMWARES.stream().filter(firmware -> firmware.isSupportedVersion(statusEl)).findFirst().orElseThrow();
    }

    public boolean isCallActive(TandbergEndpointState endpointState) {
        // True when at least one node matches; the XPath boolean of an empty node set is false.
        return (Boolean) evaluate(getFirmware(endpointState).isCallActive(), endpointState.status, XPathConstants.BOOLEAN);
    }

    public String getBookingId(TandbergEndpointState endpointState) {
        String expression = getFirmware(endpointState).getBookingId();
        // A profile without a booking id returns a null expression. An empty result counts as no
        // booking too, so callers get null in both cases.
        String bookingId = expression == null ? "" : evaluateString(expression, endpointState.status);
        return bookingId.isEmpty() ? null : bookingId;
    }

    public boolean isMicrophoneMuted(TandbergEndpointState endpointState) {
        return (Boolean) evaluate(getFirmware(endpointState).isMicrophoneMuted(), endpointState.status, XPathConstants.BOOLEAN);
    }

    public CallState getSystemDetails(TandbergEndpointState endpointState) {
        TC_TE firmware = getFirmware(endpointState);
        CallState callState = new CallState();
        // Missing elements read as empty strings.
        callState.setProductId(evaluateString(firmware.getProductId(), endpointState.status));
        callState.setSoftwareVersion(evaluateString(firmware.getSoftwareVersion(), endpointState.status));
        callState.setSoftwareReleaseDate(evaluateString(firmware.getSoftwareReleaseDate(), endpointState.status));
        return callState;
    }

    // The macro installer reads /Configuration/HttpClient/Mode, so only firmware with macros needs it.
    public boolean doesEndpointStateRequireConfiguration(TandbergEndpointState endpointState) {
        return getFirmware(endpointState).listMacros() != null;
    }

    public Document dial(String address, SignalingProtocol protocol, TandbergEndpointState endpointState) {
        return toDocument("xCommand Dial Number: \"" + address + "\" Protocol: " + protocolName(protocol), null);
    }

    // The API's name of a call protocol; SIP is the default.
    public static String protocolName(SignalingProtocol protocol) {
        return protocol == SignalingProtocol.H323 ? "H323" : "Sip";
    }

    // The firmware is not known without a state, so the disconnect command of every profile is sent.
    public List<Document> disconnect() {
        // One command per profile, in FIRMWARES order: CE's first, then TC_TE's.
        List<Document> commands = new ArrayList<>();
        for (TC_TE firmware : FIRMWARES) {
            commands.add(toDocument(firmware.disconnect(), null));
        }
        return commands;
    }

    public List<Document> setMicrophoneMuted(boolean shouldMute) {
        // Example: true gives xCommand Audio Microphones Mute, sent as
        // Command/Audio/Microphones/Mute with command="True".
        return Collections.singletonList(toDocument("xCommand Audio Microphones " + (shouldMute ? "Mute" : "Unmute"), null));
    }

    /**
     * Turns an xAPI line into the XML API's document: the words before the first argument are the
     * element path under Command or Configuration, and each argument becomes a child element of
     * the last one, which is marked command="True" under Command. A body, such as a macro's
     * script, goes in a body element of the command.
     */
    public Document toDocument(String xapi, String body) {
        // The first Key: value match marks where the path ends; with no match, the whole line is
        // the path.
        Matcher argument = ARGUMENT.matcher(xapi);
        boolean hasArgument = argument.find();
        // Example: xCommand Dial Number: "x" Protocol: Sip gives the path xCommand, Dial.
        String[] path = xapi.substring(0, hasArgument ? argument.start() : xapi.length()).trim().split("\\s+");

        Document document = newDocument();
        // Drops the leading x, so xCommand becomes the Command root and xConfiguration the
        // Configuration root.
        Element element = (Element) document.appendChild(document.createElement(path[0].substring(1)));
        for (int i = 1; i < path.length; i++) {
            element = (Element) element.appendChild(document.createElement(path[i]));
        }
        // Only commands are marked; configuration elements are not.
        if ("xCommand".equals(path[0])) {
            element.setAttribute("command", "True");
        }
        // Arguments are added in line order, and a repeated key gives a repeated element.
        for (; hasArgument; hasArgument = argument.find()) {
            // Group 2 is quoted text without its quotes; group 3 is a bare word.
            String value = argument.group(2) != null ? argument.group(2) : argument.group(3);
            element.appendChild(document.createElement(argument.group(1))).setTextContent(value);
        }
        // The body goes after the arguments.
        if (body != null) {
            element.appendChild(document.createElement("body")).setTextContent(body);
        }
        return document;
    }

    public static Document newDocument() {
        try {
            // Returns a new, empty document on every call.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String evaluateString(String expression, Document document) {
        // Gives an empty string when nothing matches.
        return (String) evaluate(expression, document, XPathConstants.STRING);
    }

    private static Object evaluate(String expression, Document document, QName returnType) {
        try {
            // Creates a new XPath object on each call, because XPath objects are not thread-safe
            // and this component is shared.
            return XPathFactory.newInstance().newXPath().evaluate(expression, document, returnType);
        } catch (XPathExpressionException e) {
            // A bad expression is a coding error, so it is rethrown unchecked.
            throw new IllegalStateException("Bad XPath expression " + expression, e);
        }
    }
}
