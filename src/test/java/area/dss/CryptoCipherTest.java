/*
 * Compares the CryptoCipher of oracle.security.misc with the platform's javax.crypto Cipher for
 * DES and DESede, and checks its round trips. The round trips cover CBC with PKCS5 padding, data
 * fed in pieces, refused short input, PBE with a salt and iteration count, reuse of one cipher
 * after re-init, and the platform's AlgorithmParameters. The shared constants are a 24-byte key,
 * an 8-byte IV that doubles as PBE salt, and a 21-byte text. Each test makes its own cipher
 * instances.
 */
package area.dss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.security.misc.CryptoCipher;
import oracle.security.misc.DesKey;
import oracle.security.misc.DesedeKey;
import oracle.security.misc.BadPaddingException;
import oracle.security.misc.IvSpec;
import oracle.security.misc.PbeKey;
import oracle.security.misc.PbeParamSpec;

import org.junit.jupiter.api.Test;

/** The ciphers of oracle.security.misc agree with the platform's DES and read back what they wrote. */
class CryptoCipherTest
{
    /**
     * 48 hex digits give 24 bytes, the key length DESede takes.
     */
    private static final byte[] KEY24 = HexFormat.of().parseHex("0123456789abcdeffedcba987654321089abcdef01234567");
    /**
     * 8 bytes is the DES block size, the IV length CBC needs; the PBE tests reuse it as salt.
     */
    private static final byte[] IV = HexFormat.of().parseHex("1122334455667788");
    /**
     * 21 bytes is not a multiple of 8, so PKCS5 padding adds 3 bytes and the ciphertext is 24
     * bytes.
     */
    private static final byte[] TEXT = "twenty-one bytes long".getBytes(StandardCharsets.US_ASCII);

    @Test
    void desedeCbcMatchesThePlatformAndDecryptsBack() throws Exception
    {
        CryptoCipher enc = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        enc.init(CryptoCipher.ENCRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        byte[] sealed = enc.doFinal(TEXT);

        Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, "DESede"), new IvParameterSpec(IV));
        // With the same key, IV and mode the two ciphers must produce identical bytes.
        assertArrayEquals(jdk.doFinal(TEXT), sealed);

        CryptoCipher dec = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        dec.init(CryptoCipher.DECRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        assertArrayEquals(TEXT, dec.doFinal(sealed));
    }

    @Test
    void desEcbMatchesThePlatform() throws Exception
    {
        // The first 8 bytes of the long key make a single DES key.
        byte[] key = Arrays.copyOf(KEY24, 8);
        // NoPadding needs whole blocks, so the text is cut or zero-filled to 16 bytes, two blocks.
        byte[] block = Arrays.copyOf(TEXT, 16);
        CryptoCipher des = CryptoCipher.getInstance("DES/ECB/NoPadding");
        des.init(CryptoCipher.ENCRYPT_MODE, new DesKey(key));
        Cipher jdk = Cipher.getInstance("DES/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        assertArrayEquals(jdk.doFinal(block), des.doFinal(block));
    }

    @Test
    void truncatedCipherTextIsRefused() throws Exception
    {
        CryptoCipher enc = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        enc.init(CryptoCipher.ENCRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        byte[] sealed = enc.doFinal(TEXT);
        CryptoCipher dec = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        dec.init(CryptoCipher.DECRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        // Dropping 3 bytes leaves 21, not a whole number of blocks, so decryption must throw the
        // library's own BadPaddingException.
        assertThrows(BadPaddingException.class, () -> dec.doFinal(Arrays.copyOf(sealed, sealed.length - 3)));
    }

    @Test
    void cipherTextFedInPiecesDecryptsWithoutItsPadding() throws Exception
    {
        CryptoCipher enc = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        enc.init(CryptoCipher.ENCRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        byte[] sealed = enc.doFinal(TEXT);
        CryptoCipher dec = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        dec.init(CryptoCipher.DECRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        // Update returns only what it can release from 10 bytes; doFinal decrypts the rest and
        // strips the padding, and the two parts joined must equal the text.
        byte[] head = dec.update(sealed, 0, 10);
        byte[] tail = dec.doFinal(sealed, 10, sealed.length - 10);
        byte[] plain = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, plain, head.length, tail.length);
        assertArrayEquals(TEXT, plain);
    }

    @Test
    void pbeCipherTakesItsSaltAndDecryptsBack() throws Exception
    {
        // The same salt and iteration count of 12 are used in both directions, since different
        // values would derive a different key.
        PbeParamSpec salt = new PbeParamSpec(IV, 12);
        CryptoCipher enc = CryptoCipher.getInstance("PBE");
        // The password's 8 ASCII bytes are wrapped in a DesKey and taken as the PBE password.
        enc.init(CryptoCipher.ENCRYPT_MODE, new DesKey("password".getBytes(StandardCharsets.US_ASCII)), salt);
        byte[] sealed = enc.doFinal(TEXT);
        CryptoCipher dec = CryptoCipher.getInstance("PBE");
        dec.init(CryptoCipher.DECRYPT_MODE, new DesKey("password".getBytes(StandardCharsets.US_ASCII)), salt);
        assertArrayEquals(TEXT, dec.doFinal(sealed));
    }

    @Test
    void cipherReinitialisedForDecryptionReadsBackItsOwnOutput() throws Exception
    {
        CryptoCipher cipher = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(CryptoCipher.ENCRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        byte[] sealed = cipher.doFinal(TEXT);
        // Calling init again switches the same object to decryption, dropping the encryption
        // state.
        cipher.init(CryptoCipher.DECRYPT_MODE, new DesedeKey(KEY24), new IvSpec(IV));
        assertArrayEquals(TEXT, cipher.doFinal(sealed));
    }

    @Test
    void pbeCipherTakesAPasswordKey() throws Exception
    {
        PbeParamSpec salt = new PbeParamSpec(IV, 12);
        CryptoCipher enc = CryptoCipher.getInstance("PBE");
        // A char-based PbeKey encrypts and a byte-based DesKey of the same password decrypts, so
        // both must give the same key.
        enc.init(CryptoCipher.ENCRYPT_MODE, new PbeKey("password".toCharArray()), salt);
        CryptoCipher dec = CryptoCipher.getInstance("PBE");
        dec.init(CryptoCipher.DECRYPT_MODE, new DesKey("password".getBytes(StandardCharsets.US_ASCII)), salt);
        assertArrayEquals(TEXT, dec.doFinal(enc.doFinal(TEXT)));
    }

    @Test
    void ciphersTakeThePlatformsAlgorithmParameters() throws Exception
    {
        // The platform's parameters carry the IV; the platform encrypts and CryptoCipher must
        // decrypt with those parameters.
        AlgorithmParameters iv = AlgorithmParameters.getInstance("DESede");
        iv.init(new IvParameterSpec(IV));
        CryptoCipher desede = CryptoCipher.getInstance("DESede/CBC/PKCS5Padding");
        desede.init(CryptoCipher.DECRYPT_MODE, new DesedeKey(KEY24), iv);
        Cipher jdk = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY24, "DESede"), new IvParameterSpec(IV));
        assertArrayEquals(TEXT, desede.doFinal(jdk.doFinal(TEXT)));

        AlgorithmParameters salt = AlgorithmParameters.getInstance("PBE");
        // PbeParamSpec is accepted by the platform's PBE parameters; the encrypting side gets
        // those and the decrypting side the spec itself, and both must agree.
        salt.init(new PbeParamSpec(IV, 12));
        CryptoCipher enc = CryptoCipher.getInstance("PBEwSHA");
        enc.init(CryptoCipher.ENCRYPT_MODE, new PbeKey("password".toCharArray()), salt);
        CryptoCipher dec = CryptoCipher.getInstance("PBEwSHA");
        dec.init(CryptoCipher.DECRYPT_MODE, new PbeKey("password".toCharArray()), new PbeParamSpec(IV, 12));
        assertArrayEquals(TEXT, dec.doFinal(enc.doFinal(TEXT)));
    }
}
