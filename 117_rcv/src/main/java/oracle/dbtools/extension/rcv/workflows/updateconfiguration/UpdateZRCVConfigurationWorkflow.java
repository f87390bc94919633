/*
 * Defines the workflow for the FETCH_CONFIG subcommand. initState() builds two steps for the
 * workflow's database: the configuration update, then the wallet update. Both steps are keyed by
 * the database unique name. The workflow lock file lives in that database's locks directory.
 */
package oracle.dbtools.extension.rcv.workflows.updateconfiguration;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.workflows.ProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class UpdateZRCVConfigurationWorkflow extends ProtectedDatabaseWorkflow {

  private Database database;

  
  /**
   * The parsed command is not used; this constructor only delegates so it matches the
   * command-based construction signature.
   */
  public UpdateZRCVConfigurationWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    this(conn, ctx);
  }
  
  public UpdateZRCVConfigurationWorkflow(Connection conn, ScriptRunnerContext ctx) {
    super(RCVCommand.SubCommand.FETCH_CONFIG, conn, ctx);
  }

  @Override
  public void initState() {
    // The database is captured once, and its unique name and OCID feed both steps.
    this.database = this.getDatabase();
    List<Step> steps = new ArrayList<>();

    ////////////////////////////////////////////////
    // Update configuration step
    ////////////////////////////////////////////////
    steps.add(new UpdateConfigurationStep(this.database.getDbUniqueName(), this.database.getOcid(), this.getWorkflowLogger()));

    ////////////////////////////////////////////////
    // Update wallet step
    ////////////////////////////////////////////////
    steps.add(new UpdateWalletStep(this.database.getDbUniqueName(), getWorkflowLogger()));
    
    super.setSteps(steps);
  }

  @Override
  public String getLockFileName() {
    // The lock path is the context's locks directory plus the FETCH_CONFIG subcommand and ".lock",
    // so each database unique name gets its own workflow lock.
    return String.join(File.separator, FleetAgentContext.get(this.getDbUniqueName()).getLocksDirectory(), RCVCommand.SubCommand.FETCH_CONFIG+".lock");
  }

  @Override
  public int getLockTimeout() {
    // The same timeout value, 10, that UpdateWalletStep gives its own wallet lock.
    return 10;
  }
}
