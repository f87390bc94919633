/*
 * Reads the add-protected-database options from a ParsedCommand into fields once, in the
 * constructor, and serves them through the UserDefinedInput getters. Some values are resolved
 * rather than copied: the compartment falls back to the tenancy id from GlobalMetadata, the
 * protection policy is looked up by name or picked from the default policies through
 * RecoveryClientManager, and the password is read from an Oracle wallet. Constructor order
 * matters, because setProtectionPolicy reads endpoint and compartmentId, so those two setters must
 * run before it. Missing or unresolvable input surfaces as exceptions thrown from the constructor.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import com.oracle.bmc.recovery.model.ProtectionPolicySummary;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetInput;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.WalletEntry;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleWallet;

public class CommandLineInput implements UserDefinedInput {

  private ParsedCommand command;
  private String endpoint;
  private String displayName;
  private String compartmentId;
  private List<RecoveryServiceSubnetInput> recoverySubnets = new ArrayList<>();
  private String sbtLibrary;
  private String protectionPolicyId;
  private char[] password;
  private Double compressionRatio;
  private Double changeRate;
  private boolean realtimeRedo;
  private boolean dryRun;
  private String wallet;
  private String alias;
  private String databaseId;

  public CommandLineInput(ParsedCommand command) {
    this.command = command;
    setEndpoint();
    setDisplayName();
    setCompartmentId();
    setRecoveryServiceSubnets();
    setProtectionPolicy();
    setSbtLibrary();
    setWallet();
    setAlias();
    // The password comes from the static helper reading the raw command, not from the wallet and
    // alias fields set just above.
    setPassword(getPassword(command));
    setCompressionRatio();
    setChangeRate();
    setRealtimeRedo();
    setDryRun();
    setDatabaseId();
  }

  private void setEndpoint() {
    this.endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
  }

  private void setDisplayName() {
    this.displayName = (String) command.getOptionValue(RCVOptions.Options.DISPLAY_NAME);
  }

  private void setSbtLibrary() {
    this.sbtLibrary = (String) command.getOptionValue(RCVOptions.Options.SBT_LIBRARY);
  }

  private void setCompartmentId() {
    this.compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
    // Without the option, the tenancy id from the stored authentication is used as the
    // compartment.
    if (compartmentId == null) {
      GlobalMetadata globalMetadata = GlobalMetadata.load();
      compartmentId = globalMetadata.getAuthentication().getTenancyId();
      // The constructor fails only when both the option and the tenancy id are absent.
      if (compartmentId == null) {
        throw new IllegalArgumentException(
            "Please provide the compartment ID of the OCI compartment you want to register the"
                + " database to.");
      }
    }
  }

  @SuppressWarnings("unchecked")
  private void setRecoveryServiceSubnets() {
    // Each subnet id becomes a RecoveryServiceSubnetInput; the option must be present because the
    // returned list is iterated directly.
    List<String> subnets =
        (List<String>) command.getOptionValue(RCVOptions.Options.RECOVERY_SERVICE_SUBNETS);
    for (String id : subnets) {
      recoverySubnets.add(RecoveryServiceSubnetInput.builder().recoveryServiceSubnetId(id).build());
    }
  }

  public void setWallet() {
    this.wallet = (String) command.getOptionValue(RCVOptions.Options.WALLET);
  }

  public void setAlias() {
    this.alias = (String) command.getOptionValue(RCVOptions.Options.ALIAS);
  }

  @Override
  public String getEndpoint() {
    return endpoint;
  }

  /**
   * With a wallet and an alias, returns the secret stored for that alias. With a wallet and no
   * alias, the wallet must hold exactly one entry, whose password is returned; an empty wallet or
   * one with several entries throws IllegalArgumentException. Returns null when no wallet option
   * is given.
   */
  public static char[] getPassword(ParsedCommand command) {
    if (command.getOptionValue(RCVOptions.Options.WALLET) != null) {
      String walletLocation = (String) command.getOptionValue(RCVOptions.Options.WALLET);
      OracleWallet wallet = WalletManager.getWallet(walletLocation);
      if (command.getOptionValue(RCVOptions.Options.ALIAS) != null) {
        String alias = (String) command.getOptionValue(RCVOptions.Options.ALIAS);
        char[] password = WalletManager.getSecretForAlias(wallet, alias);
        // An alias with no secret falls through to return null instead of raising an error.
        if (password != null) {
          return password;
        }
      } else {
        HashMap<String, WalletEntry> entries = WalletManager.getWalletEntries(wallet);
        if (entries.keySet().isEmpty()) {
          String error =
              String.format(
                  "The specified wallet %s is empty. Please store the credentials for the VPC user"
                      + " in this wallet.",
                  walletLocation);
          throw new IllegalArgumentException(error);
        } else if (entries.keySet().size() > 1) {
          String error =
              String.format(
                  "The specified wallet %s has multiple entries. Please specify the alias for the"
                      + " vpc user with '-alias <vpc_user_alias>'",
                  walletLocation);
          throw new IllegalArgumentException(error);
        } else {
          // The loop returns on its first key, and the size check above guarantees that key is the
          // only one.
          for (Iterator<String> iterator = entries.keySet().iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            return entries.get(id).getPassword();
          }
        }
      }
    }
    return null;
  }

  public void setPassword(char[] password) {
    this.password = password;
  }

  private void setProtectionPolicy() {
    // The assignment inside the condition stores the option value, and a non-null id is used as
    // given with no lookup.
    if ((protectionPolicyId =
            (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_ID))
        == null) {
      String protectionPolicyName =
          (String) command.getOptionValue(RCVOptions.Options.PROTECTION_POLICY_NAME);
      // The client is built only when no id was given and uses the endpoint set earlier in the
      // constructor.
      RecoveryClientManager recoveryClientManager =
          new RecoveryClientManager(
              endpoint, RCVCommandBase.getLogger().getLogger());
      if (protectionPolicyName == null) {
        List<ProtectionPolicySummary> protectionPolicies =
            recoveryClientManager.getDefaultProtectionPolicies(compartmentId);
        if (protectionPolicies.isEmpty()) {
          throw new IllegalArgumentException("Please provide a protection policy Id.");
        }
        // Sorting ascending by retention picks the shortest-retention default, so retentions of
        // 35, 14 and 95 days select the 14-day policy. The sort reorders the list returned by the
        // manager in place.
        protectionPolicies.sort(
            Comparator.comparingInt(ProtectionPolicySummary::getBackupRetentionPeriodInDays));
        protectionPolicyId = protectionPolicies.get(0).getId();
      } else {
        // Strips one leading and one trailing double quote, so "\"Gold\"" becomes Gold, while
        // inner quotes are kept.
        protectionPolicyName = protectionPolicyName.replaceAll("^\"|\"$", "");
        List<String> protectionPolicyOcids =
            recoveryClientManager.getProtectionPolicyOcids(protectionPolicyName, compartmentId);
        // Zero matches and several matches raise different exceptions, so the name must be unique
        // within the compartment.
        if (protectionPolicyOcids.isEmpty()) {
          throw Result.apdMetadataInitException(protectionPolicyName);
        }
        if (protectionPolicyOcids.size() != 1) {
          throw Result.apdMetadataInit2Exception(protectionPolicyName);
        }
        protectionPolicyId = protectionPolicyOcids.get(0);
      }
    }
  }

  private void setCompressionRatio() {
    compressionRatio = (Double) command.getOptionValue(RCVOptions.Options.COMPRESSION_RATIO);
  }

  private void setChangeRate() {
    this.changeRate = (Double) command.getOptionValue(RCVOptions.Options.CHANGE_RATE);
  }

  private void setRealtimeRedo() {
    this.realtimeRedo = command.isFlagSet(RCVOptions.Options.REALTIME_REDO);
  }

  private void setDryRun() {
    // Dry run is driven by the VALIDATE flag.
    this.dryRun = command.isFlagSet(RCVOptions.Options.VALIDATE);
  }

  private void setDatabaseId() {
    this.databaseId = (String) command.getOptionValue(RCVOptions.Options.DATABASE_ID);
  }

  @Override
  public String getCompartmentId() {
    return compartmentId;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getProtectionPolicy() {
    return protectionPolicyId;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<String> getRecoveryServiceSubnets() {
    // Returns the raw subnet id strings from the command, not the RecoveryServiceSubnetInput list
    // built in the constructor.
    return (List<String>) command.getOptionValue(RCVOptions.Options.RECOVERY_SERVICE_SUBNETS);
  }

  @Override
  public String getSbtLibrary() {
    return sbtLibrary;
  }

  @Override
  public Double getCompressionRatio() {
    return compressionRatio;
  }

  @Override
  public Double getChangeRate() {
    return changeRate;
  }

  @Override
  public boolean getDryRun() {
    return dryRun;
  }

  public String getAlias() {
    return alias;
  }

  public String getWallet() {
    return wallet;
  }

  @Override
  public char[] getPassword() {
    return password;
  }

  public boolean getRealtimeRedo() {
    return realtimeRedo;
  }

  @Override
  public String getDatabaseId() {
    return databaseId;
  }
}
