/*
 * Dispatches a parsed MDB command to the LIST or COPY handler and tells the host whether it
 * handled it; the host builds the command grammar through createType and shows getDescription as
 * the command's description.
 */
package oracle.dbtools.extension.mdb.command;

import java.sql.Connection;

import oracle.dbtools.extension.mdb.CommandHandler;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class MDBCommand  extends ParsedCommandListener {

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        Id command = parsedCommand.getType().getId();

        // Ids are compared by reference, so the parser must return the same MDBSymbols constants;
        // any other id returns false so the host treats the command as not handled here.
        if (MDBSymbols.LIST == command) {
            CommandHandler.MDBListCommand(conn, ctx, parsedCommand);
        } else if (MDBSymbols.COPY == command) {
            CommandHandler.MDBCopyCommand(conn, ctx, parsedCommand);
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected Type createType() {
        return MDBType.createType();
    }

    @Override
    public String getDescription() {
        return MDBMessages.getString(MDBMessages.MDB_EXT_DESC);
    }
}
