/*
 * Provides the CE firmware flavour of TC_TE: the command text and XPath expressions used to read
 * and drive an endpoint. Each method returns either a fixed string or a MessageFormat pattern
 * filled with its arguments, and none of them contacts the endpoint. isSupportedVersion is the
 * gate that decides from a status element's apiVersion whether this variant applies.
 */
package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.firmware;

import java.text.MessageFormat;

import org.w3c.dom.Element;

public class CE extends TC_TE {

    @Override
    public boolean isSupportedVersion(Element statusEl) {
        try {
            // For example, apiVersion "4" or "7" gives true and "3" gives false; a missing or
            // non-numeric attribute makes parseInt throw, which also gives false.
            int apiVersion = Integer.parseInt(statusEl.getAttribute("apiVersion"));
            return apiVersion >= 4; //API version 4 and every later version
        }catch(NumberFormatException ignoredException){
            return false;
        }
    }

    @Override
    public String disconnect() {
        return "xCommand Call Disconnect";
    }

    @Override
    public String isCallActive() {
        // This XPath matches any Call element under Status rather than a text value.
        return "/Status/Call";
    }

    @Override
    public String isMicrophoneMuted() {
        // Only a Microphones element whose Mute text is exactly 'On' matches; 'Off' yields no
        // match.
        return "/Status/Audio/Microphones[Mute/text() = 'On']";
    }

    @Override
    public String getProductId() {
        return "/Status/SystemUnit/ProductId/text()";
    }

    @Override
    public String getSoftwareVersion() {
        return "/Status/SystemUnit/Software/Version/text()";
    }

    @Override
    public String getSoftwareReleaseDate() {
        return "/Status/SystemUnit/Software/ReleaseDate/text()";
    }

    @Override
    public String getBookingId() {
        return "/Status/Conference/Call/BookingId/text()";
    }

    @Override
    public String removeMacro(String name) {
        // For example, removeMacro("m") produces xCommand Macros Macro Remove Name:"m", with the
        // name inside double quotes.
        return MessageFormat.format("xCommand Macros Macro Remove Name:\"{0}\"", name);
    }

    @Override
    public String listMacros() {
        return "xCommand Macros Macro Get";
    }

    @Override
    public String addHttpClientAllowedHostname(String allowedHostnamePattern) {
        return MessageFormat.format("xCommand HttpClient Allow Hostname Add Expression: \"{0}\"", allowedHostnamePattern);
    }

    @Override
    public String getHttpClientAllowedHostnames() {
        return "xCommand HttpClient Allow Hostname List";
    }

    @Override
    public String setMacroActive(String name, boolean shouldBeActive) {
        // For example, (true, "m") yields xCommand Macros Macro Activate Name: "m", and false
        // switches the verb to Deactivate.
        return MessageFormat.format(
                "xCommand Macros Macro {0} Name: \"{1}\"",
                (shouldBeActive ? "Activate" : "Deactivate"),
                name
        );
    }

    @Override
    public String setMacroName(String oldName, String newName) {
        // Overwrite:True lets the rename replace a macro that already has the new name.
        return MessageFormat.format(
                "xCommand Macros Macro Rename Overwrite:True Name: \"{0}\" NewName: \"{1}\"",
                oldName,
                newName
        );
    }

    @Override
    public String createOrUpdateMacroScript(String name) {
        // The command carries only the name and flags; Overwrite: True replaces an existing macro
        // of the same name.
        return MessageFormat.format(
                "xCommand Macros Macro Save Overwrite: True Transpile: False Name: \"{0}\"",
                name
        );
    }

    @Override
    public String setHttpClientEnabled(boolean shouldBeEnabled) {
        // For example, true gives xConfiguration HttpClient Mode: On and false gives Mode: Off.
        return MessageFormat.format("xConfiguration HttpClient Mode: {0}", shouldBeEnabled ? "On" : "Off");
    }

    @Override
    public String restartMacroRuntime() {
        return "xCommand Macros Runtime Restart";
    }

    @Override
    public String listTrustedRootCertificateAuthorities() {
        return "xCommand Security Certificates CA Show";
    }

    @Override
    public String addTrustedRootCertificateAuthority() {
        return "xCommand Security Certificates CA Add";
    }
}
