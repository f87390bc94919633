/*
 * Runs an on-demand RMAN backup of a protected database at level 0 or level 1. The Builder
 * resolves a connection from the db_unique_name option when one is given, distinguishing a
 * database that was never onboarded from a failed connection, and reads the level from options,
 * defaulting to 1. run() first requires the encryption wallet check not to fail. It then sets a
 * level-specific configuration flag through ConfigureRMAN and triggers an unscheduled FetchTask.
 * Both run under their locks with the quiet logger.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.Optional;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.onboarding.EncryptionWalletCheck;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.exceptions.ErrorCode;
import oracle.dbtools.extension.rcv.exceptions.FleetAgentException;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class BackupDatabase extends ProtectedDatabaseWorkflow<Void> {
  /**
   * Static and non-final, so any code can change it for every instance.
   */
  public static boolean REQUIRES_CONNECTION = false;
  /**
   * Defaults to 1. When build has a parsed command, it sets this from the level option, falling
   * back to 1.
   */
  private int level = 1;

  private BackupDatabase(Connection conn, ScriptRunnerContext ctx) {
    super(RCVCommand.SubCommand.BACKUP_DATABASE, conn, ctx);
  }

  private BackupDatabase(String dbUniqueName, ScriptRunnerContext ctx) {
    super(RCVCommand.SubCommand.BACKUP_DATABASE, dbUniqueName, ctx);
  }

  public static class Builder extends Workflow.Builder<Builder> {
    private BackupDatabase backupDatabase;

    public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {
      super(command, conn, context);
      // Without a connection the instance starts with a null unique name, so build must resolve
      // one from options or it throws.
      if (conn == null) {
        backupDatabase = new BackupDatabase((String) null, context);
      }
      else {
        backupDatabase = new BackupDatabase(conn, context);
      }
    }

    public Builder(Connection conn, ScriptRunnerContext context) {
      super(conn, context);
      if (conn == null) {
        backupDatabase = new BackupDatabase((String) null, context);
      }
      else {
        backupDatabase = new BackupDatabase(conn, context);
      }
    }

    public Builder level(int level) {
      if (level != 0 && level != 1) {
        throw Result.invalidOptionException("level must be 0 or 1");
      }
      backupDatabase.level = level;
      return this;
    }

    @Override
    public BackupDatabase build() {
      ParsedCommand command = getParsedCommand();
      if (command != null) {
        String dbUniqueName = (String) command.getOptionValue(RCVOptions.Options.DB_UNIQUE_NAME);

        if (dbUniqueName != null) { 
          Optional<Connection> connOptional =
              RCVCommandBase.getConnection(dbUniqueName);
            
          if (!connOptional.isPresent()) {
            // The connection failed. A null OCID in the protected database cache means the
            // database was never onboarded; otherwise the failure is reported as a connection
            // failure.
            if (FleetAgentContext.get(dbUniqueName).getProtectedDatabaseCache().getOcid() == null) {
              throw new FleetAgentException(ErrorCode.PD_DB_NOT_ONBOARDED,
                  RcvMessages.format("PD_DB_NOT_ONBOARDED"));
            }
            else {
              throw Result.missingOptionException(RcvMessages.get("CONNECTION_FAILED"));
            }
          }

          // Replaces the instance and keeps only its context, so a level set earlier through
          // level() is lost. build then sets the level again.
          backupDatabase = new BackupDatabase(connOptional.get(), backupDatabase.getContext()); 
        }
        // Reached with the constructor's connection when no db_unique_name option was given. The
        // workflow cannot run without a unique name.
        if (backupDatabase.getDbUniqueName() == null) {
          throw Result.missingOptionException(
              RcvMessages.format("WF_MISSING_DB_UNIQUE_NAME_OPTION",
                  RCVOptions.Options.DB_UNIQUE_NAME.getName().toLowerCase()));
        }
        if (command.getOptionValue(RCVOptions.Options.LEVEL) != null) {
          backupDatabase.level = (Integer) command.getOptionValue(RCVOptions.Options.LEVEL);
        }
        else {
          backupDatabase.level = 1;
        }
      }
      return backupDatabase;
    }

    @Override
    public Builder self() {
      return this;
    }
  };

  @Override
  public Void run() {
    WorkflowLogger logger = getLogger();
    logger.info("Log file: " + logger.getLogFile());

    initState();
    EncryptionWalletCheck walletCheck = new EncryptionWalletCheck(getConnection());
    walletCheck.setLogger(getQuietLogger());
    CheckResult checkResult = walletCheck.run();
    // Only a FAIL status aborts. The action plan is logged at FINE, and only the message reaches
    // the thrown error.
    if (checkResult.getStatus().equals(CheckResult.Status.FAIL)) {
      if (checkResult.getActionPlan() != null) {
        logger.log(Level.FINE, checkResult.getActionPlan());
      }
      throw Result.precheckError(checkResult.getMessage());
    }

    setBackupFlag();
    takeBackup();

    return null;
  }

  private void setBackupFlag() {
    getLogger();
    // For example, level 0 sets backup_level_zero_database to true, and level 1 sets
    // backup_level_one_database.
    String configName = level == 0 ? "backup_level_zero_database" : "backup_level_one_database";
    String configValue = "true";
    ConfigureRMAN configureRMANWorkflow =
        new ConfigureRMAN.Builder(getConnection(), getContext(),
            configName, configValue)
            .fetchLatestConfig(true)
            .build();
    configureRMANWorkflow.setLogger(getQuietLogger());
    configureRMANWorkflow.runWithLock();
  }

  private void takeBackup() {
    Connection conn = getConnection();
    // This fetch skips refreshing the latest config, which the ConfigureRMAN step was built to do,
    // and runs as an unscheduled, immediate task.
    FetchTask fetchTask = new FetchTask.Builder(conn, getContext()).
        fetchLatestConfig(false).scheduled(false).build();
    fetchTask.setLogger(getQuietLogger());
    fetchTask.runWithLock();
  }
}
