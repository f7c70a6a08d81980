package vc.bjn.catalyst.listenerservice.wizard.model;

import java.io.File;

/**
 * Everything the setup wizard collects before the configuration is written.
 */
public class ConfigurationInfo {

    /**
     * listenerInfo must be set before ConfirmStep.writeConfiguration, which reads it without a
     * null check. The other parts may be null.
     */
    private ListenerInfo listenerInfo;
    private ExchangeInfo exchangeInfo;
    private LoginInfo loginInfo;
    /**
     * Null when no key was created; no privateKeyFile entry is then written.
     */
    private File privateKeyFile;

    public ListenerInfo getListenerInfo() {
        return listenerInfo;
    }

    public void setListenerInfo(ListenerInfo listenerInfo) {
        this.listenerInfo = listenerInfo;
    }

    public ExchangeInfo getExchangeInfo() {
        return exchangeInfo;
    }

    public void setExchangeInfo(ExchangeInfo exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public File getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(File privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }
}
