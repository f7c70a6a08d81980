package vc.bjn.catalyst.listenerservice.remote.http.handlers;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.glassfish.grizzly.http.util.HttpStatus;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Serves the private key that /system/config created in this session, so the wizard can download it.
 */
@Component
@Path("/system/private.der")
@Produces("application/octet-stream")
@Profile({"default", "no-config"})
public class PrivateKeyApiHandler extends ListenerServiceHttpHandler {

    @Override
    public void service(Request request, Response response) throws Exception {
        // The method check comes before the authorization check, so a wrong method gets 405 even
        // without a login.
        if (!Method.GET.equals(request.getMethod())) {
            response.setStatus(HttpStatus.METHOD_NOT_ALLOWED_405);
            return;
        }
        if (!isAuthorized(request)) {
            response.setStatus(HttpStatus.UNAUTHORIZED_401);
            return;
        }
        // This attribute holds the key file's path. Without it, this session has created no key,
        // so the answer is 404.
        Object privateKeyFilePath = request.getSession().getAttribute("privateKey");
        if (privateKeyFilePath == null) {
            response.setStatus(HttpStatus.NOT_FOUND_404);
            return;
        }
        response.setContentType("application/octet-stream");
        // The file's bytes are copied unchanged to the response.
        Files.copy(Paths.get(privateKeyFilePath.toString()), response.getOutputStream());
    }
}
