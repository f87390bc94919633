package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Utility class for cloning a named database connection along with its
 * credentials.
 */
public class ConnectionCloner {

    /**
     * Stateful: setOrigin and setDestination must precede cloneConnection, which must precede
     * updateUser and saveConnection, since those read destDir and dbToolsProps.
     */
    private final CommandContext            cmdCtx;

    protected ConnectionDefinition          origin;

    private Connections.Identifier          destName;

    private Path                            destDir;

    private ConfigurationProperties.Builder dbToolsProps;

    /**
     * Stays null until updateUser runs; saveConnection then skips writing the credentials file.
     */
    private Wallet        wallet;

    /**
     * Create a new connection cloner instance.
     * 
     * @param ctx
     *            {@code CommandContext} used to access APIs such as messages
     *            and connection management
     * @return a stateful cloner instance for use by the caller
     */
    public static ConnectionCloner createCloner(CommandContext ctx) {
        return new ConnectionCloner(ctx);
    }

    /**
     * Initializes new cloner instance.
     * 
     * @param cmdCtx
     */
    ConnectionCloner(CommandContext cmdCtx) {
        this.cmdCtx = cmdCtx;
    }

    /** The user name and password a clone is stored with. */
    public static final class CloneCredentials {
        private final String username;
        private final TextSecret password;

        private CloneCredentials(String username, TextSecret password) {
            this.username = username;
            this.password = password == null ? TextSecret.none() : password;
        }

        public static CloneCredentials of(String username, TextSecret password) {
            return new CloneCredentials(username, password);
        }

        /** The user name the definition holds, and no password (the clone keeps its wallet). */
        public static CloneCredentials from(ConnectionDefinition definition) {
            return new CloneCredentials(definition.getDbtoolsProperties().getProperty("userName"), null);
        }

        public String getUsername() {
            return username;
        }

        public TextSecret getPassword() {
            return password;
        }
    }

    /** Sets the origin, the destination's name and the credentials of a cloner. */
    public abstract static class Builder<B extends Builder<B, C>, C extends ConnectionCloner> {
        private ConnectionDefinition origin;
        private String destination;
        private CloneCredentials credentials;

        @SuppressWarnings("unchecked")
        public B origin(ConnectionDefinition origin) {
            this.origin = origin;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B destination(String destination) {
            this.destination = destination;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B credentials(CloneCredentials credentials) {
            this.credentials = credentials;
            return (B) this;
        }

        public abstract C build();
    }

    private CloneCredentials credentials;

    protected ConnectionCloner(Builder<?, ?> builder) {
        this.cmdCtx = null;
        this.origin = builder.origin;
        this.destName = builder.destination == null ? null : ConnectionIdentifiers.createIdentifier(builder.destination);
        this.credentials = builder.credentials;
    }

    /** The helper of the origin's connection type. */
    protected ConnectionHelper findHelper() {
        return ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(origin, cmdCtx.getMessageLogger()));
    }

    /* Callback for error file copy */
    public void handleCopyError(IOException ex) {
        // Passed to duplicateConnection so one failed file copy is reported to the user without
        // aborting the rest of the copy.
        cmdCtx.getMessageLogger().logUserMessage(ex.getMessage());
    }

    /**
     * Set the source of the connection clone.
     * 
     * @param origin The original source of the connection to clone
     */
    public void setOrigin(ConnectionDefinition origin) {
        this.origin = origin;
    }

    /**
     * Set the name of the new connection.
     * 
     * @param destName
     */
    public void setDestination(String destName) {
        this.destName = ConnectionIdentifiers.createIdentifier(destName);
    }

    /**
     * Perform the initial connection clone without credentials.
     * 
     * @throws IOException
     */
    public void cloneConnection() throws IOException {
        // Checked before any storage work so that nothing is copied when the cloner is only half
        // configured.
        if (origin == null) {
            throw new IllegalStateException("origin not set");
        }

        if (destName == null) {
            throw new IllegalStateException("destination not set");
        }

        Connections.Identifier originName = origin.getIdentifier();
        ConnectionStorage storage = ConnectionStorage.instance();
        // Fails with StoreException if the destination directory already exists, so a clone never
        // overwrites another connection.
        this.destDir = storage.duplicateConnection(originName, destName, this::handleCopyError);
        Path dbTools = destDir.resolve("dbtools.properties");
        // A source without dbtools.properties still yields a clone; the properties start empty and
        // only the name is set.
        dbToolsProps = Files.exists(dbTools) ? ConnectionStorage.loadProperties(dbTools).toBuilder() : ConfigurationProperties.builder();
        // The copied name belongs to the source and is replaced so the clone displays under its
        // own name.
        dbToolsProps.set("name", destName.toString());
        if (credentials != null) {
            TextSecret pwd = credentials.getPassword();
            updateUser(credentials.getUsername(), pwd.isPresent() ? pwd.map(char[]::clone) : null, pwd.isPresent());
        }
    }

    /**
     * Update a new connection to reference a specific user.
     * 
     * @param user The connection user name
     * @param promptForPassword flag indicating if password should be prompted
     * @throws IOException In the event that Wallet support is unavailable
     */
    public void updateUser(String user, boolean promptForPassword) throws IOException {
        updateUser(user, null, promptForPassword);
    }

    /**
     * Update new connection user credentials.
     * 
     * @param user user name
     * @param pwd user password
     * @param promptForPassword flag indicating if password should be prompted
     * @throws IOException In the event that Wallet support is unavailable
     */
    public void updateUser(String user, char[] pwd, boolean promptForPassword) throws IOException {
        // The helper is found from the source definition, so the credential key spec matches the
        // one the source used.
        ConnectionHelper helper = findHelper();
        String spec = helper.getConnectionSpec();

        // A credentials file copied from the source is reused so its other entries survive;
        // otherwise an empty wallet is started.
        Path walletFile = destDir.resolve("credentials.sso");
        if (Files.exists(walletFile)) {
            this.wallet = Wallet.createWallet(walletFile);
        }
        
        if (wallet == null) {
            wallet = Wallet.createEmptyWallet();
        }

        if (user != null) {
            dbToolsProps.set("userName", user);
            if (promptForPassword) {
                final ConnectionDetails cd;
                // A password passed by the caller is used as given; only a null password triggers
                // the interactive prompt.
                if (pwd == null) {
                    String displayName = spec;
                    cd = new ConnectionDetails(spec, false, user, null, displayName, null, false, -1, -1, null);
                    cd.setConnectDB(helper.getURL());
                    ScriptRunnerContext ctx = cmdCtx.getScriptRunnerContext();
                    final ConnectionDetails updatedDetails = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
                    if (updatedDetails != null) {
                        // The prompt may change the user as well as the password, and its answers
                        // replace the caller's values.
                        user = updatedDetails.getConnectName();
                        dbToolsProps.set("userName", user);
                        TextSecret connectPwd = updatedDetails.getConnectPassword();
                        // When the prompt returns no password, pwd stays null and the user is
                        // stored without one.
                        if (connectPwd != null && connectPwd.isPresent()) {
                            pwd = connectPwd.map(char[]::clone);
                        }
                    }
                }
            } else {
                // Without prompting, any supplied password is dropped and only the user name is
                // kept.
                pwd = null;
            }

            wallet.updateCredentials(spec, user, pwd);
        } else {
            // A null user clears both the stored user name and the wallet entry for this spec.
            dbToolsProps.set("userName", null);
            wallet.updateCredentials(spec, null, null);
        }
    }

    /**
     * Write connection properties and credentials to storage.
     * @throws IOException In the event that an I/O exception prevented the connection from being saved
     */
    public void saveConnection() throws IOException {
        ConnectionStorage storage = ConnectionStorage.instance();
        // An empty property set is not written, so no empty dbtools.properties is created.
        ConfigurationProperties props = dbToolsProps.build();
        if (!props.isEmpty()) {
            storage.storeObject(destName, "dbtools.properties", props,
                    ConnectionDefinition::outputProperties);
        }
        if (wallet != null) {
            storage.storeObject(destName, "credentials.sso", wallet, Wallet::writeWallet);
        }
    }
}
