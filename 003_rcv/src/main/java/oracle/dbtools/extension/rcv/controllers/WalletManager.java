/*
 * Reads and changes Oracle wallets through their secret store and key store. Each credential is
 * stored as three secret entries whose names share a suffix after the connect-string, username or
 * password prefix. Lookups therefore scan the store for a matching connect string or user and then
 * read the password under the same suffix. Methods that change a wallet write the store back and
 * save it, and most failures are rethrown as unchecked exceptions built by Result. migrateWallet
 * combines these methods to copy credentials and certificates from one wallet directory into
 * another.
 */
package oracle.dbtools.extension.rcv.controllers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;

import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.models.WalletEntry;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class WalletManager {
    /**
     * These are entry-name prefixes: an entry's name is a prefix plus an id suffix, and the three
     * entries of one credential share that suffix.
     */
    public static final String CREDENTIAL_CONNECT_STRING = "oracle.security.client.connect_string";
    public static final String CREDENTIAL_USERNAME = "oracle.security.client.username";
    public static final String CREDENTIAL_PASSWORD = "oracle.security.client.password";
    /**
     * The auto-login wallet file name; migrateWallet acts only when this file exists in the source
     * directory.
     */
    public static final String WALLET_FILE = "cwallet.sso";



    public static boolean walletContainsConnectString(OracleWallet wallet, String alias) throws IOException, OracleSecretStoreException {
        return storeContainsConnectString(wallet.getSecretStore(), alias);
    }

    /**
     * Any failure, including opening the secret store, is rethrown as an unchecked exception from
     * Result, so callers handle no checked exception.
     */
    public static boolean walletContainsUser(OracleWallet wallet, String userName) {
        try {
            return storeContainsUser(wallet.getSecretStore(), userName);
        }
        catch (Exception e) {
            final String error = String.format("Failed to open a wallet.");
            throw Result.walletWalletWorkException(error, e);
        }
    }

    /**
     * Scans every entry name that has the username prefix and compares its value exactly. Returns
     * false for an empty store or when nothing matches.
     */
    public static boolean storeContainsUser(final OracleSecretStore store, final String userName) {
        try {
            Enumeration e = store.internalAliases();
            while (e.hasMoreElements()) {
                String field = (String) e.nextElement();
                if (field.startsWith(WalletManager.CREDENTIAL_USERNAME)) {
                    String storeUserName = new String(store.getSecret(field));
                    if (storeUserName.equals(userName)) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e) {
            final String error = String.format("Failed to locate credentials for the user \"%s\".", userName);
            throw Result.walletWalletWorkException(error, e);
        }
    }

    public static boolean storeContainsConnectString(final OracleSecretStore store, final String alias) {
        try {
            Enumeration e = store.internalAliases();
            while (e.hasMoreElements()) {
                String field = (String) e.nextElement();
                if (field.startsWith(CREDENTIAL_CONNECT_STRING)) {
                    String connectString = new String(store.getSecret(field));
                    // This comparison ignores case, unlike getSecretForAlias and updateAlias,
                    // which compare exactly; addCredential relies on this method to choose between
                    // modifying and creating.
                    if (connectString.equalsIgnoreCase(alias)) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e) {
            final String error = String.format("Failed to locate connect string for the alias \"%s\".", alias);
            throw Result.walletWalletWorkException(error, e);
        }
    }

    public static char[] getSecretForUser(OracleWallet wallet, String targetUser) throws OracleSecretStoreException, IOException {
        OracleSecretStore store = wallet.getSecretStore();
        Enumeration e = store.internalAliases();
        while (e.hasMoreElements()) {
            String field = (String) e.nextElement();
            if (field.startsWith(CREDENTIAL_USERNAME)) {
                String user = new String(store.getSecret(field));
                if (user.equals(targetUser)) {
                    // Example: the entry oracle.security.client.username3 gives the suffix 3, so
                    // the password is read from oracle.security.client.password3. The first
                    // matching user wins, and null means no match.
                    final String id = field.substring(CREDENTIAL_USERNAME.length());
                    return store.getSecret(CREDENTIAL_PASSWORD + id);
                }
            }
        }
        return null;
    }

    public static char[] getSecretForAlias(OracleWallet wallet, String alias) throws OracleSecretStoreException, IOException {
        OracleSecretStore store = wallet.getSecretStore();
        Enumeration e = store.internalAliases();
        while (e.hasMoreElements()) {
            String field = (String) e.nextElement();
            if (field.startsWith(CREDENTIAL_CONNECT_STRING)) {
                String connectString = new String(store.getSecret(field));
                // The comparison is exact and case-sensitive, so an alias that differs only in
                // case is not found and null is returned.
                if (connectString.equals(alias)) {
                    final String id = field.substring(CREDENTIAL_CONNECT_STRING.length());
                    return store.getSecret(CREDENTIAL_PASSWORD + id);
                }
            }
        }
        return null;
    }

    public static void updateAlias(OracleWallet wallet, String oldAlias, String newAlias) throws IOException, OracleSecretStoreException {
        // Equal aliases return before the wallet is touched, so nothing is saved.
        if (oldAlias.equals(newAlias)) {
            return;
        }
        OracleSecretStore store = wallet.getSecretStore();
        Enumeration e = store.internalAliases();
        while (e.hasMoreElements()) {
            String field = (String) e.nextElement();
            if (field.startsWith(CREDENTIAL_CONNECT_STRING)) {
                String connectString = new String(store.getSecret(field));
                if (connectString.equals(oldAlias)) {
                    // Only the first entry matching oldAlias is renamed, and the store is written
                    // back and saved at once. When nothing matches, the wallet is left unsaved.
                    store.setSecret(field, newAlias.toCharArray());
                    wallet.setSecretStore(store);
                    wallet.save();
                    return;
                }
            }
        }
        return;
    }

    public static OracleWallet getWallet(String path) throws IOException {
        OracleWallet oraWallet = new OracleWallet();
        oraWallet.setLocation(path);
        // The wallet is opened with no password, then its store is set back and saved. A
        // secret-store failure is only printed, so the wallet is still returned.
        oraWallet.open(path, null);
        try {
            OracleSecretStore store = oraWallet.getSecretStore();
            oraWallet.setSecretStore(store);
            oraWallet.save();
        }
        catch (OracleSecretStoreException e) {
            System.out.println("Oracle Secret Store Exception: " + e.getMessage());
        }
        return oraWallet;
    }

    public static OracleWallet createWallet(String path) {
        byte bWalletConf = 0;
        OracleWallet oraWallet = new OracleWallet();
        try {
            oraWallet.setLocation(path);
            // An auto-login wallet is created only when exists reports none at the path. Either
            // way the wallet is then opened, its store is set back and saved, and I/O or store
            // failures become a Result exception that names the path.
            if (!oraWallet.exists(path)) {
                oraWallet.createSSO();
                oraWallet.saveAs(path);
            }
            oraWallet.open(path, null);
            OracleSecretStore store = oraWallet.getSecretStore();
            oraWallet.setSecretStore(store);
            oraWallet.save();
            return oraWallet;
        }
        catch (IOException | OracleSecretStoreException e) {
            final String error = String.format("Failed to create wallet in \"%s\".", path);
            throw Result.walletCreateWalletException(error, e);
        }
    }

    public static OracleWallet createWallet(String path, String password) {
        byte bWalletConf = 0;
        OracleWallet wallet = new OracleWallet();
        try {
            wallet.setLocation(path);
            // A new password-protected wallet is saved with configuration byte 0. An existing
            // wallet is neither opened nor changed, so the returned object carries only its
            // location.
            if (!wallet.exists(path)) {

                wallet.create(password.toCharArray());
                wallet.saveAs(path, bWalletConf);
            }
            return wallet;
        }
        catch (IOException e) {
            final String error = String.format("Failed to create password-protected wallet in \"%s\".", path);
            throw Result.walletCreateWalletException(error, e);
        }
    }

    public static void addCertificate(OracleWallet wallet, String certificateString) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        wallet.importCertB64(certificateString, true);
        wallet.save();
    }

    /**
     * Reads the whole file as one Base64 certificate text. A read or save IOException is printed
     * and then rethrown unchanged.
     */
    public static void addCertificate(OracleWallet wallet, Path certificatePath) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            String text = Files.readString(certificatePath);
            wallet.importCertB64(text, true);
            wallet.save();
        }
        catch (IOException e) {
            System.out.println("Failed to store ssl certificate: " + e.getMessage());
            throw e;
        }
    }

    public static void addCredential(final OracleWallet wallet, final String user, final String password, final String alias) {
        try {
            OracleSecretStore store = wallet.getSecretStore();
            // The choice between modifyCredential and createCredential follows the
            // case-insensitive alias check above.
            if (storeContainsConnectString(store, alias)) {
                store.modifyCredential(alias.toCharArray(), user.toCharArray(), password.toCharArray());
            } else {
                store.createCredential(alias.toCharArray(), user.toCharArray(), password.toCharArray());
            }
            // The store is written back and saved on every call, and failures are wrapped with the
            // wallet's location.
            wallet.setSecretStore(store);
            wallet.save();
        }
        catch (IOException | OracleSecretStoreException e) {
            final String error = String.format("Failed to update wallet in \"%s\".", wallet.getLocation());
            throw Result.walletAddCredentialException(error, e);
        }
    }

    public static String getWalletRoot(final Connection conn) {
        // Reads the database's WALLET_ROOT parameter over the given connection.
        return DatabaseUtils.getParameter(conn, "WALLET_ROOT");
    }

    public static void migrateWallet(final String sourceWalletDirectory, final String targetWalletDirectory) throws IOException, KeyStoreException, OracleSecretStoreException, NoSuchAlgorithmException, CertificateException {
        // Returns without error or change when either directory is missing, when the two strings
        // are equal, or when the source has no cwallet.sso. The equality test is textual, so /w
        // and /w/ count as different.
        if (!Files.exists(Paths.get(sourceWalletDirectory))) {
            return;
        }
        if (!Files.exists(Paths.get(targetWalletDirectory))) {
            return;
        }
        if(sourceWalletDirectory.equals(targetWalletDirectory)) {
            return;
        }
        String srcWalletFile = String.join(File.separator, sourceWalletDirectory, WALLET_FILE);
        Path srcWalletFilePath = Paths.get(srcWalletFile);
        if (Files.exists(srcWalletFilePath)) {
            // Collect the connect string, username, and password from the source wallet.
            HashMap<String, WalletEntry.Builder> walletEntries = new HashMap<>();
            // Both wallets go through createWallet, which opens each one and first creates an
            // auto-login wallet only where none is reported.
            final OracleWallet srcWallet = WalletManager.createWallet(sourceWalletDirectory);
            final OracleWallet targetWallet = WalletManager.createWallet(targetWalletDirectory);
            final OracleSecretStore store = srcWallet.getSecretStore();
            Enumeration e = store.internalAliases();
            while (e.hasMoreElements()) {
                String field = (String) e.nextElement();
                String id = null;
                if (field.startsWith(WalletManager.CREDENTIAL_CONNECT_STRING)) {
                    String connectString = new String(store.getSecret(field));
                    id = field.substring(CREDENTIAL_CONNECT_STRING.length());
                    // Entries are grouped by their name suffix, so a credential's connect string,
                    // username and password end up in one builder whatever order the store lists
                    // them in.
                    WalletEntry.Builder builder = walletEntries.getOrDefault(id, new WalletEntry.Builder());
                    walletEntries.put(id, builder.credentialAlias(connectString));
                }
                else if (field.startsWith(CREDENTIAL_USERNAME)) {
                    String username = new String(store.getSecret(field));
                    id = field.substring(CREDENTIAL_USERNAME.length());
                    WalletEntry.Builder builder = walletEntries.getOrDefault(id, new WalletEntry.Builder());
                    walletEntries.put(id, builder.username(username));
                }
                else if (field.startsWith(CREDENTIAL_PASSWORD)) {
                    String password = new String(store.getSecret(field));
                    id = field.substring(CREDENTIAL_PASSWORD.length());
                    WalletEntry.Builder builder = walletEntries.getOrDefault(id, new WalletEntry.Builder());
                    walletEntries.put(id, builder.password(password));
                }
            }
            // Put them into the target wallet.
            for (String id: walletEntries.keySet()) {
                WalletEntry.Builder builder = walletEntries.get(id);
                WalletEntry entry = builder.build();
                WalletManager.addCredential(targetWallet, entry.getUserName(), entry.getPassword(), entry.getCredentialAlias());
            }

            // Copy all the certificates from the source wallet to the target.
            KeyStore keystore = srcWallet.getKeyStore();
            Enumeration<String> keystoreAliases = keystore.aliases();
            KeyStore targetKeyStore = targetWallet.getKeyStore();
            while (keystoreAliases.hasMoreElements()) {
                String alias = keystoreAliases.nextElement();
                Certificate cert = keystore.getCertificate(alias);
                // A target alias that also exists in the source is deleted before copying, even
                // when the source entry has no certificate, so such an alias ends up removed from
                // the target.
                if(targetKeyStore.containsAlias(alias)){
                    targetKeyStore.deleteEntry(alias);
                }
                if (cert != null) {
                    targetKeyStore.setCertificateEntry(alias, cert);
                }
            }
            // One final save persists the certificate changes made to the target key store.
            targetWallet.save();
        }
        return;
    }
}
