/*
 * Runs every check in the ALL group against the connected database in a single step. The combined
 * CheckResult becomes the workflow's Result: PASS maps to success, and any other status becomes a
 * checks error that carries the result's message.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.Checks;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Perform a series of checks for the protected database to check if it is OracleCloudRecovery-ready.
 */
public class ChecksWorkflow extends Workflow {

  public ChecksWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    super("run checks", command, conn, ctx);
    List<UnitOfWork> steps = new ArrayList<>();
    steps.add(new RunChecks());
    super.setSteps(steps);
  }

  private class RunChecks implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      // Passes false as the third argument to Checks.getChecks along with Group.ALL.
      List<Check> checks = Checks.getChecks(Group.ALL, getConnection(), false);
      CheckResult checkResult = Checks.runChecks(checks, logger);

      // Only an exact PASS status succeeds; any other status fails the workflow with the
      // aggregated check message.
      if (checkResult.getStatus().equals(CheckResult.Status.PASS)) {
        return new Result(Status.SUCCESS);
      } else {
        return Result.chwChecksError(checkResult.getMessage());
      }
    }
  }
}
