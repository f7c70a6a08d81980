package vc.bjn.catalyst.listenerservice.service.encryption;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Creates the key pair with which storm encrypts data for this listener service.
 */
public interface RSAKeyPairService {

    /**
     * Writes the private key (PKCS#8 DER) to privateKeyFile and returns the public key (X.509 DER).
     */
    byte[] createKeyPair(File privateKeyFile) throws IOException, GeneralSecurityException;
}
