// Stand-in for the wallet library's wallet (the maker's library, not served). The wallet is a
// directory: the secrets are kept as properties in cwallet.sso, the certificates in a PKCS12 key
// store ewallet.p12 with an empty password (auto-login).
package oracle.security.pki;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Properties;

/**
 * Every password argument here is taken and ignored: ewallet.p12 is always loaded and stored with
 * an empty password, and cwallet.sso holds the secrets as properties text. In the library,
 * ewallet.p12 is encrypted under the wallet password and cwallet.sso is a binary file.
 */
public class OracleWallet {
    private static final String SECRETS = "cwallet.sso";
    private static final String CERTS = "ewallet.p12";

    private String location;
    private OracleSecretStore store = new OracleSecretStore();
    private KeyStore keyStore;

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public boolean exists(String path) {
        return Files.exists(Paths.get(path, SECRETS));
    }

    public void createSSO() throws IOException {
        create(new char[0]);
    }

    public void create(char[] password) throws IOException {
        store = new OracleSecretStore();
        keyStore = emptyKeyStore();
    }

    public void open(String path, char[] password) throws IOException {
        location = path;
        Path secrets = Paths.get(path, SECRETS);
        if (!Files.exists(secrets)) {
            throw new IOException("No wallet in " + path);
        }
        Properties props;
        try (InputStream in = Files.newInputStream(secrets)) {
            props = secrets(in);
        }
        store = new OracleSecretStore();
        for (String name : props.stringPropertyNames()) {
            store.secrets.put(name, props.getProperty(name));
        }
        keyStore = emptyKeyStore();
        Path certs = Paths.get(path, CERTS);
        if (Files.exists(certs)) {
            try (InputStream in = Files.newInputStream(certs)) {
                keyStore.load(in, new char[0]);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }

    /** Reads the wallet from its bytes (the secrets file's content, as getWalletArray writes it). */
    public void setWalletArray(InputStream in, char[] password) throws IOException {
        Properties props = secrets(in);
        store = new OracleSecretStore();
        for (String name : props.stringPropertyNames()) {
            store.secrets.put(name, props.getProperty(name));
        }
    }

    /** The wallet's secrets as bytes (auto-login: no password). */
    public InputStream getWalletArray(boolean autoLogin) throws IOException {
        Properties props = new Properties();
        props.putAll(store.secrets);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        props.store(out, null);
        return new java.io.ByteArrayInputStream(out.toByteArray());
    }

    public OracleSecretStore getSecretStore() throws OracleSecretStoreException {
        return store;
    }

    public void setSecretStore(OracleSecretStore store) throws OracleSecretStoreException {
        this.store = store;
    }

    public KeyStore getKeyStore() throws IOException {
        if (keyStore == null) {
            keyStore = emptyKeyStore();
        }
        return keyStore;
    }

    public void importCertB64(String certificate, boolean trusted) throws IOException {
        String body = certificate.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            Certificate cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(body)));
            KeyStore ks = getKeyStore();
            // The trusted flag is ignored, so every imported certificate becomes a plain
            // certificate entry, whereas the library keeps trusted certificates apart from user
            // certificates.
            ks.setCertificateEntry("cert" + (ks.size() + 1), cert);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Not a certificate", e);
        }
    }

    public void save() throws IOException {
        saveAs(location);
    }

    public void saveAs(String path, byte walletType) throws IOException {
        saveAs(path);
    }

    public void saveAs(String path) throws IOException {
        Path dir = Paths.get(path);
        Files.createDirectories(dir);
        Properties props = new Properties();
        props.putAll(store.secrets);
        try (OutputStream out = Files.newOutputStream(dir.resolve(SECRETS))) {
            props.store(out, null);
        }
        try (OutputStream out = Files.newOutputStream(dir.resolve(CERTS))) {
            getKeyStore().store(out, new char[0]);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The secrets of a cwallet.sso: comment lines and name=value lines (as saveAs writes them), else not a wallet. */
    private static Properties secrets(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        for (String line : text.split("\\R")) {
            if (!line.isBlank() && !line.matches("\\s*[#!].*|(\\\\.|[^\\\\=:])*[=:].*")) {
                throw new IOException("Not a wallet: the secrets file holds a line of another form");
            }
        }
        Properties props = new Properties();
        props.load(new java.io.StringReader(text));
        return props;
    }

    private static KeyStore emptyKeyStore() {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            return ks;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
