/*
 * Makes sure the wallet holds a credential for the VPC user under every recovery appliance alias.
 * run() takes a file lock so that only one wallet update runs at a time, and it reports FAILED if
 * the lock is not obtained. runStep() scans the existing wallet entries, collects the aliases
 * without a matching credential and stores the VPC password under each of them. getVpcPassword()
 * reads that password from the cached wallet location, or from the default wallet directory.
 */
package oracle.dbtools.extension.rcv.workflows.updateconfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.DatabaseUser;
import oracle.dbtools.extension.rcv.models.WalletEntry;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.workflows.FileLocker;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.security.pki.OracleWallet;

public class UpdateWalletStep implements Step {
  
  private WorkflowLogger logger;
  private String dbUniqueName;
  private FleetAgentContext fleetAgentContext;
  private char[] password;

  public UpdateWalletStep(String dbUniqueName, WorkflowLogger logger) {
    this.dbUniqueName = dbUniqueName;
    this.logger = logger;
    this.fleetAgentContext = FleetAgentContext.get(dbUniqueName);
  }

  /**
   * Fluent setter that returns this so it can be chained onto the constructor.
   */
  public UpdateWalletStep password(char[] password) {
    this.password = password;
    return this;
  }

  @Override
  public Result run() {
    //
    // Only allow one execution of the wallet update code at a time
    //
    FileLocker fl = new FileLocker(String.join(File.separator, fleetAgentContext.getLocksDirectory(), "update_wallet.lock"), 10);
    // An empty Optional from the locker is turned into a FAILED result with the timeout message.
    Optional<Result> resultOptional = fl.execute(this::runStep);
    return resultOptional.orElseGet(() -> new Result(Status.FAILED, "Timed out waiting for lock."));
  }

  public Result runStep() {
    ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
    String walletLocation = protectedDatabaseCache.getWalletLocation();
    List<String> aliases = protectedDatabaseCache.getRecoveryApplianceAliases();
    List<String> missingAliases = new ArrayList<>();
    
    String vpcUserName = protectedDatabaseCache.getVpcUserName();
    // Without a VPC user name no entry can match, so the step stops before the wallet is opened.
    if (vpcUserName == null) {
      return Result.ucwGetVpcUserError();
    }

    OracleWallet wallet = WalletManager.createWallet(walletLocation);
    HashMap<String, WalletEntry> walletEntries = WalletManager.getWalletEntries(wallet);
    for (String alias : aliases) {
      // check whether this alias is already stored in the wallet with the vpc_user
      boolean foundEntry = false;
      for (String id : walletEntries.keySet()) {
        String walletAlias = walletEntries.get(id).getCredentialAlias();
        String username = walletEntries.get(id).getUserName();
        // The alias is compared ignoring case, but the user name must match exactly: wallet alias
        // RA1 matches alias ra1 only when its user is exactly the VPC user.
        if (walletAlias.equalsIgnoreCase(alias) && username.equals(vpcUserName)) {
          foundEntry = true;
          break;
        }
      }
      if (!foundEntry) missingAliases.add(alias);
    }

    // if any of the aliases are missing corresponding vpc_users, we have to create entry in the wallet.
    if (!missingAliases.isEmpty()) {
      char[] password = getVpcPassword(vpcUserName);
      if (password == null) {
        return Result.ucwGetVpcUserPwdError(vpcUserName, walletLocation);
      }
      DatabaseUser vpcUser = new DatabaseUser(vpcUserName, password);
      for (String alias : missingAliases) {
        // Every missing alias gets its own credential with the same user name and password.
        vpcUser.storePassword(wallet, alias);
      }
    }
    return new Result(Status.SUCCESS);
  }
  private char[] getVpcPassword(String vpcUserName) {
    char[] passwordCharArray = null;

    String walletLocation = this.fleetAgentContext.getProtectedDatabaseCache().getWalletLocation();
    OracleWallet wallet = WalletManager.createWallet(walletLocation);
    passwordCharArray = WalletManager.getSecretForUser(wallet, vpcUserName);
    // A null secret means the user was not found in the cached wallet location.
    if (passwordCharArray == null) {
      // Try the default wallet location
      String defaultWallet = RCVCommandBase.getWalletDirectory(this.dbUniqueName);
      // The second lookup is skipped when the default directory is the same one already searched.
      // If both lookups fail, null is returned.
      if (!walletLocation.equals(defaultWallet)) {
        OracleWallet alternateWallet = WalletManager.createWallet(defaultWallet);
        // Try again with alternate wallet location
        passwordCharArray = WalletManager.getSecretForUser(alternateWallet, vpcUserName);
      }
    }
    return passwordCharArray;
  }
}
