/*
 * Loads an Oracle wallet from a file, creates an empty or single-credential one, or wraps a given
 * one, and indexes its client credentials by connect string. The constructor scans the secret
 * store's aliases for connect-string entries with a numeric suffix and maps each connect-string
 * value to a Credentials handle that reads the username and password aliases with the same suffix
 * only when asked. updateCredentials rewrites or deletes the entries for one connect string, keeps
 * the map in step and writes the store back into the wallet. writeWallet serializes the wallet
 * bytes. The static block registers the OraclePKI provider when the class initializes, if it is
 * absent.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.util.InputOutputStreams;
import oracle.security.pki.OraclePKIProvider;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * A wallet for a connection.
 * 
 */
public final class Wallet {

    /**
     * Username and password stored at one index of the secret store.
     */
    public static final class Credentials {

        private final OracleSecretStore store;
        /**
         * Numeric suffix shared by the connect_string, username and password aliases of one
         * credential.
         */
        private final int index;

        private Credentials(OracleSecretStore store, int index) {
            this.store = store;
            this.index = index;
        }

        public String getUsername() {
            return new String(secret("oracle.security.client.username"));
        }

        public char[] password() {
            return secret("oracle.security.client.password");
        }

        /**
         * Builds the alias by appending the index, so the prefix "oracle.security.client.username"
         * with index 3 reads "oracle.security.client.username3". A store exception yields an empty
         * array instead of propagating, so getUsername then returns "".
         */
        private char[] secret(String prefix) {
            char[] secret;
            try {
                secret = store.getSecret(prefix + index);
            } catch (OracleSecretStoreException ex) {
                secret = new char[0];
            }
            return secret;
        }
    }

    /**
     * Reads the whole file into memory and hands the bytes to setWalletArray with a null password.
     * The file stream is closed before the Wallet is returned.
     */
    static Wallet createWallet(Path walletPath) throws IOException {
        try (InputStream is = Files.newInputStream(walletPath)) {
            InputOutputStreams streams = InputOutputStreams.instance();
            byte[] buffered = streams.asByteArray(is);
            OracleWallet oracleWallet = new OracleWallet();
            oracleWallet.setWalletArray(streams.asInputStream(buffered), null);
            return new Wallet(oracleWallet);
        }
    }

    static Wallet createEmptyWallet() {
        try {
            OracleWallet wallet = new OracleWallet();
            // Turns the empty OracleWallet into an SSO wallet before indexing. An IOException here
            // becomes unchecked because the method declares none.
            wallet.createSSO();
            return new Wallet(wallet);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Wallet createWallet(OracleWallet wallet) throws IOException {
        return new Wallet(wallet);
    }

    void writeWallet(OutputStream os) throws IOException {
        // Streams the serialized wallet into os. Only the wallet's input stream is closed here; os
        // stays open and belongs to the caller.
        try (InputStream is = oraWallet.getWalletArray(true)) {
            InputOutputStreams.instance().copy(is, os);
        }
    }

    /**
     * Keyed by connect-string value. If two aliases hold the same connect string, the one
     * enumerated last wins.
     */
    private final Map<String, Credentials> credentialsMap = new HashMap<>();
    private final OracleWallet oraWallet;

    static {
        if (null == Security.getProvider("OraclePKI")) {
            // A position past the number of installed providers appends the provider at the end,
            // so it has the lowest preference.
            Security.insertProviderAt(new OraclePKIProvider(), Integer.MAX_VALUE);
        }
    }

    private Wallet(OracleWallet oraWallet) throws IOException {
        this.oraWallet = oraWallet;
        try {
            OracleSecretStore store = oraWallet.getSecretStore();
            Enumeration e = store.internalAliases();
            while(e.hasMoreElements()) {
                String key = e.nextElement().toString();
                if (key.startsWith("oracle.security.client.connect_string")) {
                    // The text after the prefix must parse as an int. For example,
                    // "oracle.security.client.connect_string2" gives index 2. Any other suffix is
                    // skipped by the catch below.
                    String suffix = key.substring("oracle.security.client.connect_string".length());
                    try {
                        int idx = Integer.parseInt(suffix);
                        String serviceName = new String(store.getSecret(key));
                        credentialsMap.put(serviceName, new Credentials(store, idx));
                    } catch (NumberFormatException ex) {
                        // ignore
                    }
                }
            }
        } catch (OracleSecretStoreException e) {
            throw new IOException(e);
        }
    }

    /** A wallet holding one credential: the user name and password of the connect string. */
    static Wallet createWallet(String spec, String username, char[] pwd) throws IOException {
        OracleWallet wallet = new OracleWallet();
        wallet.createSSO();
        try {
            OracleSecretStore store = wallet.getSecretStore();
            store.createCredential(spec.toCharArray(), username.toCharArray(), pwd);
            // The modified store is set back on the wallet so the new credential is part of it.
            // The constructor below then finds the credential by rescanning the aliases.
            wallet.setSecretStore(store);
        } catch (OracleSecretStoreException e) {
            throw new IOException(e);
        }
        return new Wallet(wallet);
    }

    /** The password saved for the connection (dbtools.database.password.base64), else the wallet's first credential's, or none. */
    public TextSecret getPassword() {
        try {
            // A password saved under the base64 alias takes precedence over any credential's
            // password.
            TextSecret saved = UnicodeSafeWalletSecrets.of(oraWallet.getSecretStore()).read("dbtools.database.password.base64");
            if (saved.isPresent()) {
                return saved;
            }
        } catch (OracleSecretStoreException e) {
            // no store: the credentials below are none either
        }
        // Fallback to one credential's password. With several credentials, HashMap iteration order
        // decides which one is used.
        return credentialsMap.values().stream().findFirst()
                .map(c -> Secrets.instance().of(c.password(), true)).orElse(TextSecret.none());
    }

    public Credentials getCredentials(String spec) {
        // Returns null when no credential has this exact connect string.
        return credentialsMap.get(spec);
    }

    /**
     * Only an existing entry is changed. If no connect string equals spec, nothing is added and
     * the store is written back unchanged.
     */
    void updateCredentials(String spec, String username, char[] pwd) throws IOException {
        try {
            OracleSecretStore store = oraWallet.getSecretStore();
            Enumeration e = store.internalAliases();
            while(e.hasMoreElements()) {
                String key = e.nextElement().toString();
                if (key.startsWith("oracle.security.client.connect_string")) {
                    String suffix = key.substring("oracle.security.client.connect_string".length());
                    try {
                        int idx = Integer.parseInt(suffix);
                        String serviceName = new String(store.getSecret(key));
                        if (ModelUtil.areEqual(serviceName, spec)) {
                            // A null username or null pwd means delete: all three aliases for the
                            // index are removed, along with the map entry.
                            if (username != null && pwd != null) {
                                store.setSecret("oracle.security.client.username" + idx, username.toCharArray());
                                store.setSecret("oracle.security.client.password" + idx, pwd);
                                credentialsMap.put(spec, new Credentials(store, idx));
                            } else {
                                store.deleteSecret("oracle.security.client.connect_string" + idx);
                                store.deleteSecret("oracle.security.client.username" + idx);
                                store.deleteSecret("oracle.security.client.password" + idx);
                                credentialsMap.remove(spec);
                            }
                            // Stops at the first matching connect string, so later aliases with
                            // the same value are left as they are.
                            break;
                        }
                    } catch (NumberFormatException ex) {
                        // continue
                    }
                }
            }
            oraWallet.setSecretStore(store);
        } catch (OracleSecretStoreException e) {
            throw new IOException(e);
        }
    }
    
}
