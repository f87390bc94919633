package oracle.dbtools.connections.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import oracle.dbtools.core.secrets.TextSecret;

/**
 * Reads the values a connections file keeps encrypted (passwords exported with a key): the
 * factories that create connections from the file find it in the storage's environment under
 * {@link #KEY}. The null worker reads none; the default one decrypts with the key given (PBE with
 * MD5 and DES, as the IDE's connection export writes them, values in Base64).
 */
public abstract class ReferenceWorker<T> {
    public static final String KEY = ReferenceWorker.class.getName();

    /** The plain value of an encrypted one, or null when it can't be read. */
    public abstract T decrypt(String value, String name);

    public static <T> ReferenceWorker<T> createNullWorker() {
        return new ReferenceWorker<T>() {
            @Override
            public T decrypt(String value, String name) {
                return null;
            }
        };
    }

    public static ReferenceWorker<char[]> createDefaultWorker(TextSecret key) {
        return new ReferenceWorker<char[]>() {
            @Override
            public char[] decrypt(String value, String name) {
                if (value == null || key == null || !key.isPresent()) {
                    return null;
                }
                try {
                    byte[] salt = new byte[8];
                    PBEParameterSpec spec = new PBEParameterSpec(salt, 42);
                    SecretKey sk = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                            .generateSecret(key.map(k -> new PBEKeySpec(k.clone(), salt, 42)));
                    Cipher cipher = Cipher.getInstance(sk.getAlgorithm());
                    cipher.init(Cipher.DECRYPT_MODE, sk, spec);
                    return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8).toCharArray();
                } catch (Exception e) {
                    // a wrong key or a damaged value: nothing can be read
                    return null;
                }
            }
        };
    }
}
