/*
 * Takes a backup of the protected database in two steps, each of which runs another workflow. The
 * first step turns the requested level into the backup_level_zero_database setting and runs a
 * ConfigureBackupWorkflow. The second step refuses to run in NOARCHIVELOG mode and otherwise runs
 * a FetchTaskWorkflow. Each step returns the nested workflow's Result unchanged.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class BackupProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {

  /**
   * Defaults to 1 when the LEVEL option is absent, which makes the level-zero flag "false".
   */
  int level = 1;

  public BackupProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    super("backup protected_database", command, conn, ctx);

    List<UnitOfWork> steps = new ArrayList<>();
    steps.add(new SetBackupFlag());
    steps.add(new TakeBackup());
    super.setSteps(steps);
  }

  @Override
  public void initState() {

    ParsedCommand command = getCommand();
    // The LEVEL option is cast to Integer, so the parser must supply it as an Integer.
    if (command.getOptionValue(Options.LEVEL) != null) {
      level = (Integer) command.getOptionValue(Options.LEVEL);
    }
  }



  private class SetBackupFlag implements UnitOfWork {
    @Override
    public Result run() {
      getLogger();
      ScriptRunnerContext ctx = getContext();

      // Only level 0 sets the flag to "true"; every other value, for example 1, sends "false".
      Optional<ParsedCommand> configureBackupCommand = Workflow.generateParsedCommand(RCVVerbs.CONFIGURE, RCVObjects.BACKUP,
              Map.of(Options.CONFIG_NAME.toString(), "backup_level_zero_database", Options.CONFIG_VALUE.toString(), (level == 0 ? "true" : "false")), null, ctx);
      // The three-argument constructor passes true for fetching the latest config, so this nested
      // run also updates the ZRCV configuration before sending the setting.
      ConfigureBackupWorkflow configureWf = new ConfigureBackupWorkflow(configureBackupCommand.get(),
              getConnection(), getContext());
      Result result = configureWf.run();
      return result;
    }
  }

  private class TakeBackup implements UnitOfWork {
    @Override
    public Result run() {
      Connection conn = getConnection();
      ScriptRunnerContext ctx = getContext();
      getLogger();
      // Archive log mode is compared without regard to case, and a NOARCHIVELOG database fails
      // before any task is fetched.
      if (DatabaseUtils.getArchiveLogMode(conn).equalsIgnoreCase("NOARCHIVELOG")) {
        return Result.bpdLogmodeError("The archive log mode is 'NOARCHIVELOG'.");
      } else {
        Optional<ParsedCommand> fetchTaskCommand = Workflow.generateParsedCommand(RCVVerbs.FETCH, RCVObjects.TASK,
                null, null, ctx);
        // The false argument is passed to FetchTaskWorkflow as its fourth constructor parameter.
        FetchTaskWorkflow fetchTaskWorkflow = new FetchTaskWorkflow(fetchTaskCommand.get(), conn,
                getContext(), false);
        Result result = fetchTaskWorkflow.run();
        return result;
      }
    }
  }

}
