package vc.bjn.helios.security.web.auth.oauth;

import vc.bjn.catalyst.data.entity.AccessToken;

/**
 * Storm's reply to an OAuth token request.
 */
public class OauthResponse extends AccessToken {
}
