package vc.bjn.catalyst.listenerservice.wizard.ui;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Wizard step that decides where a new private key is kept.
 */
@Component
public class AskForEncryptionStep {

    @Value("${listener.config.dir:conf}")
    private String configDir;

    // Keys are never overwritten: the first private-N.der that does not exist yet is taken.
    public File getNextSequentialPrivateKeyFile() {
        File dir = new File(configDir);
        // Creates the folder so the returned file can be written into it.
        dir.mkdirs();
        // Only existence is checked. With private-1.der and private-2.der present, private-3.der
        // is returned. If private-1.der is deleted, that name is returned again.
        for (int n = 1; ; n++) {
            File privateKeyFile = new File(dir, "private-" + n + ".der");
            if (!privateKeyFile.exists()) {
                return privateKeyFile;
            }
        }
    }
}
