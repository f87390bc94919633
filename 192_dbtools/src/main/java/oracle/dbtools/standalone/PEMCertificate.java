/*
 * Loads, saves and creates a TLS certificate with its private key, and hands them to Jetty's SSL
 * context factory as an in-memory PKCS12 key store. Files are found by a base name in a folder,
 * with the two suffix constants appended. Reading parses the certificate first, because the key's
 * algorithm is taken from its public key, and write produces files that read accepts. selfSigned
 * runs keytool into a temporary store and copies the pair out of it.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A TLS certificate and its private key, kept as PEM files: the certificate (X.509) in
 * {@code name.pem} and the unencrypted PKCS#8 key in {@code name-key.pem}.
 */
class PEMCertificate {
    private PEMCertificate(final X509Certificate certificate, final PrivateKey key) {
        this.certificate = certificate;
        this.key = key;
    }

    void checkValidity() throws CertificateException {
        certificate.checkValidity();
    }

    /**
     * Makes the certificate and key the key store of the factory.
     */
    void configure(final SslContextFactory factory) {
        try {
            final KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty store, and that must happen before any
            // entry can be set.
            store.load(null, null);
            // The entry's password equals the store password set on the factory below.
            store.setKeyEntry("standalone", key, STORE_PASSWORD.toCharArray(), new java.security.cert.Certificate[] { certificate });
            factory.setKeyStore(store);
            factory.setKeyStorePassword(STORE_PASSWORD);
        } catch (final GeneralSecurityException | IOException e) {
            throw new IllegalStateException(StandaloneMessages.getString("ERR_CREATING_INMEM_JKS"), e);
        }
    }

    /**
     * Writes name.pem and name-key.pem into the folder.
     */
    void write(final Resource folder, final String name) throws IOException {
        final Path dir = folder.getFile().toPath();
        java.nio.file.Files.createDirectories(dir);
        try {
            // Certificate encoding errors are CertificateExceptions and are rethrown as
            // IOException, so callers see a single exception type.
            write(dir.resolve(name + CERTIFICATE), "CERTIFICATE", certificate.getEncoded());
        } catch (final CertificateException e) {
            throw new IOException(e);
        }
        write(dir.resolve(name + KEY), "PRIVATE KEY", key.getEncoded());
    }

    static boolean exists(final Resource certificate, final Resource key) {
        return certificate != null && key != null && certificate.exists() && key.exists();
    }

    /**
     * For the name server this looks for server.pem and server-key.pem.
     */
    static boolean exists(final Resource folder, final String name) throws IOException {
        return exists(folder.addPath(name + CERTIFICATE), folder.addPath(name + KEY));
    }

    static PEMCertificate read(final Resource certificate, final Resource key) throws IOException {
        final X509Certificate cert;
        try (InputStream in = certificate.getInputStream()) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (final CertificateException e) {
            throw new IOException(StandaloneMessages.format("ERR_READING_CERTIFICATE", certificate), e);
        }
        final String text;
        try (InputStream in = key.getInputStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
        // Any key file that mentions ENCRYPTED, such as an ENCRYPTED PRIVATE KEY block, is
        // rejected, since no password is available to decrypt it.
        if (text.contains("ENCRYPTED")) {
            throw new IOException(StandaloneMessages.format("ERR_ENCRYPTED_KEY", key));
        }
        // Removing the BEGIN and END marker lines leaves base64, and the MIME decoder skips the
        // line breaks within it; the decoded bytes must be PKCS#8.
        final byte[] der = Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
        try {
            // The key factory follows the certificate's algorithm, so an RSA certificate needs an
            // RSA key; a mismatched or non-PKCS#8 key fails here and is reported against the key
            // file.
            final PrivateKey privateKey = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
                    .generatePrivate(new PKCS8EncodedKeySpec(der));
            return new PEMCertificate(cert, privateKey);
        } catch (final GeneralSecurityException e) {
            throw new IOException(StandaloneMessages.format("ERR_READING_PRIVATE_KEY", key), e);
        }
    }

    static PEMCertificate read(final Resource folder, final String name) throws IOException {
        return read(folder.addPath(name + CERTIFICATE), folder.addPath(name + KEY));
    }

    /**
     * Makes a self-signed RSA certificate for the host (localhost when null) with the JDK's
     * keytool.
     */
    static PEMCertificate selfSigned(final String hostName, final Duration validity) throws IOException {
        final String host = hostName == null ? "localhost" : hostName;
        final Path dir = java.nio.file.Files.createTempDirectory("self-signed");
        final Path store = dir.resolve("store.p12");
        try {
            // Validity is counted in whole days, with a minimum of one: a 12-hour duration gives
            // toDays 0, which is raised to 1. The host serves as both the subject CN and a DNS
            // subject alternative name.
            final Process keytool = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                    "-alias", "standalone", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + host,
                    "-ext", "SAN=dns:" + host, "-validity", Long.toString(Math.max(1, validity.toDays())),
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", STORE_PASSWORD,
                    "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
            // Reading all output before waiting drains the merged stdout and stderr, so keytool
            // cannot stall on a full pipe, and the text goes into the error message.
            final String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // On timeout the || short-circuits, so exitValue, which throws for a process that is
            // still running, is only called once the process has ended.
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
                throw new IOException(StandaloneMessages.format("ERR_GENERATING_SELF_SIGNED_CERTIFICATE", output));
            }
            final KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = java.nio.file.Files.newInputStream(store)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            // Both entries are read under the alias and password that were passed to keytool
            // above.
            return new PEMCertificate((X509Certificate) keys.getCertificate("standalone"),
                    (PrivateKey) keys.getKey("standalone", STORE_PASSWORD.toCharArray()));
        } catch (final GeneralSecurityException | InterruptedException e) {
            throw new IOException(StandaloneMessages.format("ERR_GENERATING_SELF_SIGNED_CERTIFICATE", e.getMessage()), e);
        } finally {
            // The store is deleted before its folder because a folder can only be deleted when it
            // is empty; either may be absent if keytool failed.
            java.nio.file.Files.deleteIfExists(store);
            java.nio.file.Files.deleteIfExists(dir);
        }
    }

    private static void write(final Path file, final String type, final byte[] der) throws IOException {
        try (OutputStream out = java.nio.file.Files.newOutputStream(file)) {
            out.write(("-----BEGIN " + type + "-----\n").getBytes(StandardCharsets.US_ASCII));
            // The base64 is wrapped at 64 characters per line with no trailing line break, which
            // is why a newline precedes the END line.
            out.write(Base64.getMimeEncoder(64, new byte[] { '\n' }).encode(der));
            out.write(("\n-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    private static final String CERTIFICATE = ".pem";
    private static final String KEY = "-key.pem";
    /**
     * Used only for stores this class builds itself: the temporary keytool store and the in-memory
     * store made by configure.
     */
    private static final String STORE_PASSWORD = "standalone";

    private final X509Certificate certificate;
    private final PrivateKey key;
}
