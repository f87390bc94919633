/*
 * Writes a tnsnames-style entry for the database into the fleet agent's db names file. The entry
 * is keyed by the database unique name and points at the cluster SCAN name, using the port and
 * protocol of the SCAN listener on the SCAN's network, a dedicated server for the service name,
 * and the fleet agent wallet directory. The constructor resolves the Database and
 * FleetAgentContext from the connection. The service name can be preset through the fluent setter;
 * otherwise run reads the SERVICE_NAMES parameter. The file is written only when its loaded
 * contents differ from the generated entry.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.SCAN;
import oracle.dbtools.extension.rcv.models.SCANListener;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.ora.Node;
import oracle.dbtools.extension.rcv.models.ora.OraConfig;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class ConfigureDatabaseTNSStep implements Step {
  private Connection conn;
  private Database database;
  private FleetAgentContext fleetAgentContext;
  private WorkflowLogger logger;
  private String serviceName;

  public ConfigureDatabaseTNSStep(Connection conn, WorkflowLogger logger) {
    this.conn = conn;
    // Database and context lookups happen eagerly, so a failure to resolve them shows up at
    // construction rather than in run.
    this.database = RCVCommandBase.getDatabase(conn);
    this.fleetAgentContext = FleetAgentContext.get(database.getDbUniqueName());
    this.logger = logger;
  }

  /**
   * Returns this for chaining; it must be called before run for the parameter query to be skipped.
   */
  public ConfigureDatabaseTNSStep serviceName(String serviceName) {
    this.serviceName = serviceName;
    return this;
  }

  @Override
  public Result run() {
    logger.log(Level.INFO, "Configuring TNS entry for database");
    if (serviceName == null) {
      serviceName = DatabaseUtils.getParameter(conn, "SERVICE_NAMES");
    }
    // A null or empty service name leads to the FAILED result at the end of run.
    if (serviceName != null && !serviceName.isEmpty()) {
      String dbnamesPath = fleetAgentContext.getDbNamesPath();
      String dbUniqueName = database.getDbUniqueName();
      String oracleHome = DatabaseConfig.getOracleHome(database.getDbUniqueName());

      Optional<SCAN> scanOptional = SCAN.getInstance(oracleHome);
      // Without a SCAN instance, control also reaches the final FAILED result.
      if (scanOptional.isPresent()) {
        SCAN scan = scanOptional.get();
        Optional<SCANListener> listenerOptional =
            SCANListener.getListenerWithNetworkNum(oracleHome, scan.getNetworkNum());
        // Port 1521 and TCP are kept only when no listener matches the SCAN network number.
        int port = 1521;
        String protocol = "TCP";
        if (listenerOptional.isPresent()) {
          SCANListener listener = listenerOptional.get();
          port = listener.getPort();
          protocol = listener.getProtocol();
        }
        List<Node<String>> tnsEntries = new ArrayList<>();

        List<Node<String>> addressChildren = new ArrayList<>();
        addressChildren.add(new Node<String>("PROTOCOL").addChild(new Node<>(protocol)));
        addressChildren.add(new Node<String>("HOST").addChild(new Node<>(scan.getName())));
        addressChildren.add(new Node<String>("PORT").addChild(new Node<>(String.valueOf(port))));
        Node<String> addressNode =
            new Node<String>("ADDRESS").addChildren(addressChildren);

        List<Node<String>> connectDataChildren =
            List.of(
                new Node<String>("SERVER").addChild(new Node<>("DEDICATED")),
                new Node<String>("SERVICE_NAME").addChild(new Node<>(serviceName)));
        Node<String> connectDataNode =
            new Node<String>("CONNECT_DATA").addChildren(connectDataChildren);
        Node<String> walletDirectoryNode =
            new Node<String>("MY_WALLET_DIRECTORY").addChild(new Node<>(fleetAgentContext.getWalletLocation()));
        Node<String> securityNode = new Node<String>("SECURITY").addChild(walletDirectoryNode);

        // create connect node
        Node<String> root = new Node<String>(dbUniqueName);
        // The resulting tree is root, then DESCRIPTION, then ADDRESS, CONNECT_DATA and SECURITY,
        // in that order.
        Node<String> descriptionNode = new Node<String>("DESCRIPTION");
        descriptionNode.addChild(addressNode);
        descriptionNode.addChild(connectDataNode);
        descriptionNode.addChild(securityNode);
        root.addChild(descriptionNode);
        tnsEntries.add(root);
        // The generated config holds only this one entry and is compared with everything loaded
        // from dbnamesPath.
        OraConfig tnsnames = new OraConfig(tnsEntries);
        OraConfig currentTnsnames = OraConfig.load(dbnamesPath);
        if (currentTnsnames.equals(tnsnames)) {
          // An equal file is left untouched and reported as SKIPPED, not SUCCESS.
          return new Result(Status.SKIPPED, "No need to update " + dbnamesPath);
        }
        try {
          tnsnames.write(dbnamesPath);
        } catch (IOException e) {
          String error =
              String.format(
                  "Failed to write tns entry to file %s for database %s: %s",
                  dbnamesPath, database.getDbUniqueName(), e.getMessage());
          // The exception is logged at FINE with its stack trace, and only the message goes back
          // in the FAILED result.
          logger.getLogger().log(Level.FINE, error, e);
          return new Result(Status.FAILED, error);
        }
        return new Result(Status.SUCCESS);
      }
    }
    String error =
        String.format("Failed to get service_name for database %s.", database.getDbUniqueName());
    return new Result(Status.FAILED, error);
  }
}
