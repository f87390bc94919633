package oracle.dbtools.oci;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Base64;

/**
 * Signs the requests of the cloud's REST services: the signing string (the request target, date,
 * host and, for a body, its digest, type and length) is signed with the user's RSA key
 * (SHA-256), and the Authorization header names the key (tenancy/user/fingerprint), the
 * algorithm, the headers signed and the signature. The key is a PEM text, PKCS#8 ("PRIVATE
 * KEY") or PKCS#1 ("RSA PRIVATE KEY"), given as a string or a file.
 */
public final class OCISignature {
    private final String m_authUserId;
    private final String m_tenancyId;
    private final String m_keyFingerprint;
    private final String m_keyString;
    private final File m_keyFile;

    public static class Builder {
        private String authUserId;
        private String tenancyId;
        private String keyFingerprint;
        private String keyString;
        private File keyFile;

        public Builder authUserId(String val) {
            authUserId = val;
            return this;
        }

        public Builder tenancyId(String val) {
            tenancyId = val;
            return this;
        }

        public Builder keyFingerprint(String val) {
            keyFingerprint = val;
            return this;
        }

        public Builder keyString(String val) {
            keyString = val;
            return this;
        }

        public Builder keyFile(File val) {
            keyFile = val;
            return this;
        }

        public OCISignature build() {
            return new OCISignature(this);
        }
    }

    private OCISignature(Builder b) {
        m_authUserId = b.authUserId;
        m_tenancyId = b.tenancyId;
        m_keyFingerprint = b.keyFingerprint;
        m_keyString = b.keyString;
        m_keyFile = b.keyFile;
    }

    /** The Authorization header of a request whose signing string holds the headers named. */
    public String ociAuthHeader(String signingString, String signingHeaders) throws GeneralSecurityException, IOException {
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(privateKey());
        rsa.update(signingString.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(rsa.sign());
        return "Signature version=\"1\",keyId=\"" + m_tenancyId + "/" + m_authUserId + "/" + m_keyFingerprint
                + "\",algorithm=\"rsa-sha256\",headers=\"(request-target) " + signingHeaders + "\",signature=\"" + signature + "\"";
    }

    private PrivateKey privateKey() throws GeneralSecurityException, IOException {
        String pem = m_keyString != null ? m_keyString : Files.readString(m_keyFile.toPath(), StandardCharsets.US_ASCII);
        boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "").trim());
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        if (!pkcs1) {
            return rsa.generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        // RSAPrivateKey ::= SEQUENCE { version, n, e, d, p, q, dp, dq, qinv }
        Der seq = new Der(der).sequence();
        seq.integer();
        BigInteger n = seq.integer();
        BigInteger e = seq.integer();
        BigInteger d = seq.integer();
        BigInteger p = seq.integer();
        BigInteger q = seq.integer();
        BigInteger dp = seq.integer();
        BigInteger dq = seq.integer();
        BigInteger qinv = seq.integer();
        return rsa.generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q, dp, dq, qinv));
    }

    /** A reader of the DER elements of a PKCS#1 key. */
    private static final class Der {
        private final byte[] m_bytes;
        private int m_pos;

        Der(byte[] bytes) {
            m_bytes = bytes;
        }

        private byte[] element(int tag) throws GeneralSecurityException {
            if ((m_bytes[m_pos++] & 0xff) != tag) {
                throw new GeneralSecurityException("Not an RSA private key");
            }
            int length = m_bytes[m_pos++] & 0xff;
            if (length > 0x80) {
                int n = length - 0x80;
                length = 0;
                for (int i = 0; i < n; i++) {
                    length = (length << 8) | (m_bytes[m_pos++] & 0xff);
                }
            }
            byte[] content = new byte[length];
            System.arraycopy(m_bytes, m_pos, content, 0, length);
            m_pos += length;
            return content;
        }

        Der sequence() throws GeneralSecurityException {
            return new Der(element(0x30));
        }

        BigInteger integer() throws GeneralSecurityException {
            return new BigInteger(element(0x02));
        }
    }

    /** The Base64 text of the SHA-256 digest of the text's UTF-8 bytes (x-content-sha256). */
    public static String sha256Digest(String body) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8)));
    }

    /** The Base64 text of the SHA-256 digest of the file's bytes. */
    public static String sha256Digest(File body) throws GeneralSecurityException, IOException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(body.toPath())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                sha.update(buffer, 0, n);
            }
        }
        return Base64.getEncoder().encodeToString(sha.digest());
    }
}
