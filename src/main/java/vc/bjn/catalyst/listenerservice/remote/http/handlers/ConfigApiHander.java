/*
 * Handles a POST that configures the listener service from form parameters. It builds a
 * ConfigurationInfo from the listener id and name, optional Exchange settings, an OAuth token
 * obtained from storm with a client-credentials grant, and the enterprise record. When encryption
 * is requested, it also creates an RSA key pair, keeps the private key path in the session and
 * uploads the public key. It then writes the credentials and configuration through ConfirmStep.
 * Non-POST requests get 405, unauthorized ones get 401, and a missing token, or a missing
 * enterprise during encryption, gives 502.
 */
package vc.bjn.catalyst.listenerservice.remote.http.handlers;

import com.fasterxml.jackson.core.Base64Variant;
import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.glassfish.grizzly.http.util.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

import vc.bjn.catalyst.common.enums.OauthScopes;
import vc.bjn.catalyst.data.entity.Enterprise;
import vc.bjn.catalyst.listenerservice.service.encryption.RSAKeyPairService;
import vc.bjn.catalyst.listenerservice.service.encryption.RSAKeyPairServiceImpl;
import vc.bjn.catalyst.listenerservice.wizard.model.ConfigurationInfo;
import vc.bjn.catalyst.listenerservice.wizard.model.ExchangeInfo;
import vc.bjn.catalyst.listenerservice.wizard.model.ListenerInfo;
import vc.bjn.catalyst.listenerservice.wizard.model.LoginInfo;
import vc.bjn.catalyst.listenerservice.wizard.ui.AskForEncryptionStep;
import vc.bjn.catalyst.listenerservice.wizard.ui.ConfirmStep;
import vc.bjn.helios.security.web.auth.oauth.GrantType;
import vc.bjn.helios.security.web.auth.oauth.OauthResponse;

@Component
@Path("/system/config")
@Produces("application/json")
@Profile({"default", "no-config"})
public class ConfigApiHander extends ListenerServiceHttpHandler {

    // Encodes the raw public key bytes for the PATCH to storm.
    private static final Base64Variant BASE64 = Base64Variants.getDefaultVariant();
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ListenerServiceHttpHandler.class);

    @Autowired
    private AskForEncryptionStep askForEncryptionStep;

    @Autowired
    private ConfirmStep confirmStep;


    @Override
    public void service(Request request, Response response) throws Exception {
        response.setCharacterEncoding(UTF_8);

        // The method is checked before authorization, so a non-POST request gets 405 even when it
        // is unauthenticated.
        if (!Method.POST.equals(request.getMethod())) {
            response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
            return;
        }
        if(isAuthorized(request)){
            String listenerServiceId = request.getParameter("listenerServiceId");
            String listenerServiceName = request.getParameter("listenerServiceName");

            ConfigurationInfo configurationInfo = new ConfigurationInfo();
            ListenerInfo listenerInfo = new ListenerInfo();

            // A missing or zero-length id or name leaves the corresponding ListenerInfo field
            // unset.
            if (listenerServiceId != null && listenerServiceId.length() > 0) {
                listenerInfo.setListenerServiceId(listenerServiceId);
            }
            if (listenerServiceName != null && listenerServiceName.length() > 0) {
                listenerInfo.setListenerServiceName(listenerServiceName);
            }
            configurationInfo.setListenerInfo(listenerInfo);

            // Exchange settings are read only when the parameter is exactly "true"; "TRUE" or any
            // other value skips the block.
            if (request.getParameter("exchange") != null && request.getParameter("exchange").equals("true")) {

                String exchangeServiceVersion = request.getParameter("exchangeServiceVersion");
                String exchangeDomain = request.getParameter("exchangeDomain");
                String exchangeUsername = request.getParameter("exchangeUsername");
                String exchangePassword = request.getParameter("exchangePassword");
                String exchangeSoapUri = request.getParameter("exchangeSoapUri");

                ExchangeInfo exchangeInfo = new ExchangeInfo();
                exchangeInfo.setUsername(exchangeUsername);
                exchangeInfo.setPassword(exchangePassword);
                exchangeInfo.setSoapUri(new URI(exchangeSoapUri.trim()));

                // The value "exchange" selects EXCHANGE20XX and uses the domain; any other value
                // selects OFFICE365 and ignores the domain.
                if (exchangeServiceVersion.equals("exchange")) {
                    exchangeInfo.setServiceVersion(ExchangeInfo.ServiceVersion.EXCHANGE20XX);
                    exchangeInfo.setDomain(exchangeDomain);
                } else {
                    exchangeInfo.setServiceVersion(ExchangeInfo.ServiceVersion.OFFICE365);
                }

                configurationInfo.setExchangeInfo(exchangeInfo);
            }

            HashMap<String, String> oauthParams = new HashMap<>();
            oauthParams.put("grant_type", GrantType.CLIENT_CREDENTIALS.toString());
            oauthParams.put("scope", OauthScopes.LISTENER_SERVICE.toString());
            // The listener service id doubles as the OAuth client id.
            oauthParams.put("client_id", listenerServiceId);
            oauthParams.put("client_secret", "");

            LoginInfo loginInfo = new LoginInfo();
            String oauthJson = stormPost("/auth/oauth", oauthParams, request, true);
            // Starting from an empty response means that, if parsing throws, the access-token
            // check below still has a non-null object to test.
            OauthResponse oauthResponse = new OauthResponse();

            ObjectMapper objectMapper = new ObjectMapper();

            // If parsing fails or storm grants no token, nothing is written and the request fails.
            try {
                // Only JsonParseException is caught; other Jackson errors, such as mapping
                // failures, propagate out of service.
                oauthResponse = objectMapper.readValue(oauthJson, OauthResponse.class);
                loginInfo.setOauth(oauthResponse);
            } catch (JsonParseException e) {
                // the OAuth response may hold tokens, so its body is not logged
                LOGGER.error("Error parsing OAuth JSON response from storm.");
            }
            if (oauthResponse.getAccessToken() == null) {
                response.setStatus(HttpStatus.BAD_GATEWAY_502);
                return;
            }

            String enterpriseJson = stormGet("/enterprises/self", request, true);

            try {
                Enterprise enterprise = objectMapper.readValue(enterpriseJson, Enterprise.class);
                loginInfo.setEnterprise(enterprise);

                // LoginInfo is attached to the configuration only when the enterprise JSON parses.
                // Otherwise an encrypt request fails below, before a key is made.
                configurationInfo.setLoginInfo(loginInfo);
            } catch (JsonParseException e) {
                LOGGER.error("Error parsing JSON response from storm. JSON: {}",enterpriseJson);
            }

            String encrypt = request.getParameter("encrypt");
            String keyUploaded = request.getParameter("keyUploaded");

            // encrypt is tested first, so when both flags are "true" a new key pair is made and
            // keyUploaded is ignored.
            if (encrypt != null && encrypt.equals("true")) {
                if (loginInfo.getEnterprise() == null) {
                    response.setStatus(HttpStatus.BAD_GATEWAY_502);
                    return;
                }
                File privateKeyFile = askForEncryptionStep.getNextSequentialPrivateKeyFile();
                RSAKeyPairService rsaKeyPairService = new RSAKeyPairServiceImpl();
                // The private key is written to the chosen file, and only the public key bytes
                // come back.
                byte[] publicKey = rsaKeyPairService.createKeyPair(privateKeyFile);
                configurationInfo.setPrivateKeyFile(privateKeyFile);
                // The absolute path is kept in the session so a later keyUploaded request in the
                // same session can locate this key.
                request.getSession().setAttribute("privateKey", privateKeyFile.getAbsolutePath());
                loginInfo.getEnterprise().setPublicKey(publicKey);

                configurationInfo.setLoginInfo(loginInfo);

                HashMap<String,String> params = new HashMap<>();
                params.put("publicKey",BASE64.encode(publicKey));
                // Storm receives the public key as Base64 in a publicKey field on the enterprise
                // record.
                stormPatch("enterprises/self",params,request,true);

                response.setContentType("application/json");
                // The JSON reply tells the client where to download the private key.
                response.getWriter().write("{\"privateKeyUrl\":\"/system/private.der\"}");
            } else if (keyUploaded != null && keyUploaded.equals("true")) {
                // This branch depends on an earlier encrypt request in the same session having
                // stored the path.
                String privateKeyFilePath = request.getSession().getAttribute("privateKey").toString();
                File privateKeyFile = new File(privateKeyFilePath);
                configurationInfo.setPrivateKeyFile(privateKeyFile);
            }

            // Credentials are written on every authorized request that gets past the token check,
            // whether or not encryption was chosen.
            confirmStep.writeCredentials(oauthResponse,listenerServiceId);

            String alternateApiUrl = request.getParameter("apiUrl");
            // A non-empty apiUrl replaces apiRoot, and the final argument is true only in that
            // case.
            if (alternateApiUrl != null && alternateApiUrl.length() > 0) {
                confirmStep.writeConfiguration(configurationInfo, listenerServiceId, alternateApiUrl, true);
            } else {
                confirmStep.writeConfiguration(configurationInfo, listenerServiceId, apiRoot, false);
            }

            response.setStatus(HttpStatus.OK_200);
        }else{
            response.setStatus(HttpStatus.UNAUTHORIZED_401);
        }
    }
}
