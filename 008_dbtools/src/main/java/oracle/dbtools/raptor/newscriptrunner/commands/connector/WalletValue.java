package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.function.Consumer;

import oracle.dbtools.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A cloud wallet archive read for a connection, with the location it was read from.
 */
public class WalletValue {
    private final String location;
    private final OracleWalletArchive archive;

    private WalletValue(String location, OracleWalletArchive archive) {
        this.location = location;
        this.archive = archive;
    }

    /**
     * Reads the archive from the contents; a failed read is handed to the errors and gives null.
     */
    public static WalletValue create(ScriptRunnerContext ctx, String location, InputStream contents, Consumer<String> errors) {
        try {
            return new WalletValue(location, OracleWalletArchive.read(contents));
        } catch (IOException e) {
            errors.accept(MessageFormat.format(oracle.dbtools.raptor.scriptrunner.commands.Messages.getString("CLOUD_INVALID"), location));
            return null;
        }
    }

    public String getLocation() {
        return location;
    }

    public OracleWalletArchive getArchive() {
        return archive;
    }
}
