/*
 * Collects database connection and connection-pool settings from the command options, an
 * install-parameters map and console prompts, writes them into the mutable configuration store,
 * and can install the database schema. execute checks that the exclusive options are not combined
 * and loads the install parameters. It then either takes the schema-only or restart-only path, or
 * chains databaseConf, restfulServicesConf, plsqlGatewayConfig and apexRestfulServicesConf, each
 * extending the Configurations returned by the step before. The static isSimpleInstall flag is
 * shared state that must be set before these steps run, because settingValue and the prompt
 * decisions read it.
 */
package oracle.dbtools.rt.config.setup;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(name = "setup", description = @TranslatableText(type = SetupMessages.class, id = "DESCRIPTION"), 
options = { 
		@Option(name = "database", description = @TranslatableText(type = SetupMessages.class, id = "DB_OPTION")),
		@Option(name = "parameterFile", description = @TranslatableText(type = SetupMessages.class, id = "PARAMETERFILE")),
		@Option(name = "logDir", description = @TranslatableText(type = SetupMessages.class, id = "INSTALL_LOGDIR")),
		@Option(name = "silent", hasArgument=false, description = @TranslatableText(type = SetupMessages.class, id = "SILENT_OPTION")),
		@Option(name = "configOnly", hasArgument=false, description = @TranslatableText(type = SetupMessages.class, id = "CONFIG_ONLY_OPTION")), 
		@Option(name = "schemaOnly", hasArgument=false, description = @TranslatableText(type = SetupMessages.class, id = "SCHEMA_ONLY_OPTION")),
		@Option(name = "restart", hasArgument=false, description = @TranslatableText(type = SetupMessages.class, id = "RESTART_ONLY_OPTION")),
		@Option(name = "restartFile", description = @TranslatableText(type = SetupMessages.class, id = "RESTART_FILE")),
		@Option(name = "preserveParamFile", hasArgument=false, description = @TranslatableText(type = SetupMessages.class, id = "PRESERVEPARAMFILE_OPTION")),
		})
public class Setup implements CommandProvider {
		
	// Store read as the starting configurations and written only once, at the end of execute,
	// after every prompt has succeeded; an exception earlier leaves it untouched.
	private final MutableConfigurations confs;
	private final Factory factory;
	// Passed through to InstallParams and SchemaSetup.
	private final File war;
	// Compared, case-insensitively and trimmed, with the gateway user name to decide whether
	// request validation defaults are added.
	static final String APEX_PUBLIC_USER = "APEX_PUBLIC_USER";
	static final String MD_SUFFIX= "_md";
	// Appended to the configuration name to name the APEX listener pool, e.g. "apex" becomes
	// "apex_al".
	static final String AL_SUFFIX= "_al";
	// Fixed user for the "_pu" pool; settingValue also uses it to choose the
	// "user.public.password" key.
	static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";

	@Inject
	Setup(MutableConfigurations confs, @Named("war") File war, Factory factory) {
		this.confs = confs;
		this.war = war;
		this.factory = factory;
	}
	
	// cntOptions counts configOnly, schemaOnly and restart, and the latter two also count an
	// explicit database option. So --schemaOnly --database gives 2 and fails, while --configOnly
	// --database gives 1 and is allowed.
	@Override
	public void execute(Map<String, Object> values) throws Exception {
		// Get command options
		int cntOptions = 0;
		String confName = (String) values.get("database");
		if (confName == null) {
			// Lowercased, so "APEX" and "apex" address the same configuration.
			confName = "apex"; //$NON-NLS-1$
		}
		confName = confName.toLowerCase();
		
		boolean preserveParamFile = false;
		// When set, the updated install parameters are not written back at the end.
		if ( values.get("preserveParamFile") != null)
			preserveParamFile = (boolean) values.get("preserveParamFile");

		boolean configOnly = false;
		if (values.get("configOnly") != null) {
			configOnly = (boolean) values.get("configOnly");	
			if (configOnly)
				cntOptions++;
			}
		boolean schemaOnly = false;
		if (values.get("schemaOnly") != null) {
			schemaOnly = (boolean) values.get("schemaOnly");
			if (schemaOnly) {
				cntOptions++;	
				if (values.containsKey("database"))
					cntOptions++;
				}
			}
		boolean restart = false;
		if (values.get("restart") != null) {
			restart = (boolean) values.get("restart");
			if (restart) {
				cntOptions++;
				if (values.containsKey("database"))
					cntOptions++;
				}
			}
		
		if (cntOptions > 1) {
			// The error text lists each conflicting option that was given.
			StringBuilder optList = new StringBuilder();
			if (values.containsKey("database"))
				optList.append("--database ");
			if (configOnly)
				optList.append("--configOnly ");
			if (schemaOnly)
				optList.append("--schemaOnly ");
			if (restart)
				optList.append("--restart");
			throw new Exception(SetupMessages.format("ERR_MULTIPLE_OPTIONS", optList.toString()));
		}
		
		String installType = (String) values.get("installtype");
		// With no explicit install type, the silent flag selects "simple" and its absence selects
		// "advanced".
		if (NullOrEmpty.nullOrEmpty(installType)) {
			if ((values.get("silent")) != null && ((Boolean)values.get("silent")))
					installType = "simple";
			else
				installType = "advanced";
		}
		
		String paramFile = (String) values.get ("paramfile");
		// A "paramfile" value takes precedence over the "parameterFile" option.
		if (NullOrEmpty.nullOrEmpty(paramFile))
			paramFile = (String) values.get("parameterFile");
		Map <String, String> installParams = InstallParams.getInstallParameters(war, installType, paramFile, (String) values.get("logDir"));
		if (installParams == null)
			throw new Exception(SetupMessages.getString("ERR_INSTALL_PARAMS"));
		// Sets the static flag read by every later step, so it must come before any prompt or
		// settingValue call.
		isSimpleInstall = InstallParams.simpleInstall(installParams);
		
		// Null when there is no interactive terminal; later steps then accept only a simple
		// install with every needed value present, and otherwise throw.
		Console console = System.console();
		
	    // Schema-only work returns before any configuration is built or stored.
	    if (schemaOnly) {
	    	setupSchemaOnly (console, (Class<?>)values.get("installer"), installParams);
	    	return;
	    }
	    
	    if (restart) {
	    	// Restart needs a restart file; its path is stored under "restart.file" so
	    	// validateRestartPropties can read it.
	    	String restartFile = (String) values.get("restartFile");
	    	if (!NullOrEmpty.nullOrEmpty(restartFile)) {
		    	installParams.put("restart.file", restartFile);
		    	setupRestartOnly (console, (Class<?>)values.get("installer"), installParams);
		    	return;
	    	}
	    	else
	    		throw new Exception(SetupMessages.getString("ERR_MISSING_RESTART_FILE"));
	    }
	    
		Configurations existing = confs;
		// Each step takes the previous result and returns an extended set, so the order matters:
		// the pools copy properties from the base configuration built here.
		Configurations basicConfs = databaseConf(console, existing, confName, installParams);
		Configurations ordsConfigs = restfulServicesConf(console, basicConfs, confName, installParams, configOnly);
		
		//Schema parameters are only collected when the ORDS schema is being installed
		boolean isInstallSchema = Boolean.valueOf(installParams.get("rest.services.ords.add"));
		if (!configOnly && isInstallSchema)
			SchemaSetup.schemaParams(console, war, installParams);
			
		Configurations plsqlGatewayConf = plsqlGatewayConfig(console, ordsConfigs, confName, installParams);
		Configurations apexRestfulServicesConf = apexRestfulServicesConf(console, plsqlGatewayConf, confName, installParams);		
		// Read after plsqlGatewayConfig, which may have set this key from the user's answer.
		boolean hasPlsqlGateway = Boolean.valueOf(installParams.get("plsql.gateway.add"));
		
		// Without the gateway, the base entry named confName is dropped; the derived pools keep
		// its connection settings because configurationBuilder copied them in.
		Configurations fullConf = hasPlsqlGateway? apexRestfulServicesConf: removePlsqlGatewayConf(apexRestfulServicesConf, confName);
	
	    confs.update(fullConf);
	    if (!preserveParamFile)
	    	InstallParams.writeInstallProperties(installParams);

	    if (!configOnly && isInstallSchema)
			SchemaSetup.install(installParams, (Class<?>)values.get("installer"), factory);
	
	}
	
	private Configurations removePlsqlGatewayConf(Configurations existing, String confName) {
		ConfigurationsBuilder confs = ConfigurationsBuilder.builder(existing);
		confs.remove(confName);
		return confs.build();
	}

	// Builds the "defaults" and confName configurations, adding host, port, service name or SID,
	// and verifySSL when it is given.
	private Configurations databaseConf(Console console, Configurations existing, final String confName, Map<String, String> installParams) throws Exception {
		ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
		ConfigurationBuilder conf = ConfigurationBuilder.builder(defaults, existing, confName);
		
		settingValue(console, conf, installParams, "db.hostname", SERVER);
		settingValue(console, conf, installParams, "db.port", PORT);		
		sidOrServiceName(console, conf, installParams);
		
		if (!NullOrEmpty.nullOrEmpty(installParams.get("security.verifySSL")))
			conf.add("security.verifySSL", installParams.get("security.verifySSL"));
		
		ConfigurationsBuilder cb = ConfigurationsBuilder.builder(existing);
		cb.configuration("defaults", defaults.build());
		cb.configuration(confName, conf.build());
		Configurations basicConfs = cb.build();
		return basicConfs;
	}
	
	// In a simple install a given service name wins over a SID. Otherwise the user chooses: "1"
	// means service name and any other answer means SID, and the unused key is removed from
	// installParams. conf may be null on the schema-only and restart paths, in which case values
	// only go into installParams.
	private void sidOrServiceName(Console console, ConfigurationBuilder conf, Map<String, String> installParams) throws Exception {
		if (!NullOrEmpty.nullOrEmpty(installParams.get("db.servicename")) && isSimpleInstall) {
			settingValue(console, conf, installParams, "db.servicename", SERVICE_NAME);
		}
		else if (!NullOrEmpty.nullOrEmpty(installParams.get("db.sid")) && isSimpleInstall) {
			settingValue(console, conf, installParams, "db.sid", SID);
		}
		else {
			// No console: a simple install missing both values, or any advanced install, cannot
			// continue.
			if (console == null) {
				if (isSimpleInstall) {
					String keys = "db.servicename or db.sid";
					throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", keys));
				}
				else
					throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
			}
			String choice = SERVICE_OR_SID.prompt(console);
			if ("1".equals(choice)) { 
				settingValue(console, conf, installParams, "db.servicename", SERVICE_NAME);
				installParams.remove("db.sid");
			}
			else {
				settingValue(console, conf, installParams, "db.sid", SID);
				installParams.remove("db.servicename");
			}
		}
	}


	// In a simple install, a non-empty "plsql.gateway.add" other than "true" skips the gateway,
	// and "true" adds it without asking. Otherwise the user is asked, and with no console the
	// input is returned unchanged.
	private Configurations plsqlGatewayConfig(Console console, Configurations existing, String confName, Map<String, String> installParams) throws Exception {
		//Always prompt when in prompt mode
		boolean promptPlsqlGateway = true;

		if (isSimpleInstall) {
			String isAddGateway = installParams.get("plsql.gateway.add");
			if (!NullOrEmpty.nullOrEmpty(isAddGateway)) {
				if (!isAddGateway.equals("true"))
					return existing;
				else 
					promptPlsqlGateway = false;
			}
		}
		
		if (promptPlsqlGateway) {
			if (console == null)
				return existing;
			String choice = PROMPT_USE_PLSQL_GATEWAY.prompt(console);
			if (!"1".equals(choice)) {
				installParams.put("plsql.gateway.add", "false");
				return existing;
			}
			else
				installParams.put("plsql.gateway.add", "true");
		}
		
		// A null suffix rebuilds the confName entry itself, seeded with its existing properties.
		ConfigurationBuilder gatewayConf = configurationBuilder(existing, confName, null);
		String userName = settingValue(console, gatewayConf, installParams, "db.username", PROMPT_ENTER_GATEWAY_USER);
		// A user other than the three fixed names reads its password from "db.password".
		settingValue(console, gatewayConf, installParams, "db.password", PASSWORD, true, userName);
		
		// For the APEX public user, the request validation function and its type are added to
		// "defaults", so they apply to every pool.
		if (userName.toUpperCase().trim().equals(APEX_PUBLIC_USER)) {
			ConfigurationsBuilder cb = ConfigurationsBuilder.builder(existing);
			ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
			defaults.add("security.requestValidationFunction", WWV_FLOW_EPG_INCLUDE_MOD);
			defaults.add("security.validationFunctionType", TYPE_PLSQL);
			cb.configuration("defaults", defaults.build());
			cb.configuration(confName, gatewayConf.build());
			return cb.build();
		}
		return ConfigurationsBuilder.builder(existing).configuration(confName, gatewayConf.build());
	}
	
	// Same as the main overload with configOnly false, so the schema question can still be asked.
	static Configurations restfulServicesConf(Console console, final Configurations existing, final String confName, Map<String, String> installParams) throws Exception {
		return restfulServicesConf(console, existing, confName, installParams, false);
	}

    static Configurations restfulServicesConf(final Console console, final Configurations existing, final String confName, Map<String, String> installParams, boolean configOnly) throws Exception {
		// Recomputed here because this static method can be called without execute having set the
		// flag.
		isSimpleInstall = InstallParams.simpleInstall(installParams);
		// With configOnly the schema question is skipped and the "_pu" pool is always built.
		if (!configOnly) {
			//Always prompt when in prompt mode
			boolean promptInstallSchema = true;

			if (isSimpleInstall) {
				String isInstallSchema = installParams.get("rest.services.ords.add");
				if (!NullOrEmpty.nullOrEmpty(isInstallSchema)) {
					if (!isInstallSchema.equals("true"))
						return existing;
					else 
						promptInstallSchema = false;
				}
			}
			
			if (promptInstallSchema) {
				if (console == null)
					return existing;
				String choice = PROMPT_INSTALL_ORDS_SCHEMA.prompt(console);
				if (!"1".equals(choice)) {
					installParams.put("rest.services.ords.add", "false");
					return existing;
				}
				else
					installParams.put("rest.services.ords.add", "true");
			}
		}
		
		// Seeded from confName's properties under the suffixed name, e.g. "apex_pu" inherits
		// db.hostname from "apex" and gets its own user and password.
		final ConfigurationBuilder pu = configurationBuilder(existing, confName, PU_SUFFIX);
		pu.add("db.username", ORDS_PUBLIC_USER);
		// Records the public user name for the later schema install.
		installParams.put("user.name.public", ORDS_PUBLIC_USER);
		settingValue(console, pu, installParams, "db.password", PASSWORD, true, ORDS_PUBLIC_USER);
		String puConfName = confName + PU_SUFFIX;

		return ConfigurationsBuilder.builder(existing).configuration(puConfName, pu.build()); 
	}
	

	static Configurations apexRestfulServicesConf(Console console, Configurations existing, String confName, Map<String, String> installParams) throws Exception {
		// APEX REST pools depend on the gateway: without it the flag is forced to "false" and
		// nothing is added.
		boolean hasPlsqlGateway = Boolean.valueOf(installParams.get("plsql.gateway.add"));
		
		if (!hasPlsqlGateway){
			installParams.put("rest.services.apex.add", "false");
			return existing;
		}
		
		//Always prompt when in prompt mode
		boolean promptUseApex = true;
		
		if (isSimpleInstall) {
			String isAddAPEXRest = installParams.get("rest.services.apex.add");
			if (!NullOrEmpty.nullOrEmpty(isAddAPEXRest)) {
				if (!isAddAPEXRest.equals("true"))
					return existing;
				else 
					promptUseApex = false;
			}
		}
		
		if (promptUseApex) {
			if (console == null)
				return existing;
			String choice = PROMPT_USE_APEX_REST.prompt(console);
			if (!"1".equals(choice)) {
				installParams.put("rest.services.apex.add", "false");
				return existing;
			}
			else
				installParams.put("rest.services.apex.add", "true");
		}
		
		// Two pools, "_al" and "_rt", both seeded from confName's properties, each with its own
		// fixed user.
		ConfigurationBuilder al = configurationBuilder(existing, confName, AL_SUFFIX);
		ConfigurationBuilder rt = configurationBuilder(existing, confName, RT_SUFFIX);

		al.add("db.username", "APEX_LISTENER");
		installParams.put("user.name.apex.listener", "APEX_LISTENER");
		// The user name selects "user.apex.listener.password" here and
		// "user.apex.restpublic.password" below.
		settingValue(console, al, installParams, "db.password", PASSWORD, true, "APEX_LISTENER");

		rt.add("db.username", "APEX_REST_PUBLIC_USER");
		installParams.put("user.name.apex.restpublic", "APEX_REST_PUBLIC_USER");
		settingValue(console, rt, installParams, "db.password", PASSWORD, true, "APEX_REST_PUBLIC_USER");

		String alConfName = confName + AL_SUFFIX;
		String rtConfName = confName + RT_SUFFIX;

		return ConfigurationsBuilder.builder(existing).configuration(alConfName, al.build()).configuration(rtConfName, rt.build());

	}

	// Passes a null builder, so values only reach installParams and no configuration is changed.
	// With "bequeath.connect" true, host, port and service are skipped, and a simple install
	// defaults "rest.services.ords.add" to "true" when it is absent.
	private void setupSchemaOnly (Console console, Class<?> provider, Map<String, String> installParams) throws Exception {
		installParams.put("schema.only", "true");
		if (!Boolean.valueOf(installParams.get("bequeath.connect"))) {
			settingValue(console, null, installParams, "db.hostname", SERVER);
			settingValue(console, null, installParams, "db.port", PORT);		
			sidOrServiceName(console, null, installParams);
		}
		else
			if (isSimpleInstall) {
				if (!installParams.containsKey("rest.services.ords.add"))
					installParams.put("rest.services.ords.add", "true");
			}
		SchemaSetup.schemaParams(console, war, installParams);
		// The public user's password is collected only for installer types that create it.
		if (requiresPublicUser(installParams)) {
			installParams.put("user.name.public", ORDS_PUBLIC_USER);
			settingValue(console, null, installParams, "db.password", PASSWORD, true, ORDS_PUBLIC_USER);
		}
		SchemaSetup.install(installParams, provider, factory);
	}
	
	// Follows the schema-only flow, but first checks the restart file and marks the run with
	// "restart.only".
	private void setupRestartOnly (Console console, Class<?> provider, Map<String, String> installParams) throws Exception {
		validateRestartPropties(installParams);
		
		installParams.put("restart.only", "true");
		if (!Boolean.valueOf(installParams.get("bequeath.connect"))) {
			settingValue(console, null, installParams, "db.hostname", SERVER);
			settingValue(console, null, installParams, "db.port", PORT);		
			sidOrServiceName(console, null, installParams);
		}
		else
			if (isSimpleInstall) {
				if (!installParams.containsKey("rest.services.ords.add"))
					installParams.put("rest.services.ords.add", "true");
			}
		SchemaSetup.schemaParams(console, war, installParams);
		if (requiresPublicUser(installParams)) {
			installParams.put("user.name.public", ORDS_PUBLIC_USER);
			settingValue(console, null, installParams, "db.password", PASSWORD, true, ORDS_PUBLIC_USER);
		}
		SchemaSetup.install(installParams, provider, factory);
	}

	// True for "install" or "cdb.install", and for "cdb.upgrade" only when "containers.info"
	// contains the substring "install".
	private boolean requiresPublicUser(Map<String, String> installParams) {
		String installerType = installParams.get("installer");
		if (!NullOrEmpty.nullOrEmpty(installerType)) {
			if (installerType.equals("install") || installerType.equals("cdb.install")) {
				return true;
			}
			if (installerType.equals("cdb.upgrade")) {
				String containerInfo = installParams.get("containers.info");
				if (!NullOrEmpty.nullOrEmpty(containerInfo) && containerInfo.contains("install")) {
					return true;
				}
			}
		}
		return false;
	}
	
	// "container.process.list" must be present and non-empty, and is copied into installParams;
	// "container.completed.list" is optional and copied only when present.
	private void validateRestartPropties(Map<String, String> installParams) throws IOException {
		Properties prop = getProperties(installParams.get("restart.file"));
		if (prop.containsKey("container.process.list")) {
			if (NullOrEmpty.nullOrEmpty(prop.getProperty("container.process.list")))
				throw new IOException(SetupMessages.format("ERR_RESTART_MISSING_VALUE", "container.process.list"));
			else
				installParams.put("container.process.list", prop.getProperty("container.process.list"));
			if (prop.containsKey("container.completed.list"))
				installParams.put("container.completed.list", prop.getProperty("container.completed.list"));
		}
		else
			throw new IOException(SetupMessages.format("ERR_RESTART_MISSING_PROPERTY", "container.process.list"));
	}
	
	// A missing file throws; otherwise the stream is closed in finally, even if load fails.
	private Properties getProperties(String filename) throws IOException{

		Properties properties = new SortedProperties();
		File file = Files.file(filename);
		
		if ( file.exists() ) {
			InputStream in = null;
			try {
				in = Files.inputStream(file);
				properties.load(in);
			} finally {
				Closeables.close(in);
			}
			return properties;
		}
		else
			throw new IOException(SetupMessages.getString("ERR_RESTART_FILE_NOT_EXIST"));
	}
	
	// Non-password form; no user is needed because no password key is chosen.
	private static String settingValue(Console console, ConfigurationBuilder conf, Map<String, String> installParams, String key, Setting setting) throws Exception {
		return settingValue(console, conf, installParams, key, setting, false, null);
	}

	// The new entry is named poolName plus the suffix, but each property of the existing poolName
	// entry is copied into it. That is how derived pools inherit the base connection settings.
	private static ConfigurationBuilder configurationBuilder(Configurations existing, String poolName, String poolSuffix) {
		String fullyQualifiedName = poolSuffix == null ? poolName: poolName + poolSuffix;
		ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
		ConfigurationBuilder pool = ConfigurationBuilder.builder(defaults, existing, fullyQualifiedName);
		Configuration existingConf = existing.get(poolName);

		//use poolName to get existing property values
		if (existingConf != null) {
			for (String name : existingConf.propertyNames()) {
				String value = existingConf.get(name);
				pool.add(name, value);
			}
		}
		return pool;
	}


	// Resolves one value. Password keys depend on the user, and a stored password without a
	// leading "@" is encoded, prefixed with "@" and written back, so a second call does not encode
	// it again. With a console, a simple install with a value uses it without asking; otherwise
	// the user is prompted, any stored non-password value becomes the default, and the answer goes
	// back into installParams. With no console, an advanced install or an empty value throws,
	// naming the missing key.
	private static String settingValue(Console console, ConfigurationBuilder conf, Map<String, String> installParams,
			String key, Setting setting, boolean isPassword, String user) throws Exception {
		String val = null;
		String pwKey = null;

		if (isPassword) {
			if (user.equalsIgnoreCase(ORDS_PUBLIC_USER))
				pwKey = "user.public.password";
			else
				if (user.equalsIgnoreCase("APEX_LISTENER"))
					pwKey = "user.apex.listener.password";
				else
					if (user.equalsIgnoreCase("APEX_REST_PUBLIC_USER"))
						pwKey = "user.apex.restpublic.password";
					else
						pwKey = "db.password";
				
			val = installParams.get(pwKey);
			if (!NullOrEmpty.nullOrEmpty(val) && !val.startsWith("@")) {
				val = "@" + Passwords.goingOut(val);
				installParams.put(pwKey, val);
			}
		}
		else {
			val = installParams.get(key);
		}

		if (console != null) {
			if (isSimpleInstall && !NullOrEmpty.nullOrEmpty(val)) {
				if (conf != null)
					conf.add(key, val);
			}
			else {
				//We are prompting the user for the value
				if (!isPassword) {
					if (!NullOrEmpty.nullOrEmpty(val))
						setting.setDefaultValue(val);
					val = setting.prompt(console, conf);
					installParams.put(key, val);

				}
				else {
					val = setting.prompt(console, user);
					installParams.put(pwKey, val);
				}
				if (conf != null) {
					// Passwords always land in the pool under "db.password", whichever
					// install-parameter key held them.
					if (isPassword)
						conf.add("db.password", val);
					else
						conf.add(key, val);
				}
			}
		}
		else {
			if (!isSimpleInstall)
				throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
			else {
				if (NullOrEmpty.nullOrEmpty(val))
					throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", isPassword ? pwKey : key));
			}

			if (conf != null)
				conf.add(key, val);
		}
		return val;
	}

	// Prompt definitions: message id, configuration key and default, e.g. port "1521", host
	// "localhost", SID "xe"; callers compare the answers of the choice prompts with "1".
	private static Setting PASSWORD = Setting.setting("DB_PWD", "db.password", null, true);
	private static Setting PORT = Setting.setting("DB_SERVER_PORT", "db.port", "1521");
	static final String RT_SUFFIX = "_rt";
	static final String PU_SUFFIX = "_pu";
	static final String WWV_FLOW_EPG_INCLUDE_MOD = "wwv_flow_epg_include_modules.authorize";
	static final String TYPE_PLSQL = "plsql";
	private static Setting SERVER = Setting.setting("DB_SERVER_NAME","db.hostname", "localhost");
	private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME","db.servicename", null);
	private static final Setting SERVICE_OR_SID = Setting.setting("DB_CHOOSE_SID_OR_SERVICE", null, "1", false, "1", "2");
	private static Setting SID = Setting.setting("DB_SERVICE_ID","db.sid", "xe");
	private static final Setting PROMPT_USE_APEX_REST = Setting.setting("PROMPT_REST_CREDENTIALS", null, "1", false, "1", "2");
	private static final Setting PROMPT_USE_PLSQL_GATEWAY = Setting.setting("PROMPT_PLSQL_GATEWAY", null, "1", false, "1", "2");
	private static final Setting PROMPT_INSTALL_ORDS_SCHEMA = Setting.setting("PROMPT_ORDS_SCHEMA", null, "1", false, "1", "2");
	private static Setting PROMPT_ENTER_GATEWAY_USER = Setting.setting("PLSQL_GATEWAY_USER","db.username", APEX_PUBLIC_USER);
	// Static, so it is shared by the static steps and must be set before they read it.
	private static boolean isSimpleInstall = false;
}
