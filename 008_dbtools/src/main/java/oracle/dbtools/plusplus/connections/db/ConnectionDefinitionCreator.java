/*
 * Collects the parts of a saved connection, which are a name, two separate property sets and an
 * optional Oracle wallet, and assembles them into a ConnectionDefinition. Subclasses fill the
 * protected state: they set connectionName, add properties through the two setters, and may assign
 * wallet from createWallet, using promptForPassword first when a password is needed.
 * createDefinition reads whatever has been set at the moment it is called, so it has to come after
 * all of those steps.
 */
package oracle.dbtools.plusplus.connections.db;

import java.io.IOException;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

abstract class ConnectionDefinitionCreator {
    protected OracleWallet wallet;
    /**
     * Private, unlike dbtoolProperties, so subclasses can add to it only through
     * setOjdbcPropertyValue; both builders live as long as this creator, so values accumulate
     * across calls.
     */
    private final ConfigurationProperties.Builder ojdbcProperties ;
    protected final ConfigurationProperties.Builder dbtoolProperties;
    protected final ScriptRunnerContext ctx;
    protected final MessageLogger logger;
    protected String connectionName;

    public ConnectionDefinitionCreator(ScriptRunnerContext ctx, MessageLogger logger) {
        this.dbtoolProperties = ConfigurationProperties.builder();
        this.ojdbcProperties = ConfigurationProperties.builder();
        this.ctx = ctx;
        this.logger = logger;
    }

    /**
     * Builds a new wallet holding one credential entry, with all three secret aliases ending in
     * index 1 so they form a set; the wallet is only returned, not written anywhere, and a secret
     * store failure comes back as IOException with the store exception as cause.
     */
    protected OracleWallet createWallet(String spec, String user, char[] pwd) throws IOException {
        OracleWallet wallet = new OracleWallet();
        wallet.createSSO();
        try {
            OracleSecretStore secretStore = wallet.getSecretStore();
            int index = 1;
            secretStore.setSecret("oracle.security.client.connect_string"+index, spec.toCharArray());
            secretStore.setSecret("oracle.security.client.username"+index, user.toCharArray());
            secretStore.setSecret("oracle.security.client.password"+index, pwd);
            wallet.setSecretStore(secretStore);
            return wallet;
        } catch (OracleSecretStoreException e) {
            throw new IOException(e);
        }
    }

    /**
     * The password of the user for the connect spec, asked at the command line's prompt; null when
     * none is given.
     */
    protected char[] promptForPassword(String spec, String user) {
        ConnectionDetails cd = new ConnectionDetails(spec, false, user, null, spec, null, false, -1, -1, null);
        ConnectionDetails answer = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
        TextSecret pwd = answer != null ? answer.getConnectPassword() : null;
        // The characters are copied with clone, so the caller gets its own array; a missing
        // answer, a missing secret, or a secret with no value all give null.
        return pwd != null && pwd.isPresent() ? pwd.map(char[]::clone) : null;
    }

    protected final void setDbToolsPropertyValue(String key, String value) {
        this.dbtoolProperties.put(key, value);
    }
    
    protected final void setOjdbcPropertyValue(final String key, final String value) {
		this.ojdbcProperties.put(key, value);
	}


    public final ConnectionDefinition createDefinition() {
        ConnectionDefinition.Builder builder = ConnectionDefinition.builder(ConnectionIdentifiers.createIdentifier(this.connectionName));
        // Empty property sets are left off the builder instead of being set as empty collections.
        if ( ! dbtoolProperties.isEmpty() ) {
            builder = builder.dbtoolsProperties(dbtoolProperties.build());
        }
        if (!ojdbcProperties.isEmpty()) {
        	builder = builder.ojdbcProperties(ojdbcProperties.build());
        }
        // If the builder rejects the wallet with IOException, the error is logged and the
        // definition is still built, just without a wallet.
        if ( wallet != null ) {
            try {
                builder = builder.wallet(wallet);
            } catch (IOException e) {
                logger.logError("Wallet error", e);
            }
        }
        return builder.build();
    }
}
