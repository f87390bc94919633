/*
 * Decides whether a wallet root stored in ASM is usable. It returns SKIPPED when WalletRootCheck
 * finds the wallet root outside ASM. When it is in ASM and "asmcmd ls" succeeds, it passes only if
 * every required patch appears in the opatch inventory of the database's Oracle home. When ls
 * fails, it distinguishes missing asmadmin membership from other causes. The result carries a
 * message and an action plan.
 */
package oracle.dbtools.extension.rcv.check.rtrt;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckId;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.ASMCommand;
import oracle.dbtools.extension.rcv.models.systemcommands.OpatchCommand;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.check.rtrt.CheckMessages;

public class ASMWalletCheck extends Check {

  public final static String NAME = "ASM Wallet Check";

  private static final String ASM_ADMIN = "asmadmin";

  private Connection conn;
  private String dbUniqueName;

  /**
   * Every id here must appear in the opatch patch list. Missing ones are reported in this array's
   * order.
   */
  private static final String [] REQUIRED_PATCHES = {"37550138", "38017561"};

  public ASMWalletCheck(Connection conn) {
    super(conn, NAME, CheckId.ASM_WALLET_CHECK, true);
    this.conn = conn;
    // The unique name is resolved once, at construction, and is used to find the DatabaseConfig
    // with its Oracle home.
    this.dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
  }

  @Override
  public CheckResult run() {

    WalletRootCheck walletRootCheck = new WalletRootCheck(conn);

    boolean asmWallet = walletRootCheck.isWalletRootOnASM();

    if(asmWallet) {
      // A zero return code from an ASM listing stands in for "the database owner can run ASM
      // commands".
      if (databaseOwnerCanRunASMCommands()) {
        List<String> missingPatches = getMissingPatches();
        if(missingPatches.isEmpty()) {
          return new CheckResult(CheckResult.Status.PASS, CheckMessages.format("ASM_WALLET_READY"));
        } else {
          return new CheckResult(CheckResult.Status.FAIL,
              CheckMessages.format("MISSING_PATCHES", String.join(", ", missingPatches)),
              CheckMessages.format("MISSING_PATCHES_ACTION_PLAN"));
        }
      } else {
        String message, actionPlan;
        // Because of short-circuiting, "id -Gn" runs only when the asmadmin group exists.
        // Otherwise the generic message is used.
        if (Utils.groupExists(ASM_ADMIN) && !databaseOwnerHasASMPrivilege()) {
          message = CheckMessages.format("MISSING_ASM_GROUP",
              System.getProperty("user.name"), ASM_ADMIN);
          actionPlan = CheckMessages.format("ADD_USER_TO_ASM_GROUP", ASM_ADMIN);
        } else {
          message = CheckMessages.format("DATABASE_OWNER_CANNOT_RUN_ASMCMD",
              System.getProperty("user.name"));
          actionPlan = CheckMessages.get("ADD_USER_TO_CORRECT_GROUP");
        }
        return new CheckResult(CheckResult.Status.FAIL, message,  actionPlan);
      }
    }

    return new CheckResult(CheckResult.Status.SKIPPED, CheckMessages.format("WALLET_NOT_IN_ASM"));
  }

  /**
   * The Oracle home comes from DatabaseConfig when present, else from RCVCommandBase. For example,
   * if opatch lists only the first required id, the result is a list holding the second.
   */
  private List<String> getMissingPatches() {
    String oracleHome;
    Optional<DatabaseConfig> configOptional = DatabaseConfig.get(dbUniqueName);

    if (configOptional.isPresent()) {
      oracleHome = configOptional.get().getOracleHome();
    } else {
      oracleHome = RCVCommandBase.getOracleHome();
    }

    OpatchCommand opatchCommand = new OpatchCommand(oracleHome, getLogger().getLogger());
    List<String> patchIds = opatchCommand.getPatchIds();
    return Arrays.stream(REQUIRED_PATCHES).filter(patch -> !patchIds.contains(patch))
        .collect(Collectors.toList());
  }

  private boolean databaseOwnerCanRunASMCommands() {
    WorkflowLogger logger = getLogger();
    Optional<DatabaseConfig> configOptional = DatabaseConfig.get(dbUniqueName);
    String oracleHome;

    if (configOptional.isPresent()) {
      oracleHome = configOptional.get().getOracleHome();
    } else {
      oracleHome = RCVCommandBase.getOracleHome();
    }

    ASMCommand asmCommand = new ASMCommand(oracleHome, logger.getLogger());

    SystemCommand.ExecutionResult lsResult = asmCommand.ls();

    return lsResult.getReturnCode() == 0;
  }

  /**
   * This is a plain substring test on the user's group names. If "id" fails, the failure is logged
   * and the exception propagates out of run.
   */
  private boolean databaseOwnerHasASMPrivilege() {
    SystemCommand cmd = new SystemCommand();
    WorkflowLogger logger = getLogger();
    cmd.logger(logger.getLogger());

    List<String> command = List.of("id", "-Gn");
    SystemCommand.ExecutionResult result = cmd.run(command);
    if(result.getReturnCode() == 0) {
      return result.getOutput().contains("asmadmin");
    }

    logger.log(Level.SEVERE, "Failed to check group membership: " + result.getOutput());
    throw Result.commandExecException(result.getOutput());
  }


}
