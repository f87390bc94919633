/*
 * Runs one check on the local host and on every remote cluster node, and returns a map from host
 * name to result. The local result comes from Check.run directly. A sysbackup named connection is
 * created first, then copied to each remote host over SSH. Each host then runs the same RCV
 * RUN_CHECKS command, and its output is parsed for "Status:" and "Details:" lines.
 * aggregateResults folds such a map into a single pass or fail verdict.
 */
package oracle.dbtools.extension.rcv.check;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.exceptions.SftpFileCopyException;
import oracle.dbtools.extension.rcv.exceptions.SshPasswordExpired;
import oracle.dbtools.extension.rcv.models.RCVContext;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ClusterWideCheck {

  private Check check;

  /**
   * Joins every Status constant name with "|". The status regex can therefore only capture names
   * that Status.valueOf accepts.
   */
  private static final String statusPattern =
      String.join("|", Arrays.stream(CheckResult.Status.values())
              .map(Enum::name).toArray(String[]::new));
  /**
   * The status name must end the line, and any text before "Status:" is ignored. The details regex
   * keeps everything after "Details:".
   */
  private static final String checkStatusRegex = "^.*Status:\\s*("+statusPattern+")$";
  private static final String checkDetailsRegex = "^.*Details:\\s*(.*)";
  private static final Pattern checkStatusPattern = Pattern.compile(checkStatusRegex);
  private static final Pattern checkDetailsPattern = Pattern.compile(checkDetailsRegex);

  public ClusterWideCheck(Check check) {
    this.check = check;
  }

  public Map<String, CheckResult> run(Connection conn, ScriptRunnerContext ctx) {

    String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
    Database db = RCVCommandBase.getDatabase(conn);
    CheckId checkId = check.getId();
    Logger logger = check.getLogger()
        .getLogger();

    CheckResult localResult = check.run();
    Map<String, CheckResult> checkResults = new HashMap<>();
    checkResults.put(RCVContext.getLocalHost(), localResult);

    FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
    String connectionName = fleetAgentContext.getConnectionName();
    // A single command is built and reused for every host: RUN_CHECKS, naming this check's id,
    // with the LOCAL flag set.
    RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.RUN_CHECKS)
        .addOption(RCVOptions.Options.NAME, checkId.name())
        .addFlag(RCVOptions.Options.LOCAL);
    // The path is the scripts directory plus the check id plus ".sql". For example, directory "/s"
    // and id ASM_WALLET_CHECK give "/s/ASM_WALLET_CHECK.sql" on a Unix separator.
    String scriptPath =
        String.join(File.separator, fleetAgentContext.getScriptsDirectory(), checkId.name()) + ".sql";

    List<String> remoteHosts = db.getDatabaseMetadataCache()
        .getRemoteHostNames();

    // The named connection is created once, before the loop, and is then propagated to each host
    // in turn.
    NamedConnectionsManager.createSysbackupNamedConnection(dbUniqueName, check.getQuietLogger());
    for(String remoteHost : remoteHosts) {
      SshHelper sshHelper = RCVContext.getSshConnection(remoteHost, logger);
      try {
        NamedConnectionsManager.propagateSysbackupNamedConnectionToRemoteNodes(dbUniqueName, List.of(sshHelper));
      } catch (SshPasswordExpired e) {
        checkResults.put(remoteHost, new CheckResult(CheckResult.Status.FAIL,
          CheckMessages.format("EXPIRED_SSH_PASSWORD", remoteHost)));
        continue;
      } catch (SftpFileCopyException e) {
        // a failed copy does not stop the check on this node
      }

      SystemCommand.ExecutionResult result =
          sshHelper.executeRcvCommand(connectionName, rcvCommand, scriptPath);
      String output = result.getOutput();
      logger.log(Level.FINE, "Running check on " + remoteHost);
      logger.log(Level.FINE, output);
      if(result.getReturnCode() == 0) {
        CheckResult.Status checkStatus = null;
        String details = "";
        // Only output after the check's name is parsed; if the name is absent, indexOf gives -1
        // and the whole output is parsed.
        int i = output.indexOf(check.getName());
        String checkOutput = i < 0 ? output : output.substring(i + check.getName().length());
        String[] lines = checkOutput.split("\n");
        // Every line is tested, so when several lines match, the last Status and the last Details
        // win.
        for(String line: lines) {
          Matcher statusMatcher = checkStatusPattern.matcher(line);
          Matcher detailsMatcher = checkDetailsPattern.matcher(line);
          if(statusMatcher.matches()) {
            checkStatus = CheckResult.Status.valueOf(statusMatcher.group(1));
          } else if(detailsMatcher.matches()) {
            details = detailsMatcher.group(1);
          }
        }
        // Without a parsed Status line, the host is recorded as FAIL.
        if(checkStatus != null) {
          checkResults.put(remoteHost, new CheckResult(checkStatus, details));
        } else {
          output = output.toLowerCase();
          if(output.contains("fail") || output.contains("error")) {
            checkResults.put(remoteHost, new CheckResult(CheckResult.Status.FAIL,
                "Failed to run check on node " + remoteHost));
          } else {
            checkResults.put(remoteHost, new CheckResult(CheckResult.Status.FAIL,
                "Failed to run check on node " + remoteHost));
          }
        }
      } else {
        // A nonzero return code from the remote command also records FAIL, and its output is not
        // parsed.
        CheckResult checkResult = new CheckResult(CheckResult.Status.FAIL,
            "Failed to run check on node " + remoteHost);
        checkResults.put(remoteHost, checkResult);
      }
    }
    return checkResults;
  }

  /**
   * A single-entry map, such as a cluster with no remote hosts, is returned unchanged. An empty
   * map finds no failures and yields PASS. Only FAIL counts as a failure, so ALERT or SKIPPED
   * nodes still pass. For example, {n1: PASS, n2: FAIL} gives FAIL with "Check failed on the
   * following nodes: [n2]".
   */
  public static CheckResult aggregateResults(Map<String, CheckResult> checkResultMap) {
    if(checkResultMap.size() == 1) {
      return checkResultMap.values()
          .iterator()
          .next(); // use single result as is
    }

    List<String> failedNoes = checkResultMap.keySet()
        .stream()
        .filter(node -> checkResultMap.get(node)
            .getStatus()
            .equals(CheckResult.Status.FAIL))
        .collect(Collectors.toList());
    if(failedNoes.isEmpty()) {
      return new CheckResult(CheckResult.Status.PASS, "Check passed on all nodes.");
    }
    String msg = "Check failed on the following nodes: " + failedNoes;
    return new CheckResult(CheckResult.Status.FAIL, msg);
  }

}
