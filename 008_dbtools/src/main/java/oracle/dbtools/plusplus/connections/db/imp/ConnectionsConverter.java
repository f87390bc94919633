/*
 * Gathers a saved connection's settings from a DatabaseProvider into two property builders and an
 * optional password, then persists them through a ConnectionStorage. A subclass implements
 * convert() and fills the builders with the process*, copyValue and add* helpers. It then stores
 * the result in one of two ways: output() builds a single ConnectionDefinition with the properties
 * and a fresh wallet, while the write* methods store each part as its own named object. Every add
 * must come before output or a write, because those methods build from the builders as they stand
 * at that moment.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.helpers.ora.Constants;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.StoreException;
import oracle.dbtools.core.connections.storage.UnicodeSafeWalletSecrets;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.util.InputOutputStreams;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * A abstract superclass for classes that transmogrify a DatabaseProvider
 * into something that the new Connections code can persist.
 * 
 *
 */
public abstract class ConnectionsConverter implements Constants {
    public static final String SQLDEV_ADVANCED_PREFIX = "sqldev.advanced.";

    /**
     * Never null once constructed. It keys both the ConnectionDefinition built by output() and
     * every object stored by the write* methods.
     */
    protected final Connections.Identifier identifier;
    protected final DatabaseProvider definition;
    protected final MessageLogger logger;

    /**
     * These entries end up in "dbtools.properties" or in the definition's dbtools properties.
     * Values are added only through addDBToolsProperty, which drops nulls.
     */
    private final ConfigurationProperties.Builder dbToolsProperties = ConfigurationProperties.builder();
    /**
     * These entries end up in "ojdbc.properties" or in the definition's ojdbc properties, for
     * example the internal_logon role.
     */
    private final ConfigurationProperties.Builder advancedProperties = ConfigurationProperties.builder();

    /**
     * Starts as TextSecret.none(), so isPresent() is false until addCredentials runs. That flag
     * alone decides whether output() and writeWallet create a wallet.
     */
    private TextSecret password;
    
    protected ConnectionsConverter(DatabaseProvider provider, MessageLogger logger) {
        this(provider, logger, null);
    }
    
    protected ConnectionsConverter(DatabaseProvider provider, MessageLogger logger, Connections.Identifier identifier) {
        this.definition = provider;
        this.logger = logger;
        // A caller that passes null, as the two-argument constructor does, gets a newly created
        // unique identifier.
        this.identifier = identifier != null ? identifier : ConnectionIdentifiers.createUniqueIdentifier();

        this.password = TextSecret.none();
    }
        
    /**
     * Converts the saved connection that was presented as a 
     * DatabaseProvider, into something that the new connections
     * code can manage.
     * 
     * @return an ImportedConnectionResult that indicates the result of the attempt to convert
     * @throws IOException upon read issues
     */
    public abstract ImportedConnectionResult convert() throws IOException;
    
    
    
    /**
     * Reads the provider's "user", "password" and "role" keys. Any missing key reaches the
     * overload below as whatever getProperty returns for it.
     */
    protected void processCredentials(String spec) throws IOException {
        String username = definition.getProperty("user");
        String pwd = definition.getProperty("password");
        String role = definition.getProperty("role");
        processCredentials(spec, username, pwd, role);
    }
    
    /**
     * A non-null username is always recorded as userName. A password is kept only when both
     * username and password have length, so user "hr" with an empty password stores no secret and
     * therefore produces no wallet later.
     */
    protected void processCredentials(String spec, String username, String pwd, String role) {
        addDBToolsProperty("userName", username);
        if (ModelUtil.hasLength(username) && ModelUtil.hasLength(pwd)) {
            addCredentials(spec, username, pwd.toCharArray());
        }

        if (ModelUtil.hasLength(role)) {
            setRole(role);
        }        
    }

    /**
     * Copies a property value verbatim into the DBTools properties.
     * 
     * @param key the name of the property to copy
     */
    protected void copyValue(String key) {
        String value = definition.getProperty(key);
        addDBToolsProperty(key, value);
    }
    
    /**
     * Extracts the connection name from the provider and adds it to the DBTools properties
     * 
     * @return the name of the connection
     */
    protected final String processDisplayName() {
        String displayName = definition.getName();
        addDBToolsProperty("name", displayName);
        return displayName;
    }

    private OracleWallet newWallet() throws IOException {
        OracleWallet wallet = new OracleWallet();
        wallet.createSSO();
        return wallet;
    }

    /**
     * Builders with no entries are skipped, so the definition then carries no property set for
     * them. A wallet is attached only when a password was captured.
     */
    protected void output(ConnectionStorage store) throws IOException {
        ConnectionDefinition.Builder builder = ConnectionDefinition.builder(identifier);
        OracleWallet wallet;
        
        if (!advancedProperties.isEmpty()) { builder.ojdbcProperties(advancedProperties.build()); }
        if (!dbToolsProperties.isEmpty()) { builder.dbtoolsProperties(dbToolsProperties.build()); }
        
        if (password.isPresent()) {
            wallet = newWallet();
            updateWallet(wallet);
            builder.wallet(wallet);
        }

        ConnectionDefinition definition = builder.build();
        
        store.storeDefinition(definition);
    }
    
    /**
     * Stores the wallet under the object name "credentials.sso". The lambda copies the wallet's
     * byte stream from getWalletArray(true) into the storage's output stream, and
     * try-with-resources closes that input stream. Nothing is stored when no password was
     * captured.
     */
    protected final void writeWallet(ConnectionStorage store, Connections.Identifier identifier) throws IOException {
        OracleWallet wallet;

        if (password.isPresent()) {
            wallet = newWallet();
            updateWallet(wallet);
            
            store.storeObject(identifier, 
                    "credentials.sso", wallet, 
                    (data,out) -> {
                try (InputStream is = data.getWalletArray(true)) {
                    InputOutputStreams.instance().copy(is, out);
                }
            });
            
        }
    }

    /**
     * Unlike output(), this writes the file even when no advanced property was added.
     */
    protected final void writeAdvancedProperties(ConnectionStorage store, Connections.Identifier identifier) throws StoreException {
        store.storeObject(identifier, 
               "ojdbc.properties", advancedProperties.build(), 
               (properties,out) -> { ConnectionDefinition.outputProperties(properties, out); });
    }

    protected final void writeDBToolsProperties(ConnectionStorage store, Connections.Identifier identifier) throws StoreException {
        store.storeObject(identifier, 
            "dbtools.properties", dbToolsProperties.build(), 
            (properties,out) -> { ConnectionDefinition.outputProperties(properties, out); });
    }
    
    protected void outputAdvancedProperties(OutputStream out) throws IOException {
        ConnectionDefinition.outputProperties(advancedProperties.build(), out);
    }
    
    protected void outputDBToolsProperties(OutputStream out) throws IOException {
        ConnectionDefinition.outputProperties(dbToolsProperties.build(), out);
    }
    
    /**
     * Writes the password into the wallet's secret store under "dbtools.database.password.base64"
     * and then sets the changed store back on the wallet. OracleSecretStoreException is wrapped in
     * an IOException, so callers deal with only one exception type.
     */
    protected void updateWallet(OracleWallet wallet) throws IOException {
        if (password.isPresent()) {
            try {
                OracleSecretStore store = wallet.getSecretStore();
                UnicodeSafeWalletSecrets secrets = UnicodeSafeWalletSecrets.of(store);
                secrets.write("dbtools.database.password.base64", password);
                wallet.setSecretStore(store);
            } catch (OracleSecretStoreException  e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Only null is filtered out; an empty string is still stored. A property the provider lacks
     * therefore leaves no key at all.
     */
    protected final void addDBToolsProperty(String key, String value) {
        if (value != null) {
            dbToolsProperties.put(key, value);
        }
    }
    
    protected final void addAdvancedProperty(String key, String value) {
        if (value != null) {
            advancedProperties.put(key, value);
        }
    }
    
    /**
     * The role is carried to the driver as the "internal_logon" advanced property.
     */
    protected final void setRole(String role) {
        if (role != null) {
            addAdvancedProperty("internal_logon", role);
        }
    }
    
    /**
     * Replaces any earlier password with a TextSecret made from the char array by Secrets.
     */
    protected final void addCredentials(String spec, String user, char[] pwd) {
        password = Secrets.instance().of(pwd, true);        
    }
}
