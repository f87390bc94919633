/*
 * Static entry points that turn a parsed OPM command into a handler object and run it at once.
 * Each method builds a new CommandInterface from the same connection, script context and parsed
 * command, then calls run, so no state lasts between calls. Failures are reported inside each
 * handler's run rather than thrown back here.
 */
package oracle.dbtools.extension.opm.command.handlers;

import java.sql.Connection;

import oracle.dbtools.extension.opm.command.interfaces.CommandInterface;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class CommandHandler {
  /**
   * Private so the class is only used through its static methods.
   */
  private CommandHandler() {
  }

  public static void opmSearchCommand(Connection conn, ScriptRunnerContext ctx,
      ParsedCommand parsedCommand) {
    CommandInterface opmSearchCommand = new OPMSearchCommand(conn, ctx, parsedCommand);
    opmSearchCommand.run();
  }

  public static void opmListCommand(Connection conn, ScriptRunnerContext ctx,
      ParsedCommand parsedCommand) {
    CommandInterface opmListCommand = new OPMListCommand(conn, ctx, parsedCommand);
    opmListCommand.run();
  }

  public static void opmInstallCommand(Connection conn, ScriptRunnerContext ctx,
      ParsedCommand parsedCommand) {
    CommandInterface opmInstallCommand = new OPMInstallCommand(conn, ctx, parsedCommand);
    opmInstallCommand.run();
  }

  public static void opmMetadataCommand(Connection conn, ScriptRunnerContext ctx,
      ParsedCommand parsedCommand) {
    CommandInterface opmMetadataCommand = new OPMMetadataCommand(conn, ctx, parsedCommand);
    opmMetadataCommand.run();
  }
}
