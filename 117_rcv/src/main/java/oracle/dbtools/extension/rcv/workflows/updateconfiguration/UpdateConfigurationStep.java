/*
 * Refreshes one database's client network configuration. run() downloads and unzips the
 * configuration bundle into the TNS admin directory, then rewrites tnsnames.ora from the bundled
 * dbrsnames.ora.txt, imports the recovery service certificate and updates sqlnet.ora. The bundle
 * must be unzipped first, because both static helpers read dbrsnames.ora.txt from that directory.
 * The helpers look up the FleetAgentContext by database unique name, so run() and any direct
 * caller work against the same context state. IOException and BmcException both end the step with
 * the same error result.
 */
package oracle.dbtools.extension.rcv.workflows.updateconfiguration;

import com.oracle.bmc.model.BmcException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.ora.Node;
import oracle.dbtools.extension.rcv.models.ora.OraConfig;
import oracle.dbtools.extension.rcv.models.ora.Sqlnet;
import oracle.dbtools.extension.rcv.utils.ConfigurationManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class UpdateConfigurationStep implements Step {

  private WorkflowLogger logger;
  
  private String dbUniqueName;
  private String protectedDatabaseId;
  private FleetAgentContext fleetAgentContext;

  public UpdateConfigurationStep(String dbUniqueName, String protectedDatabaseId, WorkflowLogger logger) {
    this.dbUniqueName = dbUniqueName;
    this.protectedDatabaseId = protectedDatabaseId;
    // The context is resolved once here, and run() takes its cache, TNS admin directory and paths
    // from it.
    this.fleetAgentContext = FleetAgentContext.get(dbUniqueName);
    this.logger = logger;
  }

  /**
   * Run the workflow step.
   * @return Result
   */
  @Override
  public Result run() {
    ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
    try {
      //
      // Download the configuration bundle and unzip to tnsadmin location
      //
      ConfigurationManager.downloadAndUnzipConfigBundle(protectedDatabaseCache.getEndpoint(), protectedDatabaseId, this.fleetAgentContext.getTnsAdmin());
  
      //
      // get the location of the wallet
      //
      protectedDatabaseCache.getWalletLocation();
  
      /*
       *  update tnsnames.ora
       */
      boolean tnsnamesUpdated = updateTnsnamesOra(this.dbUniqueName);
      // The boolean only selects the log message; an unchanged tnsnames.ora is not an error.
      if (tnsnamesUpdated) {
        logger.log(Level.FINE, "Updated "+this.fleetAgentContext.getTnsnamesPath()); 
      }
      else {
        logger.log(Level.FINE, "No change to tnsnames.ora is required.");
      }

      /*
       *  Import the recovery service certificate
       */
      ConfigurationManager.importRecoveryServiceCertificate(this.dbUniqueName);
  
      /*
       *  update sqlnet.ora
       */
      updateSqlnetOra(this.dbUniqueName);
    } catch (IOException e) {
      // Only the IOException path is logged; both failures return the same client configuration
      // error message.
      Workflow.logException(e, logger.getLogger());
      return Result.ucwUpdateClientConfError(RcvMessages.format("UCW_UPDATE_CLIENT_CONF_ERROR_MSG1"));
    } catch (BmcException e) {
      return Result.ucwUpdateClientConfError(RcvMessages.format("UCW_UPDATE_CLIENT_CONF_ERROR_MSG1"));
    }

    return new Result(Status.SUCCESS);
  }

  
  /**
   * @return boolean : True if tnsnames.ora was updated with new configuration
   * @throws IOException
   */
  public static boolean updateTnsnamesOra(String dbUniqueName) throws IOException {

    FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);

    String tnsAdmin = fleetAgentContext.getTnsAdmin();
    // Both files sit in the TNS admin directory: dbrsnames.ora.txt from the unzipped bundle is the
    // source and tnsnames.ora is the target.
    String tnsnamesOraPath = String.join(File.separator, tnsAdmin, "tnsnames.ora");
    String dbrsnamesOraPath = String.join(File.separator, tnsAdmin, "dbrsnames.ora.txt");

    OraConfig newTnsNames = OraConfig.load(dbrsnamesOraPath);
    
    boolean overwriteTnsnames=false;

    //
    // When running within an ADE view, replace the matching route
    // hostnames with the loopback address.
    //
    boolean isADE = (System.getenv("ADE_VIEW_ROOT") != null) ? true : false;
    List<Node<String>> hostNodes = newTnsNames.getAllMatchingNodes("HOST");
    if (isADE) {
      String regex = "(fqdn1|fqdn2)\\.us\\.example";
      for (Node<String> node : hostNodes) {
        String currentHostValue = newTnsNames.getParameterValue(node);
        newTnsNames.updateParameter(node, currentHostValue.replaceAll(regex, "127.0.0.1"));
      }
    }

    /*
     *  Iterate over all nodes and prefix each Alias with the DBUNIQUENAME
     */
    for (Node<String> entry : newTnsNames.getEntries()) {

      // Each top-level entry's value is its alias, rewritten here to carry the database unique
      // name.
      entry.setValue(ConfigurationManager.prependAliasWithDbUniqueName(dbUniqueName, entry.getValue()));

      /*
       * Update the wallet directory
       */

      // For each alias, add a SECURITY parameter with the wallet directory under the DESCRIPTION section
      List<Node<String>> descriptionNodes = entry.getAllNodes("DESCRIPTION");
      // Every DESCRIPTION under the alias gets its own SECURITY node, so an alias with two
      // DESCRIPTION sections gets two. The source is reloaded from dbrsnames.ora.txt on each call,
      // so repeated runs do not stack SECURITY nodes.
      for (Node<String> descNode : descriptionNodes) {
       //
       //  Create the below wallet location entry and add it  
       //   (SECURITY=(MY_WALLET_DIRECTORY="+walletLocation +"))
       // 
       Node<String> security = new Node<>("SECURITY")
           .addChild(new Node<>("MY_WALLET_DIRECTORY")
             .addChild(new Node<>(fleetAgentContext.getWalletLocation())));
       descNode.addChild(security);
      }
    }
    
    // The rebuilt configuration is compared with the existing file through OraConfig.equals, so
    // identical content leaves tnsnames.ora untouched and the method returns false.
    if (Files.exists(Paths.get(tnsnamesOraPath))) {
      OraConfig currentTnsNames = OraConfig.load(tnsnamesOraPath);
      // Overwrite if contents differ
      overwriteTnsnames = !newTnsNames.equals(currentTnsNames);
    }
    else {
      // tnsnames.ora does not exist
      overwriteTnsnames = true;
    }

    // Write out the updated tnsnames.ora
    if (overwriteTnsnames) {
      if (Files.exists(Paths.get(tnsnamesOraPath))) {
        try {
          // The old file is copied to tnsnames.ora.prev, replacing any earlier backup. A failed
          // copy is ignored so that the new file is still written.
          Utils.copyFileContent(tnsnamesOraPath, tnsnamesOraPath+".prev");
        } catch (IOException e) {
          // ignore, best effort to save original
        }
      }
      newTnsNames.write(tnsnamesOraPath);
    }
    return overwriteTnsnames;
  }


  public static void updateSqlnetOra(String dbUniqueName) throws IOException {

    FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);

    String walletLocation = fleetAgentContext.getProtectedDatabaseCache().getWalletLocation();
    
    String dbrsnamesOra = String.join(File.separator, fleetAgentContext.getTnsAdmin(),"dbrsnames.ora.txt");
    String protocol = ConfigurationManager.getProtocolFromTnsnames(dbrsnamesOra);
    // TLS is enabled only for a tcps protocol, in any letter case; a null or other protocol gives
    // false.
    boolean tls = (protocol != null && protocol.equalsIgnoreCase("tcps")) ? true : false;
    // sqlnet.ora is loaded, changed in memory and written back to the same path, so other settings
    // in it carry through.
    Sqlnet sqlnet = Sqlnet.load(fleetAgentContext.getSqlnetPath());
  
    sqlnet.updateWallet(walletLocation);
    sqlnet.setTls(tls);
    sqlnet.write(fleetAgentContext.getSqlnetPath());
  }
}
