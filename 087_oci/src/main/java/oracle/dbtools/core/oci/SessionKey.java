/*
 * Holds one lazily created key pair per class loader, made on the first instance() call, together
 * with an id and the OpenSSH-format public key text. Every caller gets the same key, id and public
 * key for as long as the class stays loaded.
 */
package oracle.dbtools.core.oci;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

import net.i2p.crypto.eddsa.KeyPairGenerator;

import org.apache.sshd.common.config.keys.writer.KeyPairResourceWriter;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.io.output.SecureByteArrayOutputStream;

// A singleton used to provide key pairs and IDs
final class SessionKey {
    // Initialization-on-demand holder idiom
    private static class Holder {
        private static final SessionKey INSTANCE = new SessionKey();
    }
    static SessionKey instance() {
        return Holder.INSTANCE;
    }

    private static final KeyPairGenerator keyPairGenerator = new KeyPairGenerator();
    private final KeyPair key;
    private final String id;
    private final String openSSHPublicKey;

    private SessionKey() {
        this.key = keyPairGenerator.generateKeyPair();
        // The id embeds the creation time in milliseconds, for example
        // dbtools-client-1700000000000.
        this.id = "dbtools-client-" + System.currentTimeMillis();

        // generate public key in OpenSSH format
        String publicKey = null;
        KeyPairResourceWriter writer = OpenSSHKeyPairResourceWriter.INSTANCE;
        try (ByteArrayOutputStream bos = new SecureByteArrayOutputStream()) {
            // The key is written with an empty comment; if writing fails the public key stays
            // null, so callers must handle a missing key.
            writer.writePublicKey(key, "", bos);
            publicKey = bos.toString();
        } catch (IOException | GeneralSecurityException e) {
            // not much we can do here
            publicKey = null;
        }

        this.openSSHPublicKey = publicKey;
    }

    KeyPair getKeyPair() {
        return key;
    }

    String getOpenSSHPublicKey() {
        return openSSHPublicKey;
    }

    String getID() {
        return id;
    }
}
