package oracle.dbtools.extension.project.commands.Interfaces;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/** One subcommand of {@code project}, run on the parsed command line. */
public interface CommandInterface {
    void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command);
}
