/*
 * Sets the extension's logging level from the LOG_LEVEL option in one step. The user-facing names
 * INFO and TRACE map to the java.util.logging levels FINE and FINEST, and the mapped level is
 * handed to LogManager.setLogLevel. A missing option leaves the level unchanged and succeeds,
 * while an unknown name fails.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.controllers.LogManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigureLogWorkflow extends Workflow {
  
  // Possible log levels
  private Map<String, Level> logLevels = Map.of("INFO", Level.FINE,
                                                "TRACE", Level.FINEST);
                                                
  public ConfigureLogWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    super("set log", command, conn, ctx);

    List<UnitOfWork> steps = new ArrayList<>();
    steps.add(new SetLoggingLevel());
    super.setSteps(steps);
  }

  private class SetLoggingLevel implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      ParsedCommand command = getCommand();
      String level = (String) command.getOptionValue(Options.LOG_LEVEL);
      // With no LOG_LEVEL option the step succeeds without changing anything.
      if (level != null) {
        logger.log(Level.FINEST, "Level: {0}", level);
        level = level.toUpperCase(); // Level names are matched in upper case
        // For example, "trace" is upper-cased to TRACE and sets FINEST, while "debug" is logged as
        // SEVERE and returns a failed Result with no message.
        if (!logLevels.containsKey(level)) {
          logger.log(Level.SEVERE, "Incorrect log level: " + level);
          return new Result(Status.FAILED);
        }
        LogManager.setLogLevel(logLevels.get(level));
        logger.log(Level.INFO, "Set log level to: " + level);
      }
      return new Result(Status.SUCCESS);
    }
  }
}
