/*
 * Runs the schema command. It gathers install parameters, fills in database connection values and
 * passes everything to SchemaSetup to install or upgrade the schema. execute resolves the install
 * type, parameter file and restart mode from the parsed option values and builds the map through
 * InstallParams. installOrUpgrade then collects connection settings, calls
 * SchemaSetup.schemaParams, may add the public user password, and finally calls
 * SchemaSetup.install. Values come from the map or from Console prompts; in simple mode prompts
 * appear only for missing values, and without a console a missing value is an error. The static
 * isSimpleInstall flag set in execute steers every settingValue and sidOrServiceName call, so it
 * must be set before they run.
 */
package oracle.dbtools.rt.config.setup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(
    name = "schema",
    description = @TranslatableText(type = SetupMessages.class, id = "SCHEMA_DESCR"),
    options = {
      @Option(
          name = "parameterFile",
          description = @TranslatableText(type = SetupMessages.class, id = "PARAMETERFILE")),
      @Option(
          name = "logDir",
          description = @TranslatableText(type = SetupMessages.class, id = "INSTALL_LOGDIR")),
      @Option(
          name = "silent",
          hasArgument = false,
          description = @TranslatableText(type = SetupMessages.class, id = "SILENT_OPTION")),
      @Option(
          name = "restart",
          hasArgument = false,
          description = @TranslatableText(type = SetupMessages.class, id = "RESTART_ONLY_OPTION")),
      @Option(
          name = "restartFile",
          description = @TranslatableText(type = SetupMessages.class, id = "RESTART_FILE"))
    })
public class Schema implements CommandProvider {
  private final Factory factory;
  private final File war;

  @Inject
  Schema(final @Named("war") File war, final Factory factory) {
    this.war = war;
    this.factory = factory;
  }

  @Override
  public void execute(final Map<String, Object> values) throws Exception {

    boolean restart = false;
    if (values.get("restart") != null) {
      restart = ((Boolean) values.get("restart")).booleanValue();
    }

    // An explicit installtype wins; otherwise silent selects simple and its absence selects
    // advanced.
    String installType = (String) values.get("installtype");
    if (NullOrEmpty.nullOrEmpty(installType)) {
      if (values.get("silent") != null && (Boolean) values.get("silent")) {
        installType = "simple";
      } else {
        installType = "advanced";
      }
    }
    
    // The paramfile entry takes precedence over the parameterFile option.
    String paramFile = (String) values.get("paramfile");
    if (NullOrEmpty.nullOrEmpty(paramFile)) {
      paramFile = (String) values.get("parameterFile");
    }
    Map<String, String> installParams = InstallParams.getInstallParameters(
            war, installType, paramFile, (String) values.get("logDir"));
    if (installParams == null) {
      throw new Exception(SetupMessages.getString("ERR_INSTALL_PARAMS"));
    }
    // Must be assigned before installOrUpgrade, because the prompting helpers read this static
    // flag rather than the map.
    isSimpleInstall = InstallParams.simpleInstall(installParams);

    Console console = Console.console();
    // Restart mode needs restartFile and copies the container lists from it before setting
    // restart.only. A normal run sets schema.only instead.
    if (restart) {
      String restartFile = (String) values.get("restartFile");
      if (NullOrEmpty.nullOrEmpty(restartFile)) {
        throw new Exception(SetupMessages.getString("ERR_MISSING_RESTART_FILE"));
      }
      installParams.put("restart.file", restartFile);
      validateRestartPropties(installParams);
      installParams.put("restart.only", "true");
    } else {
      installParams.put("schema.only", "true");
    }
     
    installOrUpgrade(console, (Class) values.get("installer"), installParams);
  }

  // Boolean.valueOf gives false for a missing bequeath.connect, so host, port and service name or
  // SID are then collected. When bequeath.connect is true they are skipped, and in simple mode
  // rest.services.ords.add defaults to true unless already present.
  private void installOrUpgrade(
      Console console, final Class<?> provider, final Map<String,String> installParams)
      throws Exception{
    /* if bequeath connection, database url(server, port, database name) is not needded */
    if (!(Boolean.valueOf(installParams.get("bequeath.connect")))) {
      settingValue(console, installParams, "db.hostname", SERVER);
      settingValue(console, installParams, "db.port", PORT);
      sidOrServiceName(console, installParams);
    } else if (isSimpleInstall && !installParams.containsKey("rest.services.ords.add")) {
      installParams.put("rest.services.ords.add", "true");
    }

    SchemaSetup.schemaParams(console, war, installParams);

    // The password is stored under user.public.password, not db.password, because settingValue
    // maps the ORDS_PUBLIC_USER name to that key.
    if (requiresPublicUser(installParams)) {
      installParams.put("user.name.public", ORDS_PUBLIC_USER);      
      settingValue(console, installParams, "db.password", PASSWORD, true, ORDS_PUBLIC_USER);
    }
    SchemaSetup.install(installParams, provider, factory);
  }

  /* Check if the user name is needded for the install type */
  private boolean requiresPublicUser(Map<String, String> installParams) {
    String installerType =
        installParams.get("installer");
    if (!NullOrEmpty.nullOrEmpty(installerType)) {
      if (installerType.equals("install")
              || installerType.equals("cdb.install")) {
        return true;
      } else if (installerType.equals("cdb.upgrade")) {
        String containerInfo = installParams.get("containers.info");
        if (!NullOrEmpty.nullOrEmpty(containerInfo) && containerInfo.contains("install")) {
          return true;
        }
      }
    }
    return false;
  }

  // Fails with separate messages when container.process.list is absent or empty.
  // container.completed.list is copied whenever present, even if empty.
  private void validateRestartPropties(final Map<String, String> installParams)
      throws IOException {
    Properties prop = getProperties(installParams.get("restart.file"));
    if (prop.containsKey("container.process.list")) {
      if (!NullOrEmpty.nullOrEmpty(prop.getProperty("container.process.list"))) {
        installParams.put(
            "container.process.list",
            prop.getProperty("container.process.list"));
        if (prop.containsKey("container.completed.list")) {
          installParams.put(
              "container.completed.list",
              prop.getProperty("container.completed.list"));
        }
      } else {
        throw new IOException(
            SetupMessages.format(
                "ERR_RESTART_MISSING_VALUE",
                "container.process.list"));
      }
    } else {
      throw new IOException(
          SetupMessages.format(
              "ERR_RESTART_MISSING_PROPERTY",
              "container.process.list"));
    }
  }

  // In simple mode a preset service name is used before a preset SID, and the other key stays in
  // the map. Otherwise, advanced mode included, the user chooses: "1" keeps the service name and
  // removes db.sid, and any other answer keeps the SID and removes db.servicename. Without a
  // console this branch always throws.
  private void sidOrServiceName(
      final Console console, final Map<String, String> installParams) throws Exception {
    if (!NullOrEmpty.nullOrEmpty(installParams.get("db.servicename"))
        && isSimpleInstall) {
      settingValue(console, installParams, "db.servicename", SERVICE_NAME);
    } else if (!NullOrEmpty.nullOrEmpty(installParams.get("db.sid"))
        && isSimpleInstall) {
      settingValue(console, installParams, "db.sid", SID);
    } else {
      if (console == null) {
        if (isSimpleInstall) {
          String keys = "db.servicename or db.sid";
          throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", keys));
        } else {
          throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
        }
      } else {
        String choice = SERVICE_OR_SID.prompt(console);
        if ("1".equals(choice)) {
          settingValue(console, installParams, "db.servicename", SERVICE_NAME);
          installParams.remove("db.sid");
        } else {
          settingValue(console, installParams, "db.sid", SID);
          installParams.remove("db.servicename");
        }
      }
    }
  }

  // A missing file throws instead of yielding empty properties.
  private Properties getProperties(final String filename) throws IOException {
    Properties properties = new SortedProperties();
    File file = oracle.dbtools.common.util.Files.file(filename);
    if (file.exists()) {
      InputStream in = null;
      try {
        in = oracle.dbtools.common.util.Files.inputStream(file);
        properties.load(in);
      } finally {
        Closeables.close(in);
      }
      return properties;
    } else {
      throw new IOException(SetupMessages.getString("ERR_RESTART_FILE_NOT_EXIST"));
    }
  }

  private static String settingValue(
      final Console console,
      final Map<String, String> installParams,
      final String key,
      final Setting setting)
      throws Exception {
    return settingValue(console, installParams, key, setting, false, null);
  }

  // For passwords the map key follows the user, not the key argument, so user must be non-null
  // then. Three known user names have their own keys and any other user uses db.password. A stored
  // password without a leading @ is replaced by @ plus Passwords.goingOut of it, so a value
  // already carrying @ is not passed through goingOut again.
  private static String settingValue(
      final Console console,
      final Map<String, String> installParams,
      final String key,
      final Setting setting,
      boolean isPassword,
      String user)
      throws Exception {
    String val = null;
    String pwKey = null;
    if(isPassword) {
        if (user.equalsIgnoreCase(ORDS_PUBLIC_USER)) {
            pwKey = "user.public.password";
        } else if (user.equalsIgnoreCase("APEX_LISTENER")) {
            pwKey = "user.apex.listener.password";
        } else if (user.equalsIgnoreCase("APEX_REST_PUBLIC_USER")) {
            pwKey = "user.apex.restpublic.password";
        } else {
            pwKey = "db.password";
        }

        val = installParams.get(pwKey);
        if (!NullOrEmpty.nullOrEmpty(val) && !val.startsWith("@")) {
            val = "@" + Passwords.goingOut(val);
            installParams.put(pwKey, val);
        }
    }else {
      val = installParams.get(key);
    }
    // Advanced mode always prompts and offers a stored non-password value as the default. Simple
    // mode prompts only when the value is missing. A prompted password is stored as the prompt
    // returns it, without the @ prefix. Without a console, advanced mode always fails and simple
    // mode fails only for a missing value, naming its key.
    if (console != null) {
      if (!isSimpleInstall || NullOrEmpty.nullOrEmpty(val)) {
        if (isPassword) {
          val = setting.prompt(console, user);
          installParams.put(pwKey, val);
        } else {
          if (!NullOrEmpty.nullOrEmpty(val)) {
            setting.setDefaultValue(val);
          }
          val = setting.prompt(console, (String) null);
          installParams.put(key, val);          
        }
      }
    } else {
      if (!isSimpleInstall) {
        throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
      } else if (NullOrEmpty.nullOrEmpty(val)) {
        throw new Exception(
            SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", isPassword ? pwKey : key));
      }
    }
    return val;
  }

  // These Setting objects are shared statics, and settingValue calls setDefaultValue on them, so a
  // value offered as a default stays as the default for later prompts in the same process.
  private static Setting PASSWORD = Setting.setting("DB_PWD", "db.password", null, true);
  private static Setting PORT = Setting.setting("DB_SERVER_PORT", "db.port", "1521");
  private static Setting SERVER = Setting.setting("DB_SERVER_NAME", "db.hostname", "localhost");
  private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME", "db.servicename", null);
  private static final Setting SERVICE_OR_SID = Setting.setting("DB_CHOOSE_SID_OR_SERVICE", null, "1", false, "1", "2");
  private static Setting SID = Setting.setting("DB_SERVICE_ID", "db.sid", "xe");

  // Shared by all Schema instances and the static helpers; each execute call overwrites it.
  private static boolean isSimpleInstall;
  // Used both as the public user name put in the map and as the user that selects the
  // user.public.password key.
  static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";
}
