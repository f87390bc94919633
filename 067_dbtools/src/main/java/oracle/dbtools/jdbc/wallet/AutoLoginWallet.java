package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.DataSourceConfigurator;
import oracle.dbtools.util.InputOutputStreams;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * Immutable Oracle Autologin Wallet utility class. Modified copies are
 * obtained through {@link #modify()}.
 */
public final class AutoLoginWallet implements DataSourceConfigurator {

  /**
   * Abstraction modifier. Provides fluent style modification via
   * {@link #build()}.
   *
   */
  public static class Builder {

    /**
     * These three point into one wallet copy that this Builder alone owns, so edits here do not
     * touch the source AutoLoginWallet.
     */
    private final transient KeyStore keyStore;
    private final transient OracleSecretStore store;
    private final transient OracleWallet wallet;

    /**
     * Initializes modifiable {@link AutoLoginWallet} instance components.
     *
     * @param wallet
     * @throws WalletException if a wallet access exception occurs
     */
    private Builder(OracleWallet wallet) throws WalletException {
      // IOException and secret store errors are rethrown as WalletException so callers handle a
      // single wallet error type.
      try {
        this.wallet = wallet;
        this.store = wallet.getSecretStore();
        this.keyStore = wallet.getKeyStore();
      } catch (IOException | OracleSecretStoreException e) {
        throw WalletException.from(e);
      }
    }

    /**
     * Builds an {@link AutoLoginWallet} instance corresponding to this
     * Builder's state.
     *
     * @return a {@link AutoLoginWallet} instance
     * @throws WalletException if a wallet access exception occurs
     */
    public AutoLoginWallet build() throws WalletException {
      try {
        // The edited secret store is written back before any derived views are computed, so build
        // reflects every set call.
        wallet.setSecretStore(store);
        final SSLContext sslContext = AutoLoginWallet.sslContext(wallet);
        final Set<String> secrets = AutoLoginWallet.secrets(store);
        // Credentials are read from the wallet, which now holds the store written back above.
        final Map<String, ServiceCredentials> serviceCredentials = AutoLoginWallet.serviceCredentials(wallet);
        return new AutoLoginWallet(wallet, store, sslContext, secrets, serviceCredentials);

      } catch (IOException | OracleSecretStoreException e) {
        throw WalletException.from(e);
      }
    }

    /**
     * Find the index of a service alias.
     * <p/>
     * @implNote Returns an existing service alias index (where the alias is present
     * in the argument store) or the next free index.
     *
     * @param serviceAlias
     * @return int
     * @throws WalletException if a wallet access exception occurs
     */
    public int findIndex(String serviceAlias) throws WalletException {
      return findIndex(store, serviceAlias);
    }

    /**
     * Find the index of a service alias in the argument store.
     * <p/>
     * @implNote Returns an existing service alias index (where the alias is present
     * in the argument store) or the next free index.
     *
     * @param serviceAlias
     * @return int
     * @throws WalletException if a wallet access exception occurs
     */
    private int findIndex(OracleSecretStore store, String serviceAlias) throws WalletException {
      try {
        final String aliasPrefix = "oracle.security.client.connect_string";
        final String expected = serviceAlias;
        final Enumeration<String> e = store.internalAliases();
        // Indexes are 1-based. Example: matching connect strings at 1 and 2, with the alias stored
        // in the second, return 2; with no match, 3 is returned, the next free slot.
        int index = 1;
        while (e.hasMoreElements()) {
          final String alias = e.nextElement();
          // Only connect string aliases are counted; user and password aliases share the same
          // numeric suffix scheme.
          if (alias.startsWith(aliasPrefix)) {
            final char[] secret = store.getSecret(alias);
            // Compares the stored connect string secret, not the alias name, with the requested
            // service alias.
            if (expected.equals(new String(secret))) {
              break;
            }
            index++;
          }
        }
        return index;
      } catch (OracleSecretStoreException e) {
        throw WalletException.from(e);
      }
    }

    /**
     * Certificates and service credentials of the override wallet replace
     * value(s) in this wallet.
     *
     * @param overrides - "override" (secondary) wallet
     * @return this Builder instance
     * @throws IOException if reading the override wallet throws an IO exception
     */
    public Builder merge(AutoLoginWallet overrides) throws IOException {
      // A null sslContext means the override key store was absent or empty, so there are no
      // certificates to copy.
      if (overrides.sslContext != null) {
        try {
          final KeyStore keystore = overrides.wallet.getKeyStore();
          final Enumeration<String> keystoreAliases = keystore.aliases();
          while (keystoreAliases.hasMoreElements()) {
            final String alias = keystoreAliases.nextElement();
            final Certificate cert = keystore.getCertificate(alias);
            set(alias, cert);
          }
        } catch (KeyStoreException e) {
          throw WalletException.from(e);
        }
      }
      for (Map.Entry<String, ServiceCredentials> credentials : overrides.serviceCredentials.entrySet()) {
        final String serviceAlias = credentials.getKey();
        final String user = credentials.getValue().user();
        final char[] password = credentials.getValue().password();
        set(serviceAlias, user, password);
      }
      return this;
    }

    /**
     * Sets a {@code Certificate} with the supplied alias. If {@code null} then
     * any existing {@code Certificate} is removed.
     */
    public Builder set(String alias, Certificate cert) throws WalletException {
      try {
        // The old entry is deleted first so a null certificate acts as removal and a non-null one
        // replaces it.
        if (keyStore.containsAlias(alias)) {
          keyStore.deleteEntry(alias);
        }
        if (cert != null) {
          keyStore.setCertificateEntry(alias, cert);
        }
        return this;
      } catch (KeyStoreException e) {
        throw WalletException.from(e);
      }
    }

    /**
     * Sets a {@code secret} with the supplied alias. If {@code null} then any
     * existing {@code secret} is removed.
     */
    public Builder set(String alias, char[] secret) throws WalletException {
      try {
        if (secret == null) {
          // Removal is skipped for an absent alias, so clearing a missing secret is not an error.
          if (store.containsAlias(alias)) {
            store.deleteSecret(alias);
          }
        } else {
          store.setSecret(alias, secret);
        }
        return this;
      } catch (OracleSecretStoreException e) {
        throw WalletException.from(e);
      }
    }

    private Builder set(String prefix, int index, char[] value) throws WalletException {
      // Index 0 or lower is ignored, since indexed aliases start at 1.
      if (index > 0) {
        final String alias = prefix + index;
        set(alias, value);
      }
      return this;
    }

    public Builder set(String serviceAlias, String user, char[] password) throws WalletException {
      // One index is shared by connect string, user and password so the three stay paired. A null
      // user throws NullPointerException at the toCharArray call.
      final int index = findIndex(store, serviceAlias);
      set(CONNECT_STRING, index, serviceAlias.toCharArray());
      set(USER, index, user.toCharArray());
      set(PASSWORD, index, password);
      return this;
    }
  }

  private static final String CONNECT_STRING = "oracle.security.client.connect_string";

  /**
   * Built during class initialization; any failure while creating it surfaces as
   * IllegalStateException.
   */
  private static final AutoLoginWallet EMPTY = _empty();

  private static final String PASSWORD = "oracle.security.client.password";

  private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

  private static final String USER = "oracle.security.client.username";

  private static AutoLoginWallet _empty() {
    try {
      final OracleWallet wallet = new OracleWallet();
      // Creates a new auto-login (SSO) wallet so the empty instance has a usable secret store.
      wallet.createSSO();
      // A null SSL context marks the wallet as having no certificates; see configure.
      return new AutoLoginWallet(wallet, wallet.getSecretStore(), null, Collections.emptySet(), Collections.emptyMap());

    } catch (IOException | OracleSecretStoreException e) {
      throw new IllegalStateException(e);
    }
  }

  private static AutoLoginWallet _read(byte[] bytes) throws IOException {
    try {
      final OracleWallet wallet = readOracleWallet(bytes);
      final OracleSecretStore store = wallet.getSecretStore();
      final SSLContext sslContext = sslContext(wallet);
      final Set<String> secrets = secrets(store);
      final Map<String, ServiceCredentials> serviceCredentials = serviceCredentials(wallet);
      return new AutoLoginWallet(wallet, store, sslContext, secrets, serviceCredentials);
    } catch (OracleSecretStoreException e) {
      throw WalletException.from(e);
    }
  }

  public static Builder builder(byte[] bytes) throws IOException {
    // Parses the bytes into a fresh wallet, so the Builder edits a wallet that no AutoLoginWallet
    // instance shares.
    return new Builder(readOracleWallet(bytes));
  }

  public static Builder builder() throws WalletException {
    // Works on a copy of the shared empty wallet, which is never modified itself.
    return empty().modify();
  }

  public static Builder builder(InputStream content) throws WalletException {
    final OracleWallet wallet;
    try {
      wallet = readOracleWallet(STREAMS.asByteArray(content));
    } catch (IOException e) {
      throw WalletException.from(e);
    }
    return new Builder(wallet);
  }

  private static final OracleWallet copy(OracleWallet existing) throws WalletException {
    // Copies by serializing and reparsing, so the duplicate shares no mutable state with the
    // existing wallet.
    try (InputStream payload = existing.getWalletArray(true)) {
      final byte[] bytes = STREAMS.asByteArray(payload);
      final OracleWallet duplicate = readOracleWallet(bytes);
      return duplicate;
    } catch (IOException e) {
      throw WalletException.from(e);
    }
  }

  /**
   * Access the single {@code empty} instance.
   *
   * @return AutoLoginWallet
   */
  static AutoLoginWallet empty() {
    return EMPTY;
  }

  /**
   * Provides a read-only view of 'cwallet.sso' content.
   *
   * @param content - {@link InputStream}
   * @return {@link AutoLoginWallet}
   * @throws IOException
   */
  public static AutoLoginWallet read(InputStream content) throws IOException {
    // Buffered fully into memory so the same bytes can be parsed into a wallet.
    final byte[] buffered = STREAMS.asByteArray(content);
    return _read(buffered);
  }

  /**
   * Reads (initializes) an {@link OracleWallet} instance from a byte array.
   *
   * @param payload
   * @return OracleWallet
   * @throws IOException if a wallet access exception occurs
   */
  private static OracleWallet readOracleWallet(byte[] payload) throws IOException {
    final OracleWallet wallet = new OracleWallet();
    final InputStream bufferedStream = STREAMS.asInputStream(payload);
    // A null password is passed, as auto-login wallets open without one.
    wallet.setWalletArray(bufferedStream, null);
    return wallet;
  }

  private static Set<String> secrets(OracleSecretStore store) throws WalletException {
    final Set<String> secrets = new LinkedHashSet<>();

    // The wallet needs a secret store iteration method respecting:
    //
    // OracleSecretStore#internalAliases iterates only public/visible
    // entries
    // OracleSecretStore#internalAliasesU iterates public and HIDDEN entries.
    try {
      // The hidden-entry variant is used so the set also lists entries that internalAliases would
      // skip.
      final Enumeration<?> aliases = store.internalAliasesU();
      while (aliases.hasMoreElements()) {
        final String alias = aliases.nextElement().toString();
        secrets.add(alias);
      }
      return secrets;
    } catch (OracleSecretStoreException e) {
      throw WalletException.from(e);
    }
  }

  private static Map<String, ServiceCredentials> serviceCredentials(OracleWallet wallet) throws WalletException {
    try {
      final Map<String, ServiceCredentials> serviceCredentials = new LinkedHashMap<>();
      final OracleSecretStore store = wallet.getSecretStore();
      // Scanning stops at the first missing index. Example: connect strings at 1, 2 and 4 yield
      // only 1 and 2.
      int i = 1;
      boolean check = true;
      while (check) {
        if (store.containsAlias(CONNECT_STRING + i)) {
          final String serviceAlias = new String(store.getSecret(CONNECT_STRING + i));
          // A repeated service alias keeps the entry with the higher index, since put overwrites.
          serviceCredentials.put(serviceAlias, new ServiceCredentials(store, i));
          i += 1;
        } else {
          check = false;
        }
      }
      return serviceCredentials;
    } catch (OracleSecretStoreException | IOException e) {
      throw WalletException.from(e);
    }
  }

  /**
   * Creates an SSL context from the wallet key store, or {@code null} when the
   * key store is missing or empty.
   *
   * @param wallet
   * @return SSLContext
   * @throws WalletException if a wallet access exception occurs
   */
  private static SSLContext sslContext(OracleWallet wallet) throws WalletException {
    try {
      final KeyStore walletKeyStore = wallet.getKeyStore();
      // A null return, not an exception, tells callers that no TLS settings should be applied.
      if (null == walletKeyStore || 0 == walletKeyStore.size()) {
        return null;
      }
      // TrustManager accesses all trusted (root) certificates
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(walletKeyStore);
      // KeyManager accesses keys and sslContext initializes the SSLEngine.
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      // A null key password is used, matching the password-less auto-login wallet.
      kmf.init(walletKeyStore, null);
      SSLContext sslContext = SSLContext.getInstance("SSL");
      sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
      return sslContext;
    } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException | KeyManagementException
        | IOException e) {
      throw WalletException.from(e);
    }
  }

  /**
   * Wallet data, not modified after construction.
   */
  private final transient Set<String> secrets;
  private final transient Map<String, ServiceCredentials> serviceCredentials;
  private final transient SSLContext sslContext;
  private final transient OracleSecretStore store;
  private final transient OracleWallet wallet;

  private AutoLoginWallet(OracleWallet wallet, OracleSecretStore store, SSLContext sslContext, Set<String> secrets,
      Map<String, ServiceCredentials> serviceCredentials) {
    super();
    this.wallet = wallet;
    this.store = store;
    this.sslContext = sslContext;
    this.serviceCredentials = serviceCredentials;
    this.secrets = secrets;
  }

  /**
   * Each call returns a new stream that the caller must close.
   */
  public InputStream asInputStream() throws IOException {
    return wallet.getWalletArray(true);
  }

  @Override
  public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException {
    // TLS properties are added only when the wallet has certificates; otherwise the builder is
    // left unchanged.
    if (sslContext != null) {
      dataSourceBuilder.sslContext(sslContext);
      Properties properties = new Properties();
      properties.setProperty("oracle.net.ssl_server_dn_match", "true");
      properties.setProperty("oracle.net.ssl_version", "1.2");
      properties.setProperty("javax.net.ssl.keyStoreType", "SSO");
      dataSourceBuilder.connectionProperties(properties);
    }
  }

  public char[] secret(String alias) throws WalletException {
    try {
      return store.getSecret(alias);
    } catch (OracleSecretStoreException e) {
      throw WalletException.from(e);
    }
  }

  public Set<String> secrets() {
    return secrets;
  }

  /**
   * Returns the credentials stored for the service alias, or {@code null}.
   *
   * @param serviceAlias
   * @return {@link ServiceCredentials}
   */
  ServiceCredentials credentials(String serviceAlias) {
    // Returns null for an unknown alias or when the wallet holds no service credentials.
    return serviceCredentials.get(serviceAlias);
  }

  /**
   * Returns a new AutoLoginWallet {@link Builder} instance. Final
   * (fluent style) builder method {@link Builder#build()} will return the
   * {@code modified} {@code AutoLoginWallet} instance.
   *
   * @return a new AutoLoginWallet {@link Builder} instance with duplicate (but
   *         modifiable, and isolated) state
   */
  public Builder modify() throws WalletException {
    // The Builder works on a copy, so this instance stays unchanged after edits.
    return new Builder(copy(wallet));
  }

  public void write(OutputStream out) throws IOException {
    try (InputStream payload = asInputStream()) {
      STREAMS.copy(payload, out);
    }
  }
}
