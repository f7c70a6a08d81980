package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.macro;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The macros installed on endpoints: each is its name on the endpoint and a script under
 * /macros/ on the class path.
 */
public enum Macros {
    GHOST_DANCE("ghost_dance"),
    VIRGIN_MOON("virgin_moon");

    private final String macroName;

    Macros(String macroName) {
        this.macroName = macroName;
    }

    public String getMacroName() {
        return macroName;
    }

    public String getScript() {
        // Reads the script from the class path on every call, decoded as UTF-8. For example,
        // VIRGIN_MOON reads /macros/virgin_moon.js.
        try (InputStream script = Macros.class.getResourceAsStream("/macros/" + macroName + ".js")) {
            return new String(script.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked so that callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
