package oracle.dbtools.core.oci.tls;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import oracle.dbtools.util.InputOutputStreams;
import oracle.dbtools.core.oci.OCIConnectionException;
import oracle.dbtools.core.secrets.BinarySecret;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.security.pki.OraclePKIProvider;
import oracle.security.pki.OracleWallet;

/**
 * <p>A utility class to make Java {@link SSLContext} instances from wallet or JKS entities retrieved from Oracle Cloud Infrastructure</p>
 * <p>A Java {@link AutoCloseable}.  This class manages intermediate data that is cleared when closed.  However, once the
 * SSLContext is created and is not retained by this class.</p>
 */
public final class SSLContextProvider implements AutoCloseable {

    protected static final InputOutputStreams STREAMS = InputOutputStreams.instance();

    private final String keystoreType;

    private final KeyStore keyStore;
    private final KeyStore trustStore;
    private final TextSecret privateKeyPassword;

    private SSLContextProvider(String type, KeyStore trustStore, KeyStore keyStore, TextSecret privateKeyPassword) {
        this.keystoreType = type;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        // A null password is normalised to TextSecret.none() so close() and getSSLContextForTLS()
        // can call isPresent() without null checks.
        this.privateKeyPassword = privateKeyPassword != null ? privateKeyPassword : TextSecret.none();
    }

    public static SSLContextProvider jks(BinarySecret trustData, TextSecret trustPassword) {
        return jks(trustData, trustPassword, null, null);
    }
    /**
     * Generate an {@link SSLContextProvider} from JKS data
     * @param trustData A Java {@link BinarySecret} containing JKS data
     * @param trustPassword A Java {@link TextSecret} containing the trust password
     * @param keyData An optional {@link BinarySecret} containing private key data
     * @param keyPassword An optional {@link TextSecret} containing the JKS private key password
     * @return An instance of {@link SSLContextProvider} where {@code keystoreType} is "JKS"
     * @throws OCIConnectionException a {@link OCIConnectionException} is thrown if the JKS keystore file cannot be read
     */
    public static SSLContextProvider jks(BinarySecret trustData, TextSecret trustPassword, BinarySecret keyData, TextSecret keyPassword) {
        KeyStore trustStore = null;
        final KeyStore keyStore;
        TextSecret privateKeyPassword = TextSecret.none();
        try {
            trustStore = KeyStore.getInstance("JKS");
            try (InputStream in = STREAMS.asInputStream(secretByteData(trustData))) {
                // The trust password is handed over as a fresh copy, so the secret itself is never
                // exposed to KeyStore.load.
                trustStore.load(in, secretCharData(trustPassword));
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw OCIConnectionException.create("Unable to load JKS Trust Store", e);
        }
        // The key store is optional; when keyData is null, keyPassword is ignored and the private
        // key password stays empty.
        if (keyData != null) {
            try {
                keyStore = KeyStore.getInstance("JKS");
                try (InputStream in = STREAMS.asInputStream(secretByteData(keyData))) {
                    keyStore.load(in, secretCharData(keyPassword));
                }
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                throw OCIConnectionException.create("Unable to load JKS Trust Store", e);
            }
            // Copied into a separate secret so the provider owns it and close() can blank it
            // without touching the caller's keyPassword. keyPassword must be non-null whenever
            // keyData is given, or this line fails.
            privateKeyPassword = TextSecret.of(BinarySecret.copyOf(keyPassword.asSecret()));
        } else {
            keyStore = null;
        }

        return new SSLContextProvider("JKS", trustStore, keyStore, privateKeyPassword);
    }

    /**
     * Generate an {@link SSLContextProvider} from Oracle Wallet data
     * @param walletData A {@link BinarySecret} containing Oracle SSO wallet data
     * @return An instance of {@link SSLContextProvider} where {@code keystoreType} is "SSO"
     */
    public static SSLContextProvider sso(BinarySecret walletData) {
        OracleWallet wallet = new OracleWallet();
        // The wallet receives a fresh copy of the bytes, so anything it does to the stream's
        // buffer never reaches walletData. Only IOException is mapped here; anything else thrown
        // while reading the wallet passes through unchanged.
        try (InputStream in = STREAMS.asInputStream(walletData.map(data -> Arrays.copyOf(data, data.length)))) {
            wallet.setWalletArray(in, null);
            KeyStore keyStore = wallet.getKeyStore();
            // The same wallet KeyStore serves as both trust store and key store. No password is
            // kept, so key managers are initialised with a null password.
            return new SSLContextProvider("SSO", keyStore, keyStore, TextSecret.none());
        } catch (IOException e) {
            throw OCIConnectionException.create("Unable to initialize Oracle SSO Wallet", e);
        }
    }

    /**
     * Generate an {@link SSLContextProvider} from PKCS12 data
     * @param walletData A Java {@link BinarySecret} containing PKCS12 data
     * @param walletPassword A Java {@link TextSecret} containing wallet password
     * @return SSLContextProvider with keystoreType = "PKCS12"
     * @throws OCIConnectionException a {@link OCIConnectionException} is thrown if the PKCS12 keystore cannot be read
     */
    public static SSLContextProvider pkcs12(BinarySecret walletData, TextSecret walletPassword) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", new OraclePKIProvider());
            try (InputStream in = STREAMS.asInputStream(secretByteData(walletData))) {
                keyStore.load(in, secretCharData(walletPassword));
            }
            // The PKCS12 password doubles as the private key password and is copied so close()
            // clears only this instance's copy.
            TextSecret privateKeyPassword = TextSecret.of(BinarySecret.copyOf(walletPassword.asSecret()));

            return new SSLContextProvider("PKCS12", keyStore, keyStore, privateKeyPassword);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw OCIConnectionException.create("Unable to load JKS Trust Store", e);
        }
    }

    public String getKeyStoreType() {
        return keystoreType;
    }

    /**
     * Generate an SSLContext based on the protocol TLSv1.2
     * @return A JDK Project {@link SSLContext}
     * @throws OCIConnectionException if there was a failure to initialize SSLContext
     */
    public SSLContext getSSLContextForTLS() {
        // jks, sso and pkcs12 all set a trust store, so this guard only fires if a construction
        // path ever leaves it null.
        if (trustStore == null) {
            throw OCIConnectionException.illegalState("Cannot initialize SSL Context", "TrustStore is not set");
        }
        KeyManagerFactory kmf = null;
        SSLContext sslContext = null;
        try {
            if (keyStore != null) {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // An absent password is passed as null rather than an empty array, leaving
                // KeyManagerFactory to treat the key entries as unprotected.
                char[] pwd = privateKeyPassword.isPresent() ? secretCharData(privateKeyPassword) : null;
                kmf.init(keyStore, pwd);
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            // The protocol is fixed to TLSv1.2. Every call builds a new context that this provider
            // does not retain, so it outlives close().
            sslContext = SSLContext.getInstance("TLSv1.2");
            // With no key store the key managers are null, so the context can verify the peer but
            // presents no client certificate. A null SecureRandom selects the platform default.
            sslContext.init(kmf != null ? kmf.getKeyManagers() : null, tmf.getTrustManagers(), null);
        } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException e) {
            throw OCIConnectionException.create("Unable to initialize SSLContext", e);
        }
        return sslContext;
    }

    @Override
    public void close() {
        // Blank out the existing password
        if (privateKeyPassword.isPresent()) {
            privateKeyPassword.close();
        }
    }
    /**
     * Every use gets a fresh copy of the secret characters, so the caller may modify or discard
     * the array without affecting the secret.
     */
    private static char[] secretCharData(TextSecret textSecret) {
        return textSecret.map(plainText -> Arrays.copyOf(plainText, plainText.length));
    }
    private static byte[] secretByteData(BinarySecret binarySecret) {
        return binarySecret.map(data -> Arrays.copyOf(data, data.length));
    }

}
