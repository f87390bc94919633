/*
 * Builds one InputConfig per discovered database config by combining that database's unique name,
 * Oracle home and SID with the options shared from the command line. When no SBT library was
 * given, each database gets its own default SBT library where one exists. When the system type in
 * GlobalMetadata is "OCI", a database id is also set, taken from the input or looked up by unique
 * name through the OCI database client.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import com.oracle.bmc.database.model.DatabaseSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.oci.DatabaseClientManager;

public class AutoDiscoverDatabasesUtils {

  /**
   * Generates a list of InputConfig based on databaseConfigs and input configs.
   *
   * @param databaseConfigs list of databaseConfigs.
   * @param input input config.
   * @return list of InputConfig
   */
  public static List<InputConfig> generateInputConfigs(
      List<? extends DatabaseConfig> databaseConfigs, CommandLineInput input) {
    List<InputConfig> inputConfigs = new ArrayList<>();
    GlobalMetadata globalMetadata = GlobalMetadata.load();
    // GlobalMetadata is loaded once before the loop, and only an exact match with "OCI" enables
    // the database id handling below.
    boolean inOci = globalMetadata.getSystemType().equals("OCI");
    for (DatabaseConfig dbConfig : databaseConfigs) {
      // The SBT library is re-read from the input on every iteration, so a default found for one
      // database never carries over to the next.
      String sbtLibrary = input.getSbtLibrary();
      if (sbtLibrary == null) {
        Optional<String> defaultSbtLibrary =
            AddDatabaseWorkflow.getDefaultSbtLibrary(dbConfig.getDbUniqueName());
        // With no default present, sbtLibrary stays null and the builder receives null.
        if (defaultSbtLibrary.isPresent()) {
          sbtLibrary = defaultSbtLibrary.get();
        }
      }
      // The unique name is both the required builder argument and the display name, so the command
      // line display name is not used here.
      InputConfig.Builder builder =
          new InputConfig.Builder(
                  dbConfig.getDbUniqueName(), input.getRecoveryServiceSubnets())
              .oracleHome(dbConfig.getOracleHome())
              .oracleSid(dbConfig.getOracleSid())
              .endpoint(input.getEndpoint())
              .compartmentId(input.getCompartmentId())
              .protectionPolicyId(input.getProtectionPolicy())
              .compressionRatio(input.getCompressionRatio())
              .changeRate(input.getChangeRate())
              .sbtLibrary(sbtLibrary)
              .displayName(dbConfig.getDbUniqueName())
              .realtimeRedo(input.getRealtimeRedo())
              .password(input.getPassword())
              .wallet(input.getWallet())
              .alias(input.getAlias())
              .dryRun(input.getDryRun());
      if (inOci) {
        String dbId = input.getDatabaseId();
        // A database id given on the command line is applied to every config in the list, and a
        // lookup happens only when it is absent.
        if (dbId == null) {
          // get database ocid using sdk
          DatabaseClientManager databaseClientManager =
              new DatabaseClientManager(globalMetadata.getAuthentication());
          DatabaseSummary dbSummary =
              databaseClientManager.getDatabaseSummary(dbConfig.getDbUniqueName());
          // When no summary is found, dbId stays null and databaseId(null) is still set on the
          // builder.
          if (dbSummary != null) {
            dbId = dbSummary.getId();
          }
        }
        builder = builder.databaseId(dbId);
      }
      InputConfig inputConfig = builder.build();
      inputConfigs.add(inputConfig);
    }
    return inputConfigs;
  }
}
