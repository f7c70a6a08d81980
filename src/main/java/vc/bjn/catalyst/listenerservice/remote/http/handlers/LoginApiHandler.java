package vc.bjn.catalyst.listenerservice.remote.http.handlers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.glassfish.grizzly.http.util.HttpStatus;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

import vc.bjn.catalyst.data.entity.AccessToken;
import vc.bjn.helios.security.web.auth.oauth.GrantType;

/**
 * Logs the setup wizard in with the storm username and password (POST) and out again (DELETE).
 * The access token in the reply goes back to /system/config as the X-Access-Token header.
 */
@Component
@Path("/system/login")
@Produces("application/json")
@Profile({"default", "no-config"})
public class LoginApiHandler extends ListenerServiceHttpHandler {

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void service(Request request, Response response) throws Exception {
        response.setCharacterEncoding(UTF_8);

        // DELETE takes no credentials. It answers 200 once revokeAuthorized returns.
        if (Method.DELETE.equals(request.getMethod())) {
            revokeAuthorized(request);
            response.setStatus(HttpStatus.OK_200);
            return;
        }
        // Every method other than DELETE and POST gets 405.
        if (!Method.POST.equals(request.getMethod())) {
            response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Password grant: the wizard user's own username and password are forwarded to storm's
        // /auth/oauth.
        params.put("grant_type", GrantType.PASSWORD.toString());
        params.put("username", request.getParameter("username"));
        params.put("password", request.getParameter("password"));

        AccessToken accessToken = null;
        try {
            // A reply that is not JSON leaves accessToken null, which ends in 401 below.
            accessToken = objectMapper.readValue(stormPost("/auth/oauth", params, request, true), AccessToken.class);
        } catch (JsonProcessingException e) {
            // an empty or unreadable reply means storm could not be asked
        }

        // Both no token object and a token object without an access token count as a failed login,
        // for example a wrong password.
        if (accessToken == null || accessToken.getAccessToken() == null) {
            response.setStatus(HttpStatus.UNAUTHORIZED_401);
            return;
        }
        // The session is marked authorized before the token is written. Later calls in the same
        // session, such as /system/private.der, can then pass isAuthorized.
        setAuthorized(request, true, accessToken);
        response.setContentType("application/json");
        response.getWriter().write(objectMapper.writeValueAsString(accessToken));
    }
}
