package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.DataSourceConfigurator;
import oracle.dbtools.util.InputOutputStreams;
import oracle.dbtools.zip.ZipArchive;

/**
 * Immutable Oracle Wallet Archive.
 * <p>
 * <h1>Wallet components</h1>
 * {@code cwallet.sso}, {@code tnsnames.ora} and {@code dbtools.properties}
 * ({@link DatabaseToolsProperties}).
 */
public class OracleWalletArchive implements DataSourceConfigurator {

  /**
   * Fields are never null: each setter substitutes the matching empty instance for null.
   */
  public static class Builder {

    /**
     * The replaceable state of a Wallet Builder.
     */
    private AutoLoginWallet wallet;
    private DatabaseToolsProperties databaseToolsProperties;
    private TNSNames tnsNames;

    private Builder() {
      // Starts from the empty components, so build without setters yields the empty archive.
      autoLoginWallet(null);
      databaseToolsProperties(null);
      tnsNames(null);
    }

    /**
     * Sets the wallet (last-in wins); {@code null} selects the empty wallet.
     *
     * @param wallet {@link AutoLoginWallet} or <code>null</code>
     * @return Builder
     */
    public Builder autoLoginWallet(AutoLoginWallet wallet) {
      this.wallet = wallet != null ? wallet : AutoLoginWallet.empty();
      return this;
    }

    /**
     * Sets the properties (last-in wins); {@code null} selects empty properties.
     *
     * @param databaseToolsProperties {@link DatabaseToolsProperties} or
     *          <code>null</code>
     * @return Builder
     */
    public Builder databaseToolsProperties(DatabaseToolsProperties databaseToolsProperties) {
      this.databaseToolsProperties = databaseToolsProperties != null ? databaseToolsProperties : DatabaseToolsProperties.empty();
      return this;
    }

    /**
     * Sets the TNS names (last-in wins); {@code null} selects empty TNS names.
     *
     * @param tnsNames {@link TNSNames} or <code>null</code>
     * @return Builder
     */
    public Builder tnsNames(TNSNames tnsNames) {
      this.tnsNames = tnsNames != null ? tnsNames : TNSNames.empty();
      return this;
    }

    /**
     * Updates this builder from the provided "override" (secondary) archive.
     * <ul>
     * <li>Merges the override {@link AutoLoginWallet} with the existing wallet.</li>
     * <li>Takes the override {@link #databaseToolsProperties} only if this
     * builder's are empty.</li>
     * <li>Takes the override {@link #tnsNames} only if this builder's are
     * empty.</li>
     * </ul>
     *
     * @param overrides "override" (secondary) files
     * @return this Builder
     * @throws IOException if reading from an override Wallet throws an IO
     *           exception
     */
    public Builder merge(OracleWalletArchive overrides) throws IOException {
      if (overrides != null) {
        // Builds a merged wallet from a copy, so neither archive's wallet is modified.
        autoLoginWallet(wallet.modify().merge(overrides.wallet).build());
        // Here the existing properties win when present; the override is used only to fill an
        // empty slot.
        databaseToolsProperties(databaseToolsProperties.isEmpty() ? overrides.databaseToolsProperties : databaseToolsProperties);
        tnsNames(tnsNames.isEmpty() ? overrides.tnsNames : tnsNames);
      }
      return this;
    }

    /**
     * Immutable {@link OracleWalletArchive} instance.
     *
     * @return {@link OracleWalletArchive}
     */
    public OracleWalletArchive build() {
      return new OracleWalletArchive(wallet, databaseToolsProperties, tnsNames);
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(InputStream content) throws IOException {
    final Builder b = new Builder();
    final ZipArchive archive = ZipArchive.from(content);
    try (ZipInputStream zip = archive.toZipInputStream()) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        // The entry stream is made uncloseable so readers cannot close the whole zip and cut
        // iteration short.
        final InputStream entryContent = STREAMS.uncloseable(zip);
        final String name = entry.getName();
        // Names match case-insensitively and only at the archive root; duplicate names keep the
        // last one read.
        if (AUTO_LOGIN_WALLET.equalsIgnoreCase(name)) {
          b.autoLoginWallet(AutoLoginWallet.read(entryContent));
        } else if (DBTOOLS_PROPERTIES.equalsIgnoreCase(name)) {
          b.databaseToolsProperties(DatabaseToolsProperties.read(entryContent));
        } else if (TNSNAMES_ORA.equalsIgnoreCase(name)) {
          b.tnsNames(TNSNames.read(entryContent));
        } else {
          // Unknown entries are drained and discarded.
          STREAMS.copy(entryContent, STREAMS.nullOutputStream());
        }
      }
    }
    return b;
  }

  /**
   * Must stay after the nested Builder's dependencies; it uses AutoLoginWallet.empty and the other
   * empty instances.
   */
  private static final OracleWalletArchive EMPTY = builder().build();

  public static final String AUTO_LOGIN_WALLET = "cwallet.sso";

  public static final String DBTOOLS_PROPERTIES = "dbtools.properties";

  public static final String TNSNAMES_ORA = "tnsnames.ora";

  private static final InputOutputStreams STREAMS = InputOutputStreams.instance();

  private final DatabaseToolsProperties databaseToolsProperties;

  private final TNSNames tnsNames;

  private final AutoLoginWallet wallet;

  public static OracleWalletArchive read(InputStream content) throws IOException {
    return builder(content).build();
  }

  OracleWalletArchive(AutoLoginWallet wallet, DatabaseToolsProperties databaseToolsProperties, TNSNames tnsNames) {
    this.wallet = wallet;
    this.databaseToolsProperties = databaseToolsProperties;
    this.tnsNames = tnsNames;
  }

  @Override
  public void configure(DataSourceBuilder<?> dataSourceBuilder) throws SQLException, IOException {
    // In this order of precedence:
    // 1 - Use dataSourceBuilder service alias (already set);
    // 2 - Use DatabaseToolsProperties service alias when available.
    final String serviceAlias = dataSourceBuilder.serviceAlias() != null
      ? dataSourceBuilder.serviceAlias() : databaseToolsProperties.serviceAlias();
    // With no alias from either source, only the wallet's TLS settings are applied.
    if (serviceAlias != null) {
      final ServiceCredentials credentials = wallet.credentials(serviceAlias);
      if (credentials != null) {
        // Sets user and password from the wallet before the TNS entry configures the connection.
        credentials.configure(dataSourceBuilder);
      }
      final TNSEntry tnsEntry = tnsNames.getTNSEntry(serviceAlias);
      if (tnsEntry != null) {
        final URI httpsProxy = databaseToolsProperties.httpsProxy();
        if (httpsProxy == null) {
          tnsEntry.configure(dataSourceBuilder);
        } else {
          // The proxy from the properties wraps the TNS entry; the stored entry itself is not
          // changed.
          tnsEntry.withHttpsProxy(httpsProxy).configure(dataSourceBuilder);
        }
      }
      // Record the resolved service alias on the builder.
      dataSourceBuilder.serviceAlias(serviceAlias);
    }
    // Runs whether or not an alias resolved, so TLS properties are applied even without service
    // settings.
    wallet.configure(dataSourceBuilder);
  }

  /**
   * Whether the archive can configure a connection: it holds a wallet or service names.
   *
   * @return true when a wallet or TNS names were read
   */
  public boolean isConfigurable() {
    return wallet != AutoLoginWallet.empty() || !tnsNames.isEmpty();
  }

  /**
   * Access the single {@code empty} instance.
   *
   * @return OracleWalletArchive
   */
  public static OracleWalletArchive empty() {
    return EMPTY;
  }

  /**
   * Access the wrapped {@link AutoLoginWallet} component.
   *
   * @return the wrapped {@link AutoLoginWallet} component.
   */
  public final AutoLoginWallet getAutoLoginWallet() {
    return wallet;
  }

  /**
   * Access the wrapped {@link DatabaseToolsProperties} component.
   *
   * @return the wrapped {@link DatabaseToolsProperties} component.
   */
  public final DatabaseToolsProperties getDatabaseToolsProperties() {
    return databaseToolsProperties;
  }

  /**
   * Access the wrapped {@link TNSNames} component.
   *
   * @return the wrapped {@link TNSNames} component.
   */
  public final TNSNames getTNSNames() {
    return tnsNames;
  }

  /**
   * Returns a new Builder instance. Final (fluent style) builder method
   * {@link Builder#build()} will return the {@code modified}
   * OracleWalletArchive.
   *
   * @return a new Builder instance.
   */
  public Builder modify() {
    final Builder b = builder();
    // The components are shared, not copied; they are treated as immutable.
    b.autoLoginWallet(wallet);
    b.databaseToolsProperties(databaseToolsProperties);
    b.tnsNames(tnsNames);
    return b;
  }

  /**
   * Returns a new OracleWalletArchive built by merging the overrides into this
   * one.
   *
   * @param overrides - override archive
   * @return a new OracleWalletArchive or "this" object when there is no
   *         available {@link Builder#merge(OracleWalletArchive)} candidate
   * @throws IOException if an {@link IOException} occurs while merging
   */
  public OracleWalletArchive merge(OracleWalletArchive overrides) throws IOException {
    // Merging an archive with itself or with null returns this instance unchanged and skips
    // rebuilding.
    if (this != overrides && overrides != null) {
      return this.modify().merge(overrides).build();
    }
    return this;
  }
}
