// Stand-in for the wallet library's auto-login key store type "SSO" (the maker's library, not
// served), registered by OraclePKIProvider: it reads the stand-in's own cwallet.sso (the wallet's
// secrets, as OracleWallet writes them), each secret an entry (a secret key of its text). The
// stand-in keeps certificates in ewallet.p12, so this store holds none, and it is read only.
package oracle.security.pki;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the wallet's secrets into a sorted map on load and serves each non-empty one as a raw
 * secret key; every write or store throws. Unlike the library's auto-login store, which can hold
 * the wallet's trusted certificates and private key, this stub reports no certificate entries and
 * returns null for every certificate lookup.
 */
public class SSOKeyStore extends KeyStoreSpi {
    private final Map<String, String> secrets = new TreeMap<>();
    private Date loaded = new Date();

    @Override
    public void engineLoad(InputStream in, char[] password) throws IOException {
        secrets.clear();
        loaded = new Date();
        if (in != null) {
            OracleWallet wallet = new OracleWallet();
            wallet.setWalletArray(in, password);
            try {
                secrets.putAll(wallet.getSecretStore().secrets);
            } catch (OracleSecretStoreException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        String secret = secrets.get(alias);
        return secret == null || secret.isEmpty() ? null : new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "RAW");
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return secrets.containsKey(alias) ? new Date(loaded.getTime()) : null;
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<>(secrets.keySet()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return secrets.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return secrets.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return secrets.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        return null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        throw readOnly();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw readOnly();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw readOnly();
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw readOnly();
    }

    @Override
    public void engineStore(OutputStream out, char[] password) throws IOException {
        throw new IOException("An auto-login wallet is written by the wallet tool (OracleWallet), not as a key store");
    }

    private static KeyStoreException readOnly() {
        return new KeyStoreException("An auto-login wallet is changed by the wallet tool (OracleWallet), not as a key store");
    }
}
