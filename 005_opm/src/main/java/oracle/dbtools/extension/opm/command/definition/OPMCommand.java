/*
 * Binds the opm grammar built by OPMType to the parsed-command framework and routes each parsed
 * subcommand to the matching static method in CommandHandler.
 */
package oracle.dbtools.extension.opm.command.definition;

import java.sql.Connection;

import oracle.dbtools.extension.opm.command.OPMMessages;
import oracle.dbtools.extension.opm.command.handlers.CommandHandler;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * OPMCommand - Listener for the OPM command
 * Dispatches the parsed subcommands to the command handler.
 */
public class OPMCommand extends ParsedCommandListener {

    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand p) {               
        // The Id of the parsed type names the subcommand, one of the OPMSymbols constants; enum
        // constants are singletons, so the identity checks below are exact.
        Id command = p.getType().getId();

        if (OPMSymbols.SEARCH == command) {
            CommandHandler.opmSearchCommand(conn, ctx, p);
        } else if (OPMSymbols.LIST == command) {
            CommandHandler.opmListCommand(conn, ctx, p);
        } else if (OPMSymbols.INSTALL == command) {
            CommandHandler.opmInstallCommand(conn, ctx, p);
        } else if (OPMSymbols.METADATA == command) {
            CommandHandler.opmMetadataCommand(conn, ctx, p);
        } else {
            // Unrecognized command: not handled here
            return false;
        }
        // Returns true as soon as a handler has been called, whatever that handler did. false is
        // returned only for an Id that none of the four branches match.
        return true;
    }

    @Override
    protected Type createType() {
        // The tree from OPMType defines which subcommands and options parse, so the Ids seen in
        // handleEvent come from it.
        return OPMType.createType();
    }

    @Override
    public String getDescription() {
        return OPMMessages.getString("OPM_EXT_DESC");
    }


}
