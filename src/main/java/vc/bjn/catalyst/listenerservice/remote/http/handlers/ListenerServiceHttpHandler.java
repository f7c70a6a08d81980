/*
 * Base for Grizzly request handlers that keeps an authorization flag and an access token in the
 * HTTP session and forwards calls to a remote API rooted at apiRoot. setAuthorized stores the
 * flag, the token string and the token object together, isAuthorized reads the flag, and
 * revokeAuthorized clears them along with a privateKey attribute. stormGet, stormPost and
 * stormPatch all funnel into stormRequest. It turns the params map into a JSON body, takes the
 * token from the X-Access-Token request header or from the session, sends the call through one
 * shared client and returns the response body as text, or an empty string on failure.
 */
package vc.bjn.catalyst.listenerservice.remote.http.handlers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Session;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;

import vc.bjn.catalyst.data.entity.AccessToken;

/**
 * Any handler classes that are only relevant to Listener Service should extend this class.
 */
@Profile({"default", "no-config"})
public abstract class ListenerServiceHttpHandler extends HttpHandlerBean {

	// The base URL is joined to each apiPath by plain concatenation, and the default already ends
	// in a slash, so an apiPath starting with a slash would give a double slash; the api.uri
	// property overrides it.
	@Value("${api.uri:https://api.vendor.example/api/}")
	protected String apiRoot;

	private static final Logger LOGGER = LoggerFactory.getLogger(ListenerServiceHttpHandler.class);

	// One client per handler; its pooled connections are reused by every storm call.
	private final HttpClient httpClient = HttpClients.createDefault();

	// Gives true only when the authorized attribute equals Boolean true; a missing attribute or a
	// stored false both give false. getSession() creates a session if the request has none.
	protected Boolean isAuthorized(Request request){
		Session session = request.getSession();
		return session.getAttribute("authorized") != null && session.getAttribute("authorized").equals(true);
	}

	// authResource must be non-null because its token is read. The raw token string is stored
	// apart from the object so that stormRequest can send it with a simple toString().
	protected void setAuthorized(Request request, boolean authorized, AccessToken authResource) {
		Session session = request.getSession();
		session.setAttribute("authorized", authorized);
		session.setAttribute("accessToken", authResource.getAccessToken());
		session.setAttribute("authResource", authResource);
		session.setSessionTimeout(1209600000L);  // 2 weeks.
	}

	// Removes every attribute that setAuthorized writes, plus privateKey, which this class never
	// sets; afterwards isAuthorized returns false.
	protected void revokeAuthorized(Request request) {
		Session session = request.getSession();
		session.removeAttribute("authorized");
		session.removeAttribute("accessToken");
		session.removeAttribute("authResource");
		session.removeAttribute("privateKey");
	}

	// GET sends no body, but it still passes an empty map, which stormRequest turns into a JSON
	// entity that this path never attaches.
	protected String stormGet(String apiPath, Request request, boolean useHeaderAccessToken) {
		return stormRequest(apiPath, new HashMap<>(), request, useHeaderAccessToken, "GET");
	}

	protected String stormPost(String apiPath, HashMap<String, String> params, Request request, boolean useHeaderAccessToken) {
		return stormRequest(apiPath, params, request, useHeaderAccessToken, "POST");
	}

	protected String stormPatch(String apiPath, HashMap<String, String> params, Request request, boolean useHeaderAccessToken) {
		return stormRequest(apiPath, params, request, useHeaderAccessToken, "PATCH");
	}

	// Returns the response body as text whatever its HTTP status, since the status is never
	// checked, and turns each caught failure into a logged empty string. With useHeaderAccessToken
	// false, the session must already hold accessToken from setAuthorized.
	private String stormRequest(String apiPath, HashMap<String, String> params, Request request, boolean useHeaderAccessToken, String requestType) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.putAll(params);
			// This three-argument constructor sets both the MIME type and the charset, and it
			// declares UnsupportedEncodingException, which the outer catch handles.
			StringEntity entity = new StringEntity(jsonObject.toJSONString(), "application/json", "UTF-8");

			String accessToken;
			if (useHeaderAccessToken) {
				accessToken = request.getHeader("X-Access-Token"); // Fetch the access token from the request header.
			} else {
				Session session = request.getSession();
				accessToken = session.getAttribute("accessToken").toString();
			}

			HttpResponse httpResponse;

			// Any value other than POST or PATCH, including GET, takes the default branch.
			switch (requestType) {
				case "POST":
					HttpPost httpPost = new HttpPost(apiRoot + apiPath);
					httpPost.setHeader("X-Access-Token", accessToken);
					httpPost.setHeader("Content-type", "application/json");

					// Each inner try returns or catches, so no case falls through into the next.
					try {
						httpPost.setEntity(entity);
						httpResponse = httpClient.execute(httpPost);

						return EntityUtils.toString(httpResponse.getEntity());
					} catch (Exception e) {
						LOGGER.error("Error calling storm API: {}", e.getMessage());
						return "";
					}
				case "PATCH":
					HttpPatch httpPatch = new HttpPatch(apiRoot + apiPath);
					httpPatch.setHeader("X-Access-Token", accessToken);
					httpPatch.setHeader("Content-type", "application/json");

					try {
						httpPatch.setEntity(entity);
						httpResponse = httpClient.execute(httpPatch);
						return EntityUtils.toString(httpResponse.getEntity());
					} catch (Exception e) {
						LOGGER.error("Error calling storm API: {}", e.getMessage());
						return "";
					}
				default:
					HttpGet httpGet = new HttpGet(apiRoot + apiPath);
					httpGet.setHeader("X-Access-Token", accessToken);

					// Unlike the POST and PATCH cases, GET catches only the checked exceptions
					// from execute and toString, so an unchecked exception here reaches the
					// caller.
					try {
						httpResponse = httpClient.execute(httpGet);
						return EntityUtils.toString(httpResponse.getEntity());
					} catch (ClientProtocolException e) {
						LOGGER.error("ClientProtocolException - Error calling storm API: {}", e.getMessage());
						return "";
					} catch (IOException e) {
						LOGGER.error("IOException - Error calling storm API: {}", e.getMessage());
						return "";
					}
			}
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Error encoding params: {}", e.getMessage());
			return "";
		}
	}
}
