/*
 * Plugs the awr command into the script runner. createType supplies the grammar from AWRGrammar.
 * When a parsed command of type AWR arrives, handleEvent takes the action object the grammar built
 * and runs it with the current context and connection. The remaining getters describe the
 * extension to the service registry.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class AWR2Command extends ParsedCommandListener implements SQLCLService {

  /**
   * Hands back this class as the listener type to register for the command.
   */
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

    // Identity comparison is enough here because the ids are enum constants.
    if (command == AWRSymbols.AWR) {
      @SuppressWarnings("unchecked")
      final BiConsumer<ScriptRunnerContext, Connection> consumer =
          (BiConsumer<ScriptRunnerContext, Connection>) parsedCommand.getGrammarValue();

      if (consumer != null) {
        consumer.accept(ctx, conn);
      }
      // The command counts as handled even when no action was built.
      return true;
    }
    return false;
  }

  @Override
  protected Type createType() {
    return AWRGrammar.createType();
  }

}
