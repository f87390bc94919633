/*
 * Registers the awr command with the script runner, with createType supplying the grammar from
 * AWRGrammar. For a parsed AWR command, handleEvent first refuses to run without a connection when
 * needsConnection reports that one is required. It then runs the action object the grammar
 * produced with the context and connection.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class AWRCommand extends ParsedCommandListener implements SQLCLService {

  @Override
  public Class<? extends CommandListener> getCommandListener() {
    return this.getClass();
  }

  @Override
  public String getExtensionDescription() {
    return "awr command";
  }

  @Override
  public String getExtensionName() {
    return "awr";
  }

  @Override
  public String getExtensionVersion() {
    return AWRMessages.getString("SQLclVersion.VERSION"); // $NON-NLS-1$
  }

  @Override
  protected boolean handleEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd,
      final ParsedCommand parsedCommand) {
    final Id command = parsedCommand.getType().getId();

    if (command == AWRSymbols.AWR) {
      // Without a connection the action would hand a null Connection to AWREngine, so an error
      // line is printed instead and the command still reports itself handled.
      if ((needsConnection()) && (conn == null)) {
        ctx.writeln(MessageFormat.format("Error: {0} command requires a connection", AWRSymbols.AWR));
        return true;
      }

      @SuppressWarnings("unchecked")
      final BiConsumer<ScriptRunnerContext, Connection> consumer =
          (BiConsumer<ScriptRunnerContext, Connection>) parsedCommand.getGrammarValue();

      // A null grammar value means there is nothing to run, but the command is claimed either way.
      if (consumer != null) {
        consumer.accept(ctx, conn);
      }

      return true;
    }
    return false;
  }

  @Override
  protected Type createType() {
    return AWRGrammar.createType();
  }

}
