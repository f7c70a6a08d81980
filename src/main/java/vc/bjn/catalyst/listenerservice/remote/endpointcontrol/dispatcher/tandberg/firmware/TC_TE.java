package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.firmware;

import org.w3c.dom.Element;

/**
 * Firmware profile for TC and TE endpoints, and the fallback for any endpoint that a newer profile
 * does not claim. This firmware has no booking id, macros, HTTP client or certificate commands, so
 * those methods return null.
 */
public class TC_TE {

    /**
     * Always true, so it must stay last in the TandbergCommands profile list; any profile placed
     * after it would never be chosen.
     */
    public boolean isSupportedVersion(Element statusEl) {
        return true;
    }

    public String disconnect() {
        return "xCommand Call DisconnectAll";
    }

    /**
     * Evaluated as a boolean: true when at least one Call element has a Status child equal to
     * Connected, for example one connected call among two ringing ones.
     */
    public String isCallActive() {
        return "/Status/Call[Status = 'Connected']";
    }

    public String isMicrophoneMuted() {
        // True only when the Mute element's text is exactly On; Off, other text or a missing
        // element gives false.
        return "/Status/Audio/Microphones/Mute[text() = 'On']";
    }

    public String getProductId() {
        return "/Status/SystemUnit/ProductId/text()";
    }

    public String getSoftwareVersion() {
        return "/Status/SystemUnit/Software/Version/text()";
    }

    public String getSoftwareReleaseDate() {
        return "/Status/SystemUnit/Software/ReleaseDate/text()";
    }

    public String getBookingId() {
        return null;
    }

    public String removeMacro(String name) {
        return null;
    }

    public String listMacros() {
        return null;
    }

    public String addHttpClientAllowedHostname(String allowedHostnamePattern) {
        return null;
    }

    public String getHttpClientAllowedHostnames() {
        return null;
    }

    public String setMacroActive(String name, boolean shouldBeActive) {
        return null;
    }

    public String setMacroName(String oldName, String newName) {
        return null;
    }

    public String createOrUpdateMacroScript(String name) {
        return null;
    }

    public String setHttpClientEnabled(boolean shouldBeEnabled) {
        return null;
    }

    public String restartMacroRuntime() {
        return null;
    }

    public String listTrustedRootCertificateAuthorities() {
        return null;
    }

    public String addTrustedRootCertificateAuthority() {
        return null;
    }
}
