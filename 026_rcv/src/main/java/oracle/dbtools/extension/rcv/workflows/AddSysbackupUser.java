/*
 * Creates or reuses a database user with the sysbackup role and records its credentials both as a
 * named connection and in a wallet. The Builder fills the unique name, SID and Oracle home either
 * from a DatabaseConfig or from parsed command options. run() then fills in whatever is still
 * missing and hands a DatabaseConfig to the static createSysbackupUser: the unique name comes from
 * the connection, SID and home from the onboarded database record, or else the SID from the
 * environment and the home from oratab or a base lookup. createSysbackupUser reuses an existing
 * named connection when one is found. Otherwise it runs sqlplus as sysdba on a generated script,
 * feeding the unique name, user name and a random password on standard input, then saves the named
 * connection and the wallet entry.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.DatabaseUser;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.FullDatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.Oratab;
import oracle.dbtools.extension.rcv.models.database.SimpleDatabaseConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.ConnectStringUtils;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.ScriptFactory;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;

public class AddSysbackupUser extends Workflow<DatabaseUser> {
  private Connection conn;
  /**
   * Base user name. It is passed unprefixed as the script's second input line, and getUserName
   * adds the c## prefix on multitenant databases.
   */
  private static final String SYSBACKUP_USER = "rcv_sysbackup";
  
  /**
   * These three fields are set by the Builder. When all three are non-null, run() skips every
   * lookup.
   */
  private String dbUniqueName;
  private String oracleSid;
  private String oracleHome;
  
  private AddSysbackupUser(Connection conn, ScriptRunnerContext ctx) {
    super(RCVCommand.SubCommand.ADD_SYSBACKUP_USER, conn, ctx);
    this.conn = conn;
  }
  
  /**
   * Wraps one instance created in the constructor, so dbConfig and build write into the same
   * object. When a parsed command is present, build replaces all three fields with the command's
   * option values, overriding anything dbConfig set.
   */
  public static class Builder extends Workflow.Builder<Builder> {
    private AddSysbackupUser addSysbackupUser;
    
    public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {
      super(command, conn, context);
      addSysbackupUser = new AddSysbackupUser(conn, context);
    }
    
    public Builder(Connection conn, ScriptRunnerContext context) {
      super(conn, context);
      addSysbackupUser = new AddSysbackupUser(conn, context);
    }
    
    public Builder dbConfig(DatabaseConfig config) {
      addSysbackupUser.dbUniqueName = config.getDbUniqueName();
      addSysbackupUser.oracleHome = config.getOracleHome();
      addSysbackupUser.oracleSid = config.getOracleSid();
      return this;
    }
    
    @Override
    public AddSysbackupUser build() {
      ParsedCommand command = getParsedCommand();
      
      // Only the constructor that takes a ParsedCommand supplies a command here, so the
      // connection-only path keeps whatever dbConfig set.
      if (command != null) {   
        addSysbackupUser.dbUniqueName = (String) command.getOptionValue(RCVOptions.Options.DB_UNIQUE_NAME);
        addSysbackupUser.oracleSid = (String) command.getOptionValue(RCVOptions.Options.ORACLE_SID);
        addSysbackupUser.oracleHome = (String) command.getOptionValue(RCVOptions.Options.ORACLE_HOME);
      }
      
      return addSysbackupUser;
    }
    
    @Override
    public Builder self() {
      return this;
    }
  }
  
  @Override
  public DatabaseUser run() {
    WorkflowLogger logger = getLogger();
    DatabaseUser sysbackupUser = null;
    
    logger.log(Level.INFO, "Log file: " + logger.getLogFile());
    
    if (dbUniqueName != null && oracleSid != null && this.oracleHome != null) {
      // This class is called from other classes, so we already have the db_unique_name, oracle_sid, and oracle_home
      sysbackupUser = createSysbackupUser(
        new SimpleDatabaseConfig(dbUniqueName, oracleSid, this.oracleHome),
        logger.getLogger()
      );
    }
    else {
      // Without a connection the unique name cannot be queried, so it has to come from the
      // options.
      if (conn == null) {
        // User didn't connect to anything, must have supplied a db_unique_name
        if (dbUniqueName == null) {
          String error = "Please either specify a db_unique_name or connect to the database you want to create the sysbackup for.";
          throw Result.invalidOptionException(error);
        }
      }
      else {
        // Get the db_unique_name if it was not provided
        if (dbUniqueName == null) {
          dbUniqueName = DatabaseUtils.getDbUniqueName(conn);
        }
      }
      
      // check if the database is already onboarded
      Optional<FullDatabaseConfig> dbConfigOptional = FullDatabaseConfig.getDatabaseConfig(dbUniqueName);
      
      // An onboarded database record already carries SID and home, so on this path any SID or home
      // option is not used.
      if (dbConfigOptional.isPresent()) {
        sysbackupUser = createSysbackupUser(dbConfigOptional.get(), logger.getLogger());
      }
      else {
        // Database is not onboarded, get the oracle_sid
        if (oracleSid == null) {
          // Environment fallback is reached only when no SID option was given.
          oracleSid = System.getenv("ORACLE_SID");
          
          if (oracleSid == null) {
            String error = String.format("Failed to find ORACLE_SID. Please specify it by using the -%s option", RCVOptions.Options.ORACLE_SID);
            throw Result.missingOptionException(error);
          }
        }
        
        // find oracle_home
        Optional<String> oracleHomeOptional = Oratab.getOracleHome(oracleSid);
        
        // The home is looked up in oratab by SID. When there is no entry, the home reported by
        // RCVCommandBase is used instead, and the user must supply it if that is also null.
        if (oracleHomeOptional.isPresent()) {
          sysbackupUser = createSysbackupUser(
            new SimpleDatabaseConfig(dbUniqueName, oracleSid, oracleHomeOptional.get()),
            logger.getLogger()
          );
        }
        else {
          String oracleHome = RCVCommandBase.getOracleHome();
          
          if (oracleHome == null) {
            String error = String.format("Failed to find ORACLE_HOME. Please provide it using the -%s option.", RCVOptions.Options.ORACLE_HOME);
            throw Result.missingOptionException(error);
          }
          
          sysbackupUser = createSysbackupUser(
            new SimpleDatabaseConfig(dbUniqueName, oracleSid, RCVCommandBase.getOracleHome()),
            logger.getLogger()
          );
        }
      }
    }
    
    // tell the user how to log in with the sysbackup named connection
    String msg = String.format("You can login to the database as the sysbackup user by running \"sql -name %s\".",
      FleetAgentContext.get(dbUniqueName.toLowerCase()).getConnectionName());
    logger.info(msg);
    
    return sysbackupUser;
  }
  
  /**
   * Runs a script to create a sysbackup user on the Oracle database based on the database config
   * @param databaseConfig the database config
   * @param logger the logger
   * @return a DatabaseUser of sysbackup
   */
  public static DatabaseUser createSysbackupUser(DatabaseConfig databaseConfig, Logger logger) {
    // If the logger is null, use the default logger
    if (logger == null) {
      logger = RCVCommandBase.getLogger().getLogger();
    }
    
    // Lower-cased once here and used for the connection name, the script's first input line and
    // error messages.
    String dbUniqueName = databaseConfig.getDbUniqueName().toLowerCase();
    
    // The script directory sits under the agent base directory, joined with the platform file
    // separator.
    String scriptsDirectory =
      String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "scripts");
    
    // generate script to create sysbackup user
    String script = ScriptFactory.generateCreateSysbackupScript(scriptsDirectory);
    
    String connectionName = FleetAgentContext.getConnectionName(dbUniqueName);
    
    // Reuse path: an existing named connection supplies the stored user name and wallet password
    // instead of creating a new user.
    if (NamedConnectionsManager.connectionExists(connectionName)) {
      Optional<ConnectionDefinition> definitionOptional =
        NamedConnectionsManager.getConnectionDefinition(connectionName);
      if (definitionOptional.isPresent()) {
        logger.log(Level.FINE, "Named connection for sysbackup user already exists");
        ConnectionDefinition definition = definitionOptional.get();
        List<ConnectionDefinition> allMatchingDefintions =
          NamedConnectionsManager.getConnectionDefinitions(connectionName);
        ConfigurationProperties properties = definition.getDbtoolsProperties();
        String username = properties.getProperty("userName");
        String connectString = properties.getProperty("connectionString");
        String preferredConnectString = getJdbcConnectString(databaseConfig);
        // The connect string is rewritten only when it differs from the one computed now from the
        // current service name.
        boolean shouldUpdateConnectString = !preferredConnectString.equals(connectString);

        try (TextSecret textSecret = definition.getWallet().getPassword()) {
          // With a single matching definition the user is kept as is: the connect string may be
          // updated, the wallet is synced, and the method returns without running sqlplus.
          if (allMatchingDefintions.size() <= 1) {
            DatabaseUser existingSysbackupUser = new DatabaseUser(username, textSecret);
            if (shouldUpdateConnectString) {
              NamedConnectionsManager.saveConnection(connectionName, preferredConnectString,
                  username, textSecret, "sysbackup");
              logger.log(Level.FINE, "Updated existing named connection connect string for sysbackup user.");
            } else {
              logger.log(Level.FINE, "Skipped updating named connection connect string; already matches preferred value.");
            }
            storeSysbackupPasswordInWallet(databaseConfig, existingSysbackupUser, logger);
            return existingSysbackupUser;
          } else {
            // there are duplicates, remove all and re-create
            for (int i = 0; i < allMatchingDefintions.size(); i++) {
              NamedConnectionsManager.deleteConnection(connectionName);
            }
            NamedConnectionsManager.saveConnection(connectionName, preferredConnectString,
                username, textSecret, "sysbackup");
          }
        }
      }
    }

    // ORACLE_HOME and ORACLE_SID are set in the child environment so that OS-authenticated "/ as
    // sysdba" reaches the intended instance.
    SystemCommand sqlplusCommand = new SystemCommand()
      .logger(logger)
      .setEnvironmentVariable("ORACLE_HOME", databaseConfig.getOracleHome())
      .setEnvironmentVariable("ORACLE_SID", databaseConfig.getOracleSid());
    
    String sqlplus = String.join(File.separator, databaseConfig.getOracleHome(), "bin", "sqlplus");
    
    // generate a random password for the sysbackup user
    try (TextSecret sysbackupPassword = Secrets.instance().of(Utils.generateRandomPassword(15), true)) {
      // run sqlplus with the generated script
      SystemCommand.ExecutionResult execResult = sqlplusCommand.run(
        List.of(sqlplus, "-L", "/", "as", "sysdba", "@" + script),
        // input
        (input) -> {
          // Input order is fixed by writeCreateSysbackupInput: unique name, user name, then
          // password.
          writeCreateSysbackupInput(input, dbUniqueName, sysbackupPassword);
        }
      );
      
      // A non-zero exit fails immediately without inspecting the output.
      if (execResult.getReturnCode() != 0) {
        // if the sqlplus return code is non zero, throw an error
        throw Result.createSysbackupUserError(dbUniqueName);
      }
      
      // parse sqlplus output to find usual errors to throw a better specific error
      String[] lines = execResult.getOutput().split("\n");
      
      // A zero exit does not rule out SQL errors, so every output line containing ORA- or ERROR is
      // collected.
      List<String> errors = Arrays.stream(lines)
        .filter(s -> s.contains("ORA-") || s.contains("ERROR"))
        .collect(Collectors.toList());
      
      if (!errors.isEmpty()) {
        // Among the collected lines, ORA-20001 is reported as an invalid db_unique_name. Any other
        // error gives the generic creation error.
        List<String> invalidDbUniqueName = errors
          .stream()
          .filter(s -> s.contains("ORA-20001"))
          .collect(Collectors.toList());
        
        if (!invalidDbUniqueName.isEmpty()) {
          String error = String.format("An invalid db_unique_name of %s was specified.", dbUniqueName);
          throw Result.invalidOptionException(error);
        }
        
        throw Result.createSysbackupUserError(dbUniqueName);
      }
      
      // The name is decided after creation. For example, on a multitenant database rcv_sysbackup
      // becomes c##rcv_sysbackup, even though the script received the unprefixed name.
      String sysbackupUserName = getUserName(databaseConfig);
      DatabaseUser sysbackupUser = new DatabaseUser(sysbackupUserName, sysbackupPassword);
      
      NamedConnectionsManager.saveConnection(
        connectionName,
        getJdbcConnectString(databaseConfig),
        // include the c## for multitenant here
        sysbackupUserName,
        sysbackupPassword,
        "sysbackup"
      );
      
      storeSysbackupPasswordInWallet(databaseConfig, sysbackupUser, logger);
      
      return sysbackupUser;
    }
  }
  
  /**
   * Writes three lines to sqlplus standard input. The password goes through writeSecretLine rather
   * than writeLine.
   */
  static void writeCreateSysbackupInput(SystemCommand.CommandInput input,
      String dbUniqueName,
      TextSecret sysbackupPassword) throws Exception {
    input.writeLine(dbUniqueName);
    input.writeLine(SYSBACKUP_USER);
    input.writeSecretLine(sysbackupPassword);
  }

  /**
   * Three conditions only log a warning and return: a blank unique name, no configured wallet
   * location, or no EZ connect alias. Failures to create the wallet directory or store the secret
   * throw instead.
   */
  private static void storeSysbackupPasswordInWallet(DatabaseConfig databaseConfig,
                                                     DatabaseUser sysbackupUser,
                                                     Logger logger) {
    Logger effectiveLogger = logger != null ? logger : RCVCommandBase.getLogger().getLogger();
    String dbUniqueName = databaseConfig.getDbUniqueName();
    if (dbUniqueName == null || dbUniqueName.isBlank()) {
      effectiveLogger.log(Level.WARNING, "Unable to store sysbackup credentials: db_unique_name not provided.");
      return;
    }
    // The context is looked up by the lower-cased name, matching how createSysbackupUser and run()
    // normalise it.
    String normalizedDbUniqueName = dbUniqueName.toLowerCase();
    FleetAgentContext context = FleetAgentContext.get(normalizedDbUniqueName);
    String walletLocation = context.getWalletLocation();
    if (walletLocation == null || walletLocation.isBlank()) {
      effectiveLogger.log(Level.WARNING,
          "Unable to store sysbackup credentials: wallet location not configured for {0}.",
          normalizedDbUniqueName);
      return;
    }
    Path walletPath = Paths.get(walletLocation);
    try {
      // Creates the wallet directory, including missing parents, before the store is written.
      if (!Files.exists(walletPath)) {
        Files.createDirectories(walletPath);
      }
    } catch (IOException e) {
      throw Result.walletCreateWalletException(walletLocation, e);
    }
    // The alias is the bare descriptor string built from the same service-name lookup as
    // getJdbcConnectString, but without any jdbc prefix.
    String walletAlias = getEzConnectString(databaseConfig);
    if (walletAlias == null || walletAlias.isBlank()) {
      effectiveLogger.log(Level.WARNING,
          "Unable to determine EZ connect alias for {0}; skipping wallet storage.",
          normalizedDbUniqueName);
      return;
    }
    try {
      sysbackupUser.storePassword(walletLocation, walletAlias);
    } catch (OracleSecretStoreException e) {
      throw Result.walletAddCredentialException(walletLocation, e);
    } catch (IOException e) {
      throw Result.walletCreateWalletException(walletLocation, e);
    }
    effectiveLogger.log(Level.FINE, "Stored sysbackup credentials in wallet {0} using alias {1}.",
        new Object[]{walletLocation, walletAlias});
  }
  
  // multitenant databases need the common user prefix c##
  private static String getUserName(DatabaseConfig databaseConfig) {
    boolean isMultitenant = DatabaseUtils.isMultitenant(
        databaseConfig.getOracleHome(),
        databaseConfig.getOracleSid()
    );
    
    // Multitenancy is determined from the Oracle home and SID, not from a live connection.
    if (isMultitenant) {
      return "c##" + SYSBACKUP_USER;
    }
    
    return SYSBACKUP_USER;
  }
  
  public static String getJdbcConnectString(DatabaseConfig databaseConfig) {
    Optional<String> preferredServiceName = getPreferredServiceName(databaseConfig);
    ConnectString connectString = ConnectStringUtils.buildConnectString(
        databaseConfig.getDbUniqueName(),
        databaseConfig.getOracleHome(),
        databaseConfig.getOracleSid(),
        preferredServiceName
    );
    String connectDescriptor = connectString.toDescriptorString();
    String prefix = preferredServiceName.isPresent() && !connectDescriptor.startsWith("tcps://")
        ? "jdbc:oracle:thin:@//"
        : "jdbc:oracle:thin:@";
    return prefix + connectDescriptor;
  }

  private static String getEzConnectString(DatabaseConfig databaseConfig) {
    Optional<String> preferredServiceName = getPreferredServiceName(databaseConfig);
    return ConnectStringUtils.buildConnectString(
        databaseConfig.getDbUniqueName(),
        databaseConfig.getOracleHome(),
        databaseConfig.getOracleSid(),
        preferredServiceName
    ).toDescriptorString();
  }

  /**
   * Trims the reported service names, turns an all-blank value into an empty Optional, and keeps
   * only the first name via extractFirstServiceName.
   */
  private static Optional<String> getPreferredServiceName(DatabaseConfig databaseConfig) {
    return DatabaseUtils.getServiceName(
        databaseConfig.getOracleHome(),
        databaseConfig.getOracleSid()
    ).map(String::trim)
        .filter(serviceNames -> !serviceNames.isEmpty())
        .map(ConnectStringUtils::extractFirstServiceName);
  }
  
}
