/*
 * Static entry points for the mdb subcommands, list and copy. Each builds a fresh command object
 * from the connection, context and parsed command and runs it at once, so no command object
 * carries over from one call to the next.
 */
package oracle.dbtools.extension.mdb;

import java.sql.Connection;

import oracle.dbtools.extension.mdb.core.MdbCopyCommand;
import oracle.dbtools.extension.mdb.core.MdbListCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * One entry point a subcommand; each call runs a new command object.
 */
public class CommandHandler {

    public static void MDBListCommand(Connection conn, ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
        new MdbListCommand(conn, ctx, parsedCommand).run();
    }

    public static void MDBCopyCommand(Connection conn, ScriptRunnerContext ctx, ParsedCommand parsedCommand) {
        new MdbCopyCommand(conn, ctx, parsedCommand).run();
    }
}
