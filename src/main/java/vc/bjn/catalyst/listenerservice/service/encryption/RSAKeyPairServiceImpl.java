package vc.bjn.catalyst.listenerservice.service.encryption;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

public class RSAKeyPairServiceImpl implements RSAKeyPairService {

    /**
     * RSA modulus length in bits.
     */
    private static final int KEY_SIZE = 2048;

    @Override
    public byte[] createKeyPair(File privateKeyFile) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        // Files.write creates or truncates the file, so any key already at this path is replaced.
        // The private key is on disk before the public key is returned.
        Files.write(privateKeyFile.toPath(), keyPair.getPrivate().getEncoded());
        return keyPair.getPublic().getEncoded();
    }
}
