/*
 * Runs the "validate" command, which first gathers install parameters from a parameter file or
 * from prompts. It then fills in the database connection settings, either from an existing
 * "<database>_pu" configuration or by prompting for them. If SchemaSetup.getValidateParams accepts
 * the result and the "installer" parameter is "validate" or "cdb.validate", it creates the
 * CommandProvider class passed under "installer" and runs it with the parameters. execute sets the
 * static isSilentMode flag, which databaseInfo and settingValue read later, so execute must run
 * before either of them.
 */
package oracle.dbtools.rt.config.setup;

import java.io.Console;
import java.io.File;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * validate
 * Validates the database connection settings and runs the configured validator.
 */
@Provides
@Command(name = "validate", description = @TranslatableText(type = SetupMessages.class, id = "VALIDATE_DESCR"),
 options = {
          @Option(name = "database", description = @TranslatableText(type = SetupMessages.class, id = "VALIDATE_DB_OPTION")),
          @Option(name = "parameterFile", description = @TranslatableText(type = SetupMessages.class, id = "PARAMETERFILE")),
          @Option(name = "logDir", description = @TranslatableText(type = SetupMessages.class, id = "INSTALL_LOGDIR")),
          @Option(name = "silent", hasArgument = false, description = @TranslatableText(type = SetupMessages.class, id = "SILENT_OPTION"))})

public class Validate implements CommandProvider {

  // Searched for the "<database>_pu" entry when the database option is given.
  private final MutableConfigurations confs;  
  
  private final Factory factory;  
  
  @Inject
  Validate(MutableConfigurations confs, @Named("war") File war, Factory factory) {
    this.confs = confs;  
    // Passed on to InstallParams.getInstallParameters when the parameters are loaded.
    this.war = war;
    this.factory = factory;
  }

  @Override
  public void execute(Map<String, Object> values) throws Exception {
    String dbName = (String) values.get("database");
    String paramFile = (String) values.get("parameterFile");
    // "simple" goes with silent mode and "advanced" with interactive mode; the flag set here also
    // decides when settingValue prompts or throws.
    String promptMode = null;
    if (values.containsKey("silent")) {
      isSilentMode = true;
      promptMode = "simple";
    } else {
      isSilentMode = false;
      promptMode = "advanced";
    }   
    Map<String, String> installParams = InstallParams.getInstallParameters(war, promptMode, paramFile, (String) values.get("logDir"));
    if (installParams == null) {
      throw new Exception(SetupMessages.getString("ERR_INSTALL_PARAMS")); 
    }
    Console console = System.console();
    Configurations existing = confs;
    if (dbName != null) {
      // For example, database "DB" looks up configuration "db_pu".
      String confName = dbName.toLowerCase() + "_pu";
      if (existing.get(confName) == null) {
        throw new Exception(SetupMessages.format("ERR_INVALID_DBCONFIG", dbName, confName));
      }
      // Takes host, port, service name and SID from that configuration without prompting.
      setParamValues(existing, installParams, confName);
    } else {
      // Without a database option the connection settings come from the parameters or from
      // prompts.
      databaseInfo(console, installParams);
    }
    String dbUrl = SchemaSetup.getDbUrl(installParams);
    // The validator runs only when the parameters are accepted and installParams names one of the
    // two validate installers.
    if (SchemaSetup.getValidateParams(console, installParams, dbUrl) &&
        !NullOrEmpty.nullOrEmpty(installParams.get("installer")) &&
        (installParams.get("installer").equals("cdb.validate") ||
         installParams.get("installer").equals("validate"))) {
      @SuppressWarnings("unchecked")
      Class<CommandProvider> type = ((Class<CommandProvider>)values.get("installer"));
      if (type != null) {
        CommandProvider installProvider = factory.newInstance(type);
        Map<String, Object> requiredValues = Maps.<String,Object>builder().add("install.params", installParams).build();
        try {
          installProvider.execute(requiredValues);
        } catch (Exception e) {
          LOG.warning(e.getMessage());
        }
      }
    }
  }
  
  // Host and port are settled first. An existing db.servicename key wins over db.sid, and if
  // neither key exists a console prompt chooses between them. Every exception is caught and
  // logged, so execute goes on to build the URL even when values are missing.
  private void databaseInfo( Console console, Map<String, String> installParams)throws Exception  {
    try {
      settingValue(console, installParams,  "db.hostname", SERVER);
      settingValue(console, installParams,  "db.port", PORT);        
      if (installParams.containsKey("db.servicename")){
        settingValue(console, installParams,  "db.servicename", SERVICE_NAME);   
      } else if (installParams.containsKey("db.sid")) {
        settingValue(console, installParams, "db.sid", SID);
      } else if ( console != null ) {
        // prompt for choice between sid or service
        String choice = SERVICE_OR_SID.prompt(console);
        if ("1".equals(choice)) {
          settingValue(console, installParams, "db.servicename", SERVICE_NAME);
        } else {
          settingValue(console, installParams, "db.sid", SID);
        }
      } else if(isSilentMode) {
        String keys = "db.servicename or db.sid";
        LOG.warning(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", keys));
        
      } else {
        LOG.warning(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
      }
      
    } catch(Exception e) {
      LOG.warning(e.getMessage());
    }
  }
  
  // With a console in advanced mode it always prompts, offering the current value as the default.
  // With a console in silent mode it prompts only when the value is empty. Without a console,
  // advanced mode throws, and silent mode throws only on an empty value. Prompted answers are
  // written back into installParams.
  private String settingValue(Console console, Map<String, String> installParams, String key, Setting setting)throws Exception {
    String val = installParams.get(key);
    if (console != null) {
      if (!isSilentMode || NullOrEmpty.nullOrEmpty(val)) {
        if (!NullOrEmpty.nullOrEmpty(val)) {
          setting.setDefaultValue(val);
        }
        val = setting.prompt(console);
        installParams.put(key, val);
      } 

    } else if (!isSilentMode) {
      throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
    } else if (NullOrEmpty.nullOrEmpty(val)) {
      throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", key));
    }
    return val;
  }
  
  // Each of the four keys takes the pool's value when it is non-empty and otherwise the value from
  // "defaults". All four keys are put whenever the configuration exists, and nothing changes when
  // it does not.
  public static void setParamValues(Configurations existing, Map<String, String> installParams, String confName) {
    String value;
    Configuration def =  existing.get("defaults");
    Configuration conf = existing.get(confName);
    if (conf != null) {
      value = !NullOrEmpty.nullOrEmpty(conf.get("db.hostname"))? conf.get("db.hostname"):def.get("db.hostname");
      installParams.put("db.hostname", value);
      value = !NullOrEmpty.nullOrEmpty(conf.get("db.port"))? conf.get("db.port"): def.get("db.port");
      installParams.put("db.port", value);
      value = !NullOrEmpty.nullOrEmpty(conf.get("db.servicename"))? conf.get("db.servicename"): def.get("db.servicename");
      installParams.put("db.servicename", value); 
      value = !NullOrEmpty.nullOrEmpty(conf.get("db.sid"))? conf.get("db.sid"): def.get("db.sid");
      installParams.put("db.sid", value);
    }
  }
  
  // The third argument is the prompt default: 1521 for the port, localhost for the host and xe for
  // the SID. The service name has none.
  private static Setting PORT= Setting.setting("DB_SERVER_PORT","db.port", "1521");
  private static Setting SERVER= Setting.setting("DB_SERVER_NAME","db.hostname", "localhost");
  private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME","db.servicename",null);
  // Default "1" and choices "1" and "2"; databaseInfo treats "1" as service name and any other
  // answer as SID.
  private static final Setting SERVICE_OR_SID = Setting.setting("DB_CHOOSE_SID_OR_SERVICE", null, "1", false, "1","2");
  private static Setting SID= Setting.setting("DB_SERVICE_ID","db.sid","xe");
  private static final Log LOG = Log.get(Validate.class);
  // Static, so it is shared by every instance; it is reassigned at the start of each execute.
  private static boolean isSilentMode = false;
  
  private final File war;

}
