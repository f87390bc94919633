package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A SHOW option that reads the words after its name itself (SHOW KEYMAP vicmd): it shows what they
 * ask for and returns the words it left, or null when it did not take the command.
 */
public interface IParsedShow {
    String handleShowRemainder(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);
}
