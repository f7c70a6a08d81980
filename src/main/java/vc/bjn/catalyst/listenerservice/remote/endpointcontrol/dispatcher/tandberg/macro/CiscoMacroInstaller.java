/*
 * Installs a macro through the endpoint's XML API, using the firmware profile chosen from the
 * fetched state. Firmware that lists no macros is skipped. Otherwise, the endpoint's HTTP client
 * is turned on if the fetched configuration does not show it as On, and the macro list is fetched.
 * A missing macro is then created with its script, made active, and the macro runtime is
 * restarted, in that order. The state must have been fetched with its configuration, and every
 * command goes over the caller's client.
 */
package vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.macro;

import javax.ws.rs.client.Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;

import vc.bjn.catalyst.common.exceptions.ListenerServiceException.ExternalSystemException;
import vc.bjn.catalyst.data.entity.DialStyle;
import vc.bjn.catalyst.data.entity.Endpoint;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.TandbergApiClient;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.TandbergCommands;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.TandbergEndpointState;
import vc.bjn.catalyst.listenerservice.remote.endpointcontrol.dispatcher.tandberg.firmware.TC_TE;

/**
 * Installs a macro on an endpoint whose firmware runs macros, once: a macro already listed on the
 * endpoint is left as it is.
 */
@Component
public class CiscoMacroInstaller {
    private static final Logger LOGGER = LoggerFactory.getLogger(CiscoMacroInstaller.class);

    @Autowired private TandbergCommands tandbergCommands;
    @Autowired private TandbergApiClient tandbergApiClient;

    public void installMacro(Client client, Macros macro, Endpoint endpoint, TandbergEndpointState endpointState, DialStyle dialStyle) throws ExternalSystemException {
        TC_TE firmware = tandbergCommands.getFirmware(endpointState);
        if (firmware.listMacros() == null) {
            return;
        }

        // Macros need the endpoint's HTTP client.
        if (!"On".equals(TandbergCommands.evaluateString("/Configuration/HttpClient/Mode", endpointState.configuration))) {
            send(client, endpoint, firmware.setHttpClientEnabled(true), null);
        }

        String name = macro.getMacroName();
        Document macros = send(client, endpoint, firmware.listMacros(), null);
        // Evaluating the list reply as a string gives the text of the first Macro whose Name child
        // equals the name; it is empty only when no macro matches.
        if (TandbergCommands.evaluateString("//Macro[Name = '" + name + "']", macros).isEmpty()) {
            LOGGER.info("Installing macro {} on {}.", name, endpoint.getName());
            send(client, endpoint, firmware.createOrUpdateMacroScript(name), macro.getScript());
            send(client, endpoint, firmware.setMacroActive(name, true), null);
            // Runs only after create and activate have succeeded; any earlier failure throws
            // ExternalSystemException and stops the remaining steps.
            send(client, endpoint, firmware.restartMacroRuntime(), null);
        }
    }

    /**
     * Builds the command document from the xAPI line and optional body and posts it on the
     * caller's client; failures come back as ExternalSystemException.
     */
    private Document send(Client client, Endpoint endpoint, String xapi, String body) throws ExternalSystemException {
        return tandbergApiClient.sendCommand(client, endpoint, tandbergCommands.toDocument(xapi, body));
    }
}
