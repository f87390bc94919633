/*
 * Common contract for LangData commands: run receives the connection, script context, raw command
 * and parsed options, and may throw SQLQueryExecutionException.
 */
package oracle.dbtools.extension.langdata.commands.handler;

import java.sql.Connection;

import oracle.dbtools.extension.langdata.core.exceptions.SQLQueryExecutionException;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public interface CommandInterface {
    void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) throws SQLQueryExecutionException;
}
