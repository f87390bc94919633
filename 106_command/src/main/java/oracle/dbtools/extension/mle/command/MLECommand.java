/*
 * Hooks the MLE module commands into the script runner. The parser builds a ParsedCommand from the
 * grammar that createType returns. handleEvent gives each create or alter command its own new
 * MLEEngine and reports it handled. Any other id returns false, so the command is left unhandled
 * here.
 */
package oracle.dbtools.extension.mle.command;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class MLECommand extends ParsedCommandListener {

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        Id command = parsedCommand.getType().getId();
        // Ids are enum constants, so comparing by identity is exact.
        if (command == MLESymbols.CREATE_MODULE) {
            MLEEngine mleEngine = new MLEEngine(ctx, conn, parsedCommand);
            mleEngine.executeCreateCommand();
            return true;
        } else if (command == MLESymbols.ALTER_MODULE) {
            MLEEngine mleEngine = new MLEEngine(ctx, conn, parsedCommand);
            mleEngine.executeAlterCommand();
            return true;
        }

        return false;
    }

    @Override
    protected Type createType() {
        return MLEGrammar.commandType();
    }
}
