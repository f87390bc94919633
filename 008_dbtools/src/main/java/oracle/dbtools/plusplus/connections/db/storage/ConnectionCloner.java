package oracle.dbtools.plusplus.connections.db.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.dbtools.connections.api.Connections;
import oracle.dbtools.plusplus.connections.db.ConnectionIdentifiers;
import oracle.dbtools.plusplus.connections.db.helpers.ConnectionHelper;
import oracle.dbtools.plusplus.connections.db.helpers.ConnectionHelperFactory;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Utility class for cloning a named database connection along with its
 * credentials.
 */
public final class ConnectionCloner {

    /**
     * Stateful: setOrigin and setDestination must precede cloneConnection, which must precede
     * updateUser and saveConnection, since those read destDir and dbToolsProps.
     */
    private final CommandContext            cmdCtx;

    private NamedConnectionDefinition       origin;

    private Connections.Identifier          destName;

    private Path                            destDir;

    private Properties                      dbToolsProps;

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
    public void setOrigin(NamedConnectionDefinition origin) {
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
        dbToolsProps = Files.exists(dbTools) ? ConnectionStorage.loadProperties(dbTools) : new Properties();
        // The copied name belongs to the source and is replaced so the clone displays under its
        // own name.
        dbToolsProps.setProperty("name", destName.toString());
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
        ConnectionHelper helper = ConnectionHelperFactory.findHelper(origin, cmdCtx);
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
            dbToolsProps.setProperty("userName", user);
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
                        String connectPwd = updatedDetails.getConnectPassword();
                        // When the prompt returns no password, pwd stays null and the user is
                        // stored without one.
                        if (connectPwd != null) {
                            pwd = connectPwd.toCharArray();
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
            dbToolsProps.remove("userName");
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
        if (!dbToolsProps.isEmpty()) {
            storage.storeObject(destName, "dbtools.properties", dbToolsProps,
                    NamedConnectionDefinition::outputProperties);
        }
        if (wallet != null) {
            storage.storeObject(destName, "credentials.sso", wallet, Wallet::writeWallet);
        }
    }
}
