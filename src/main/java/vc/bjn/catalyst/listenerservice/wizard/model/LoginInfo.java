package vc.bjn.catalyst.listenerservice.wizard.model;

import vc.bjn.catalyst.data.entity.Enterprise;
import vc.bjn.helios.security.web.auth.oauth.OauthResponse;

/**
 * What storm answered for the listener service: its OAuth token and its enterprise.
 */
public class LoginInfo {

    private OauthResponse oauth;
    /**
     * May be null. ConfirmStep then writes no enterprise.id or enterprise.name.
     */
    private Enterprise enterprise;

    public OauthResponse getOauth() {
        return oauth;
    }

    public void setOauth(OauthResponse oauth) {
        this.oauth = oauth;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }
}
