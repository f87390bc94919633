/*
 * Implements the setup command: it gathers install parameters from a parameter file, the console
 * or built-in defaults, turns them into named pool configurations, and then installs the schema.
 * execute reads the command options and loads the parameter map. It then runs one of three paths:
 * a schema-only or restart-only install, an ATP flow, or the standard chain databaseConf,
 * restfulServicesConf, plsqlGatewayConfig, apexRestfulServicesConf, sqlDevWebConf. In that chain
 * each step takes the previous Configurations and returns a new one. Every step also reads and
 * writes the shared installParams map, recording prompted answers and flags that later steps
 * depend on. The static flags isSimpleInstall and useWallet control whether settingValue prompts
 * and whether it wraps passwords, so they must be set before those steps run.
 */
package oracle.dbtools.rt.config.setup;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
         * setup command
         */
        @Provides
        @Command(name="setup",
                        description = @TranslatableText(id="DESCRIPTION", type=SetupMessages.class),
                        options= {
                                        @Option(name="database",
                                                        description = @TranslatableText(id="DB_OPTION", type=SetupMessages.class)),
                                        @Option(name="parameterFile",
                                                        description = @TranslatableText(id="PARAMETERFILE", type=SetupMessages.class)),
                                        @Option(name="logDir",
                                                        description = @TranslatableText(id="INSTALL_LOGDIR", type=SetupMessages.class)),
                                        @Option(name="silent",
                                                        hasArgument=false,
                                                        description = @TranslatableText(id="SILENT_OPTION", type=SetupMessages.class)),
                                        @Option(name="configOnly",
                                                        hasArgument=false,
                                                        description = @TranslatableText(id="CONFIG_ONLY_OPTION", type=SetupMessages.class)),
                                        @Option(name="schemaOnly",
                                        					hasArgument=false,
                                        					description = @TranslatableText(id="SCHEMA_ONLY_OPTION", type=SetupMessages.class)),
                                        @Option(name="atp",
                                                        hasArgument=false,
                                                        description = @TranslatableText(id="ATP_OPTION", type=SetupMessages.class)),
                                        @Option(name="restart",
                                                        hasArgument=false,
                                                        description = @TranslatableText(id="RESTART_ONLY_OPTION", type=SetupMessages.class)),
                                        @Option(name="restartFile",
                                                        description = @TranslatableText(id="RESTART_FILE", type=SetupMessages.class)),
                                        @Option(name="preserveParamFile",
                                                        hasArgument=false,
                                                        description = @TranslatableText(id="PRESERVEPARAMFILE_OPTION", type=SetupMessages.class))
                        }
                )
        public class Setup implements CommandProvider {
    // Target configuration store; the merged result of a setup run is written to it with update
    // only after all configuration steps have succeeded.
    private final MutableConfigurations confs;
    private final Factory factory;
    // Web archive location, passed to InstallParams and SchemaSetup for reading parameters and
    // running the schema steps.
    private final File war;
    static final String APEX_PUBLIC_USER = "APEX_PUBLIC_USER";


    static final String MD_SUFFIX = "_md";
    static final String AL_SUFFIX = "_al";
    static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";



    // Receives the store, the web archive path and the factory by injection; the path is converted
    // to a File once here.
    @Inject
    Setup(MutableConfigurations confs,
            @Named("war") Path war, Factory factory) {
        this.confs = confs;
        this.war = war.toFile();
        this.factory = factory;
    }



    @Override
    public void execute(Map<String, Object> values) throws Exception {
        // Counts mutually exclusive choices. configOnly adds one; schemaOnly and restart each add
        // one, plus one more if a database key is present. So --configOnly --database gives 1 and
        // is allowed, but --schemaOnly --database gives 2 and fails.
        int cntOptions = 0;
        String confName = (String)values.get("database");
        // Without --database the base pool name is apex; the name is lowercased so later lookups
        // and the derived _pu, _al and _rt names are consistent.
        if (confName == null){
            confName = "apex";
        }
        confName = confName.toLowerCase();


        boolean preserveParamFile = false;
        // The no-argument options arrive as Boolean values and may be absent, so each one is
        // null-checked before unboxing.
        if (values.get("preserveParamFile") != null) {
            preserveParamFile = ((Boolean)values.get("preserveParamFile")).booleanValue();
        }

        boolean configOnly = false;
        if (values.get("configOnly") != null) {
            configOnly = ((Boolean)values.get("configOnly")).booleanValue();
            if (configOnly) cntOptions++;
        }
        boolean schemaOnly = false;
        if (values.get("schemaOnly") != null) {
            schemaOnly = ((Boolean)values.get("schemaOnly")).booleanValue();
            if (schemaOnly){
            		cntOptions++;
            		if (values.containsKey("database")) cntOptions++; 
            }
        }
        boolean restart = false;
        if (values.get("restart") != null) {
            restart = ((Boolean)values.get("restart")).booleanValue();
            if (restart){
            		cntOptions++;
            		if (values.containsKey("database")) cntOptions++;
            }
        }

        // Builds the error text from every option involved. For example, --restart --database x
        // yields cntOptions 2 and the message lists "--database --restart".
        if (cntOptions > 1){
        		StringBuilder optList= new StringBuilder();
        		if (values.containsKey("database"))
        			optList.append("--database ");
        		if (configOnly)
        			optList.append("--configOnly ");
        		if (schemaOnly)
        			optList.append("--schemaOnly ");
        		if (restart)
        			optList.append("--restart");
        		
            throw new Exception(SetupMessages.format("ERR_MULTIPLE_OPTIONS",new Object[]{optList.toString()}));
        }


        //Get the values from the parameter file if valid.
        //If invalid or not found, prompts will be supplied
        String installType = (String)values.get("installtype");
        // When no install type is supplied, --silent selects the simple mode, which takes values
        // from the parameter file without prompting; otherwise the advanced, prompting mode is
        // used.
        if (nullOrEmpty(installType)) {
            if ((values.get("silent") != null) && ((Boolean)values.get("silent")).booleanValue()) {
                installType = "simple";
            } else {
                installType = "advanced";
            }
        }

        // The lowercase paramfile key takes precedence; the parameterFile option is used only when
        // it is null or empty.
        String paramFile = (String)values.get("paramfile");
        if (nullOrEmpty(paramFile)) {
            paramFile = (String)values.get("parameterFile");
        }




        // Loads the parameter map; a null result aborts the command before any configuration is
        // touched.
        Map<String, String> installParams = InstallParams.getInstallParameters(this.war, installType, paramFile, (String)values.get("logDir"));
        if (installParams == null) {
            throw new Exception(SetupMessages.getString("ERR_INSTALL_PARAMS"));
        }

        // Sets the shared static flag that settingValue and the prompt steps read to decide
        // between using file values and asking the user.
        isSimpleInstall = InstallParams.simpleInstall(installParams);

        Console console = Console.console();


        // Schema-only and restart paths return early: they install the schema from installParams
        // and never update the pool configurations.
        if (schemaOnly){
        		setupSchemaOnly(console, (Class)values.get("installer"),installParams);
        		return;
        }
        
        if (restart){
        		String restartFile  = (String)values.get("restartFile");
        		// Restart requires a file naming the containers to resume; its path is stored in
        		// installParams for validateRestartPropties to read.
        		if (!nullOrEmpty(restartFile)){
        			installParams.put("restart.file", restartFile);
        			setupRestartOnly(console, (Class)values.get("installer"),installParams);
        			return;
        		}else{
        			throw new Exception(SetupMessages.getString("ERR_MISSING_RESTART_FILE"));
        		}
        }



        //exadata service.type always installs the ORDS schema and APEX REST, without the PL/SQL gateway
        if (installParams.get("service.type") != null && installParams.get("service.type").equals("exadata")) {
            installParams.put("rest.services.ords.add", "true");
            installParams.put("rest.services.apex.add", "true");
            installParams.put("plsql.gateway.add", "false");
        }

        Configurations existing = this.confs;

        boolean atp = (values.get("atp") != null) && (((Boolean)values.get("atp")).booleanValue());

        // The ATP path builds its own configurations and installs the schema itself, so nothing
        // below runs for it.
        if (atp) {
            atpSetup(console, values, existing, confName, installParams);
            return;
        }



        // Each step receives the previous step's Configurations, so the order matters: the gateway
        // and APEX steps copy base properties from the pool databaseConf has just built.
        Configurations basicConfs = databaseConf(console, existing, confName, installParams);
        Configurations ordsConfigs = restfulServicesConf(console, basicConfs, confName, installParams, configOnly);
        // Read only after restfulServicesConf, because that step may have written the user's
        // yes/no answer into rest.services.ords.add.
        boolean isInstallSchema = Boolean.valueOf(installParams.get("rest.services.ords.add")).booleanValue();
        // Schema parameters are collected before the gateway prompts, so that all schema questions
        // are answered together.
        if (!configOnly && isInstallSchema)
        		SchemaSetup.schemaParams(console, this.war, installParams);
        Configurations plsqlGatewayConf = plsqlGatewayConfig(console, ordsConfigs, confName, installParams);
        Configurations apexRestfulServicesConf = apexRestfulServicesConf(console, plsqlGatewayConf, confName, installParams);

        // Read after plsqlGatewayConfig, which records the prompted answer in plsql.gateway.add.
        // When the gateway is declined, the base pool is dropped but the _pu, _al and _rt pools
        // are kept.
        boolean hasPlsqlGateway = Boolean.valueOf(installParams.get("plsql.gateway.add")).booleanValue();

        Configurations updatedConf = (hasPlsqlGateway) ? apexRestfulServicesConf : removePlsqlGatewayConf(apexRestfulServicesConf, confName);



        Configurations fullConf = sqlDevWebConf(console, updatedConf, installParams);

        // The store is updated only once, so a failure in any earlier step leaves the stored
        // configuration unchanged.
        this.confs.update(fullConf);


        // Writes back the parameter map, including any prompted answers; --preserveParamFile keeps
        // the original file untouched.
        if (!preserveParamFile) {
            InstallParams.writeInstallProperties(installParams);
        }


        // Schema installation runs last, after configuration and the parameter write, and uses the
        // installer class passed in the option values.
        if (!configOnly && isInstallSchema)
        		SchemaSetup.install(installParams, (Class)values.get("installer"), this.factory);
    }





    // Returns a copy of the configurations without the base pool named confName, which holds the
    // gateway connection settings.
    private Configurations removePlsqlGatewayConf(Configurations existing, String confName)
    {
        ConfigurationsBuilder confs = ConfigurationsBuilder.builder(existing);
        confs.remove(confName);
        return confs.build();
    }

    // Builds the defaults and the base pool from what already exists, then fills host, port and
    // service name or SID through settingValue. Those calls may prompt the user or read the
    // parameter map.
    private Configurations databaseConf(Console console, Configurations existing, String confName, Map<String, String> installParams)
            throws Exception
    {
        ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
        ConfigurationBuilder conf = ConfigurationBuilder.builder(defaults, existing, confName);

        settingValue(console, conf, installParams, "db.hostname", SERVER);

        settingValue(console, conf, installParams, "db.port", PORT);


        sidOrServiceName(console, conf, installParams);

        // verifySSL is copied onto the base pool only when a value is supplied, so an existing
        // setting stays otherwise.
        if (!nullOrEmpty(installParams.get("security.verifySSL"))) {
            conf.add("security.verifySSL", installParams.get("security.verifySSL"));
        }

        // Turning restEnabledSql on here writes to the shared defaults, not to the base pool.
        if ("true".equals(installParams.get("restEnabledSql.active"))) {
            defaults.add("restEnabledSql.active", "true");
        }

        ConfigurationsBuilder cb = ConfigurationsBuilder.builder(existing);
        cb.configuration("defaults", defaults.build());
        cb.configuration(confName, conf.build());

        Configurations basicConfs = cb.build();

        return basicConfs;
    }

    private void sidOrServiceName(Console console, ConfigurationBuilder conf, Map<String, String> installParams)
            throws Exception
    {
        // In simple mode a service name wins over a SID when both are given. Otherwise, or in
        // advanced mode, the user chooses between them.
        if ((!nullOrEmpty(installParams.get("db.servicename"))) && (isSimpleInstall))
        {
            settingValue(console, conf, installParams, "db.servicename", SERVICE_NAME);
        }
        else if ((!nullOrEmpty(installParams.get("db.sid"))) && (isSimpleInstall))
        {
            settingValue(console, conf, installParams, "db.sid", SID);
        }
        else
        {
            // With no console, simple mode fails with a message naming both keys, and advanced
            // mode fails because it cannot prompt at all.
            if (console == null) {
                if (isSimpleInstall) {
                    String keys = "db.servicename or db.sid";
                    throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", new Object[] { "db.servicename or db.sid" }));
                }

                throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
            }

            String choice = SERVICE_OR_SID.prompt(console);
            // Answer 1 selects a service name and any other answer selects a SID. The unchosen key
            // is removed from installParams so later steps and the written file hold only one of
            // them.
            if ("1".equals(choice))
            {
                settingValue(console, conf, installParams, "db.servicename", SERVICE_NAME);


                installParams.remove("db.sid");
            }
            else
            {
                settingValue(console, conf, installParams, "db.sid", SID);


                installParams.remove("db.servicename");
            }
        }
    }

    // Decides whether a PL/SQL gateway pool is built. In simple mode an explicit plsql.gateway.add
    // value is used as given; otherwise the user is asked. It then fills the base pool with the
    // gateway user and password.
    private Configurations plsqlGatewayConfig(Console console, Configurations existing, String confName, Map<String, String> installParams)
            throws Exception
    {
        boolean promptPlsqlGateway = true;
        if (isSimpleInstall) {
            String isAddGateway = installParams.get("plsql.gateway.add");

            if (!nullOrEmpty(isAddGateway)) {
                // Any value other than the exact string true counts as declining the gateway.
                if (!isAddGateway.equals("true")) {
                    return existing;
                }
                promptPlsqlGateway = false;
            }
        }
        if (promptPlsqlGateway)
        {
            // Without a console the question cannot be asked, so the gateway is skipped and
            // plsql.gateway.add is left unchanged.
            if (console == null) {
                return existing;
            }

            String choice = PROMPT_USE_PLSQL_GATEWAY.prompt(console);
            if (!"1".equals(choice))
            {
                installParams.put("plsql.gateway.add", "false");

                return existing;
            }
            installParams.put("plsql.gateway.add", "true");
        }
        // Null suffix means the builder targets confName itself, starting from that pool's current
        // properties.
        ConfigurationBuilder gatewayConf = configurationBuilder(existing, confName, null);


        // The gateway user defaults to APEX_PUBLIC_USER. The password goes through the catch-all
        // db.password key, because this name may not match any of the fixed users in settingValue.
        String userName = settingValue(console, gatewayConf, installParams, "db.username", PROMPT_ENTER_GATEWAY_USER);
        settingValue(console, gatewayConf, installParams, "db.password", PASSWORD, true, userName);
        // For APEX_PUBLIC_USER the same password is also recorded as the APEX public password for
        // the schema install.
        if (userName.toUpperCase().trim().equals("APEX_PUBLIC_USER")) {
            installParams.put("user.apex.public.password", installParams.get("db.password"));
            // This relies on a defaults configuration being present, which databaseConf and
            // atpSetup both add before this step runs.
            String defValidFunc = existing.get("defaults").get("security.requestValidationFunction");
            // The request validation function is added to the defaults only when none exists, so
            // an existing choice is never replaced.
            if (defValidFunc == null) {
                //No validation function defined yet, add the one for APEX POST processing

                ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
                defaults.add("security.requestValidationFunction", "wwv_flow_epg_include_modules.authorize");
                defaults.add("security.validationFunctionType", "plsql");

                return ConfigurationsBuilder.builder(existing)
                        .configuration("defaults", defaults.build()).configuration(confName, gatewayConf.build());
            }
        }

        return ConfigurationsBuilder.builder(existing).configuration(confName, gatewayConf.build());
    }

    // Short form that always asks or applies the ORDS schema choice, as configOnly is false.
    static Configurations restfulServicesConf(Console console, Configurations existing, String confName, Map<String, String> installParams)
            throws Exception
    {
        return restfulServicesConf(console, existing, confName, installParams, false);
    }
   // Builds the ORDS_PUBLIC_USER pool, named confName plus _pu. Unless configOnly is set, it first
   // decides whether the ORDS schema is wanted, returning the input unchanged when it is not.
   static Configurations restfulServicesConf(Console console, Configurations existing, String confName, Map<String, String> installParams, boolean configOnly)
            throws Exception
    {

        // Recomputes the shared simple-install flag from installParams, so the flag matches this
        // map before it is read here and in settingValue.
        isSimpleInstall = InstallParams.simpleInstall(installParams);

        // With configOnly the schema question is skipped entirely and the _pu pool is always
        // built.
        if (!configOnly) {
            boolean promptInstallSchema = true;
            if (isSimpleInstall) {
                String isInstallSchema = installParams.get("rest.services.ords.add");

                if (!nullOrEmpty(isInstallSchema)) {
                    if (!isInstallSchema.equals("true")) {
                        return existing;
                    }
                    promptInstallSchema = false;
                }
            }
            if (promptInstallSchema)
            {
                if (console == null) {
                    return existing;
                }

                String choice = PROMPT_INSTALL_ORDS_SCHEMA.prompt(console);
                if (!"1".equals(choice))
                {
                    installParams.put("rest.services.ords.add", "false");

                    return existing;
                }
                installParams.put("rest.services.ords.add", "true");
            }
        }
        String puConfName = confName + "_pu";
        // Starts from the base pool's properties, so host, port and service settings carry over
        // into apex_pu when confName is apex.
        ConfigurationBuilder pu = configurationBuilder(existing, confName, "_pu");

        pu.add("db.username", "ORDS_PUBLIC_USER");
        // Records the public user name for the schema installer; the password then comes from
        // user.public.password or a prompt.
        installParams.put("user.name.public", "ORDS_PUBLIC_USER");
        settingValue(console, pu, installParams, "db.password", PASSWORD, true, "ORDS_PUBLIC_USER");


        // A pool size is copied only if it parses to more than 10: "20" is added, "8" is ignored
        // and "abc" only logs a warning.
        String jdbcMaxLimit = installParams.get("jdbc.MaxLimit");
        if (!nullOrEmpty(jdbcMaxLimit)) {
            try {
                int value = Integer.parseInt(jdbcMaxLimit);
                if (value > 10) {
                    pu.add("jdbc.MaxLimit", jdbcMaxLimit);
                }
            } catch (NumberFormatException e)
            {
                LOG.warning(SetupMessages.format("ERR_JDBC_MAXLIMIT", new Object[] { jdbcMaxLimit }));
            }
        }

        return ConfigurationsBuilder.builder(existing).configuration(puConfName, pu.build());
    }

    // Builds the APEX listener (_al) and APEX REST public (_rt) pools. They are built only when
    // the PL/SQL gateway was chosen or the service type is exadata; otherwise
    // rest.services.apex.add is forced to false.
    static Configurations apexRestfulServicesConf(Console console, Configurations existing, String confName, Map<String, String> installParams)
            throws Exception
    {
        boolean hasPlsqlGateway = Boolean.valueOf(installParams.get("plsql.gateway.add")).booleanValue();

        boolean hasExadata = "exadata".equals(installParams.get("service.type"));
        if ((!hasPlsqlGateway) && (!hasExadata))
        {
            installParams.put("rest.services.apex.add", "false");

            return existing;
        }
        boolean promptUseApex = true;
        // Uses the shared simple flag as last set by execute or restfulServicesConf; an explicit
        // non-true value skips the pools without prompting.
        if (isSimpleInstall) {
            String isAddAPEXRest = installParams.get("rest.services.apex.add");

            if (!nullOrEmpty(isAddAPEXRest)) {
                if (!isAddAPEXRest.equals("true")) {
                    return existing;
                }

                promptUseApex = false;
            }
        }
        if (promptUseApex)
        {
            // Without a console the APEX pools are skipped and the flag is left as it was.
            if (console == null) {
                return existing;
            }

            String choice = PROMPT_USE_APEX_REST.prompt(console);
            if (!"1".equals(choice))
            {
                installParams.put("rest.services.apex.add", "false");

                return existing;
            }
            installParams.put("rest.services.apex.add", "true");
        }


        // Both pools start from the base pool's properties, then receive their own fixed user
        // names and passwords.
        ConfigurationBuilder al = configurationBuilder(existing, confName, "_al");
        ConfigurationBuilder rt = configurationBuilder(existing, confName, "_rt");


        al.add("db.username", "APEX_LISTENER");
        installParams.put("user.name.apex.listener", "APEX_LISTENER");
        // Each fixed user name maps to its own password key in settingValue, so the two pools get
        // separate passwords.
        settingValue(console, al, installParams, "db.password", PASSWORD, true, "APEX_LISTENER");

        rt.add("db.username", "APEX_REST_PUBLIC_USER");
        installParams.put("user.name.apex.restpublic", "APEX_REST_PUBLIC_USER");
        settingValue(console, rt, installParams, "db.password", PASSWORD, true, "APEX_REST_PUBLIC_USER");

        String alConfName = confName + "_al";
        String rtConfName = confName + "_rt";
        // Exadata also routes gateway requests through the REST public pool and applies the
        // jdbc.MaxLimit rule (value above 10) to both pools.
        if (hasExadata) {
            rt.add("db.proxyPlSqlGateway", "true");


            String jdbcMaxLimit = installParams.get("jdbc.MaxLimit");
            if (!nullOrEmpty(jdbcMaxLimit)) {
                try {
                    int value = Integer.parseInt(jdbcMaxLimit);
                    if (value > 10) {
                        rt.add("jdbc.MaxLimit", jdbcMaxLimit);
                        al.add("jdbc.MaxLimit", jdbcMaxLimit);
                    }
                } catch (NumberFormatException e) {
                    LOG.warning(SetupMessages.format("ERR_JDBC_MAXLIMIT", new Object[]{jdbcMaxLimit}));
                }
            }


            // If the defaults already name a different validation function, the APEX one is set
            // only on the _rt pool. If they name the APEX one, nothing changes. If none is set,
            // the APEX function is added to the defaults instead.
            String validationFunc = existing.get("defaults").get("security.requestValidationFunction");
            if ((!nullOrEmpty(validationFunc)) && (validationFunc.trim().length() != 0)) {
                if (!validationFunc.equalsIgnoreCase("wwv_flow_epg_include_modules.authorize")) {
                    rt.add("security.requestValidationFunction", "wwv_flow_epg_include_modules.authorize");
                    rt.add("security.validationFunctionType", "plsql");
                }
            }
            else
            {
                ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
                defaults.add("security.requestValidationFunction", "wwv_flow_epg_include_modules.authorize");
                defaults.add("security.validationFunctionType", "plsql");
                return ConfigurationsBuilder.builder(existing).configuration("defaults", defaults.build()).configuration(alConfName, al.build()).configuration(rtConfName, rt.build());
            }
        }

        return ConfigurationsBuilder.builder(existing).configuration(alConfName, al.build()).configuration(rtConfName, rt.build());
    }

    // Enables REST-enabled SQL in the defaults only when sdw.enable is already true. Advanced mode
    // also asks for confirmation, and any answer other than 1 turns the flag off.
    private Configurations sqlDevWebConf(Console console, Configurations existing, Map<String, String> installParams)
            throws Exception
    {
        boolean sdwEnable = Boolean.valueOf(installParams.get("sdw.enable")).booleanValue();
        if (!sdwEnable) {
            return existing;
        }
        // Simple mode trusts the parameter value and never prompts here.
        boolean promptSdw = !isSimpleInstall;
        if (promptSdw)
        {
            if (console == null) {
                return existing;
            }

            String choice = PROMPT_CONFIG_SDW.prompt(console);
            if (!"1".equals(choice))
            {
                installParams.put("sdw.enable", "false");

                return existing;
            }
            installParams.put("sdw.enable", "true");
        }
        ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
        defaults.add("restEnabledSql.active", "true");

        return ConfigurationsBuilder.builder(existing)
                .configuration("defaults", defaults.build());
    }

    // Installs only the ORDS schema. Connection values are collected with a null builder, so
    // settingValue records them in installParams and no pool configuration is produced.
    private void setupSchemaOnly(Console console, Class<?> provider,Map<String, String> installParams) throws Exception
    {
    		//just install the ORDS schema
    		
    		installParams.put("schema.only","true");
    	
        // With a bequeath connection no host, port or service is needed; in simple mode the ORDS
        // schema flag is then defaulted to true if absent.
        if (!Boolean.valueOf(installParams.get("bequeath.connect")))
        {
            settingValue(console,  null, installParams, "db.hostname", SERVER);
            settingValue(console,  null, installParams, "db.port", PORT);
            sidOrServiceName(console, null, installParams);
        } else if ((isSimpleInstall) && (!installParams.containsKey("rest.services.ords.add"))) {
            installParams.put("rest.services.ords.add", "true");
        }

        SchemaSetup.schemaParams(console, this.war, installParams);
        // The public user's password is needed only for installer types that create the schema;
        // see requiresPublicUser.
        if (requiresPublicUser(installParams)) {
            installParams.put("user.name.public", "ORDS_PUBLIC_USER");
            settingValue( console, null, installParams, "db.password", PASSWORD, true, "ORDS_PUBLIC_USER");
        }

        SchemaSetup.install(installParams, provider, this.factory);
    }

    // Same sequence as setupSchemaOnly, but first copies the container lists from the restart file
    // and marks restart.only so the installer resumes instead of starting fresh.
    private void setupRestartOnly(Console console, Class<?> provider,Map<String, String> installParams) throws Exception
    {
    		validateRestartPropties(installParams);
    	
        installParams.put("restart.only","true");
    	
        if (!Boolean.valueOf(installParams.get("bequeath.connect")))
        {
            settingValue(console, null, installParams, "db.hostname", SERVER);
            settingValue(console, null, installParams, "db.port", PORT);
            sidOrServiceName(console, null, installParams);
        } else if ((isSimpleInstall) && (!installParams.containsKey("rest.services.ords.add"))) {
            installParams.put("rest.services.ords.add", "true");
        }

        SchemaSetup.schemaParams(console, this.war, installParams);
        if (requiresPublicUser(installParams)) {
            installParams.put("user.name.public", "ORDS_PUBLIC_USER");
            settingValue(console, null, installParams, "db.password", PASSWORD, true, "ORDS_PUBLIC_USER");
        }

        SchemaSetup.install(installParams, provider, this.factory);
    } 
    
    
    // True for install and cdb.install. For cdb.upgrade it is true when containers.info contains
    // the text install anywhere, for example "PDB1^upgrade|PDB2^install". Any other or missing
    // type gives false.
    private boolean requiresPublicUser(Map<String, String> installParams){
    		String installerType = installParams.get("installer");
    		if (!nullOrEmpty(installerType)){
    			if (installerType.equals("install") || installerType.equals("cdb.install")) 
    				return true;
    			if (installerType.equals("cdb.upgrade")){
    				String containerInfo = installParams.get("containers.info");
    				if (!nullOrEmpty(containerInfo) && containerInfo.contains("install"))
    					return true;
    			}
    		}
    		return false;
    }
    
    // Requires container.process.list in the restart file with a non-empty value and copies it
    // into installParams. container.completed.list is optional and is copied whenever the key
    // exists, even if empty.
    private void validateRestartPropties(Map<String, String> installParams)throws IOException{

        Properties prop  = getProperties(installParams.get("restart.file"));
        if  (prop.containsKey("container.process.list")){
            if (nullOrEmpty(prop.getProperty("container.process.list"))){
                throw new IOException(SetupMessages.format("ERR_RESTART_MISSING_VALUE",new Object[]{"container.process.list"}));
            }else{
                installParams.put("container.process.list",prop.getProperty("container.process.list"));
            }
        }else{
            throw new IOException(SetupMessages.format("ERR_RESTART_MISSING_PROPERTY",new Object[]{"container.process.list"}));
        }
    
        if  (prop.containsKey("container.completed.list")){
            installParams.put("container.completed.list",prop.getProperty("container.completed.list"));
        }
        return;
    }


    // Configures an ATP target without prompting for its schema users. It fixes the defaults,
    // generates passwords for four users, builds the base pool with wallet and token settings,
    // runs the common pool steps, then updates the store and installs the schema.
    private void atpSetup(Console console, Map<String, Object> values, Configurations existing, String confName, Map<String, String> installParams)
            throws Exception
    {
        setAtpDefaultValues(installParams);
        boolean useBequeath = "true".equals(installParams.get("bequeath.connect"));


        // Generated before any step reads them, so settingValue finds a value for each fixed user
        // and, in simple mode, never prompts for it.
        generatePassword(installParams, "user.public.password");
        generatePassword(installParams, "user.apex.public.password");
        // The gateway user is set to APEX_PUBLIC_USER, so its password must be the same generated
        // value stored in db.password.
        installParams.put("db.password", installParams.get("user.apex.public.password"));
        generatePassword(installParams, "user.apex.listener.password");
        generatePassword(installParams, "user.apex.restpublic.password");



        ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
        ConfigurationBuilder conf = ConfigurationBuilder.builder(defaults, existing, confName);


        // Connection details are gathered only without bequeath; with bequeath the hostname, port
        // and service name copied into the pool below come straight from installParams and may be
        // absent.
        if (!useBequeath)
        {
            settingValue(console, null, installParams, "db.hostname", SERVER);
            settingValue(console, null, installParams, "db.port", PORT);
            sidOrServiceName(console, null, installParams);
        }

        SchemaSetup.schemaParams(console, this.war, installParams);

        String dbServiceNameSuffix = installParams.get("db.serviceNameSuffix");
        // Normalizes a suffix to start with a dot, so "example" becomes ".example".
        if ((!nullOrEmpty(dbServiceNameSuffix)) && (!dbServiceNameSuffix.startsWith(".")))
        {
            dbServiceNameSuffix = "." + dbServiceNameSuffix;
        }
        conf.add("db.serviceNameSuffix", dbServiceNameSuffix);
        conf.add("db.hostname", installParams.get("db.hostname"));
        conf.add("db.port", installParams.get("db.port"));
        conf.add("db.servicename", installParams.get("db.servicename"));
        conf.add("conf.use.wallet", "true");
        conf.add("security.generate.token.enabled",  "true");



        ConfigurationsBuilder cb = ConfigurationsBuilder.builder(existing);
        cb.configuration("defaults", defaults.build());
        cb.configuration(confName, conf.build());

        Configurations basicConfs = cb.build();

        // Uses the form without configOnly, so the ORDS schema flag set by setAtpDefaultValues
        // decides the _pu pool.
        Configurations ordsConfigs = restfulServicesConf(console, basicConfs, confName, installParams);
        Configurations plsqlGatewayConf = plsqlGatewayConfig(console, ordsConfigs, confName, installParams);
        Configurations apexRestfulServicesConf = apexRestfulServicesConf(console, plsqlGatewayConf, confName, installParams);
        Configurations fullConf = sqlDevWebConf(console, apexRestfulServicesConf, installParams);

        this.confs.update(fullConf);

        SchemaSetup.install(installParams, (Class)values.get("installer"), this.factory);
    }

    // Only pdb.open.asneeded and bequeath.connect keep caller-supplied values; every other ATP
    // setting here overwrites what the parameter file held.
    private void setAtpDefaultValues(Map<String, String> installParams) {
        if (nullOrEmpty(installParams.get("pdb.open.asneeded"))) {
            installParams.put("pdb.open.asneeded", "true");
        }
        if (nullOrEmpty(installParams.get("bequeath.connect"))) {
            installParams.put("bequeath.connect", "true");
        }

        installParams.put("plsql.gateway.add", "true");
        installParams.put("rest.services.ords.add", "true");
        installParams.put("rest.services.apex.add", "true");



        installParams.put("db.serviceNameSuffix", "");
        installParams.put("db.username", "APEX_PUBLIC_USER");

        installParams.put("sdw.enable", "true");

        installParams.put("service.type", "atp");

        installParams.put("schema.tablespace.default", "-DEFAULT");
        installParams.put("schema.tablespace.temp", "-DEFAULT");
        installParams.put("user.tablespace.default", "-DEFAULT");
        installParams.put("user.tablespace.temp", "-DEFAULT");

        installParams.put("conf.use.wallet", "true");

        installParams.put("reset.passwords", "true");

        installParams.put("pdb.exclude", "PDB$SEED");

        // Setting the static wallet flag makes settingValue stop wrapping passwords for the rest
        // of the run, and it is never reset in this code.
        useWallet = true;
    }
   
    // Creates the given command provider through the factory and runs it once per container,
    // mapping a base path to a pool of the same name. For example, PDB1 gives pattern /pdb1 and
    // database-name pdb1.
    private void addUrlMapping(List<String> pdbs, Class<?> provider)
            throws Exception
    {
        // A null or empty list means nothing to map, and the provider is never created.
        if (nullOrEmpty(pdbs)) {
            return;
        }
        Class<CommandProvider> type = (Class<CommandProvider>)provider;
        CommandProvider mapUrlProvider = this.factory.newInstance(type);

        for (String pdbName : pdbs) {
            String poolName = pdbName.toLowerCase();
            String pattern = "/" + poolName;

            Map<String, Object> requiredValues = (Map)Maps.builder().add("type", "base-path").add("pattern", pattern).add("database-name", poolName).build();


            mapUrlProvider.execute(requiredValues);

        }
    }
    
    // Joins the containers being installed or upgraded with those already holding ORDS; the list
    // is not deduplicated, so a name in both appears twice.
    private List<String> getPdbNames(Map<String, String> installParams){
        String pdbsToInstallUpgrade = installParams.get("containers.info");
        List<String> pdbs = getPdbInfo(pdbsToInstallUpgrade);
        String pdbsCurrentOrds = installParams.get("current.containers.info");
        List<String> currentPdbs = getPdbInfo(pdbsCurrentOrds);
        pdbs.addAll(currentPdbs);
        return pdbs;
    }


    // Splits on | into entries and on ^ into name and action, keeping only the name. For example,
    // "PDB1^install|PDB$SEED^upgrade" yields [PDB1], because the seed and root names are excluded
    // case-insensitively.
    private List<String> getPdbInfo(String pdbInfo){
        List<String> pdbs = new ArrayList();
        LOG.fine("containersStr: " + pdbInfo);

        if (!nullOrEmpty(pdbInfo)) {
            //containers.info = containerName1^action|containerName2^action|containerName3^action 
            String conSeparator = "\\^";  //separates container name and action
            String conDelimiter = "\\|";  //separates container name/action
            String[] containerLst = pdbInfo.split(conDelimiter);
            for (String container : containerLst) {
                String[] info = container.split(conSeparator);
                String name = info[0];
                if (EXCLUDE_PDBS.contains(name.toUpperCase())) {
                    LOG.fine("Pool files not created for " + name);
                } else {
                    pdbs.add(name);
                    LOG.fine(" name = " + name);
                }
            }
        }

        LOG.fine("Total pdbs: " + pdbs.size());
        return pdbs;
    }
    
    // Builds a 25-character password in fixed groups: 5 uppercase, 5 lowercase, 5 special, 5
    // digits, then 5 drawn from all four sets combined. Every draw uses SecureRandom.
    private void generatePassword(Map<String, String> installParams, String key)
    {
        char[] upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        char[] lower = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        char[] numeric = "0123456789".toCharArray();
        char[] special = "~!@#$%^&*()_-+={}[]<>,.;?:|".toCharArray();

        char[] pwd = new char[25];
        Random random = new SecureRandom();


        for (int i = 0; i < 5; i++) {
            pwd[i] = upper[random.nextInt(upper.length)];
        }

        for (int i = 5; i < 10; i++) {
            pwd[i] = lower[random.nextInt(lower.length)];
        }

        for (int i = 10; i < 15; i++) {
            pwd[i] = special[random.nextInt(special.length)];
        }

        for (int i = 15; i < 20; i++) {
            pwd[i] = numeric[random.nextInt(numeric.length)];
        }
        // The combined pool joins the four character sets so the last five characters can come
        // from any class.
        StringBuilder sb = new StringBuilder(100).append(lower);
        sb.append(numeric);
        sb.append(special);
        sb.append(upper);
        char[] combined = sb.toString().toCharArray();

        for (int i = 20; i < 25; i++) {
            pwd[i] = combined[random.nextInt(combined.length)];
        }


        installParams.put(key, String.valueOf(pwd));

        // Clears the local character array once the password is stored; the stored String copy is
        // what later steps use.
        Arrays.fill(pwd, '\000');
    }
      
    // Loads a properties file into a SortedProperties; a missing file raises the restart-file
    // error instead of returning empty properties.
    private Properties getProperties(String filename) throws IOException
    {
        Properties properties = new SortedProperties();
        File file = Files.file(filename);
        if (file.exists())
        {
            InputStream in = null;
            try
            {
                in = Files.inputStream(file);
                properties.load(in);
            } finally {
                // Closing in finally releases the stream even when loading fails.
                Closeables.close(in);
            }
        }else{
            throw new IOException(SetupMessages.getString("ERR_RESTART_FILE_NOT_EXIST"));
        }
        return properties;
    }
    
    
    
    // Non-password form: reads and stores the value under key itself.
    private static String settingValue(Console console, ConfigurationBuilder conf, Map<String, String> installParams, String key, Setting setting)
            throws Exception
            {
        return settingValue(console, conf, installParams, key, setting, false, null);
            }

    // Returns a builder for poolName plus the suffix, or poolName when the suffix is null. The
    // builder is seeded with every property of the base pool poolName, so derived pools inherit
    // its connection settings.
    private static ConfigurationBuilder configurationBuilder(Configurations existing, String poolName, String poolSuffix)
    {
        String fullyQualifiedName = poolSuffix == null ? poolName : poolName + poolSuffix;
        ConfigurationBuilder defaults = ConfigurationBuilder.defaults(existing);
        ConfigurationBuilder pool = ConfigurationBuilder.builder(defaults, existing, fullyQualifiedName);
        Configuration existingConf = existing.get(poolName);
        if (existingConf != null) {
            for (String name : existingConf.propertyNames()) {
                String value = existingConf.get(name);
                pool.add(name, value);
            }
        }

        return pool;
    }

    // Resolves one value and optionally adds it to a pool builder. Passwords are looked up under a
    // key chosen by user name; other values come from key. Simple mode with a value present skips
    // the prompt. Advanced mode, or a missing value, prompts and records the answer in
    // installParams.
    private static String settingValue(Console console, ConfigurationBuilder conf, Map<String, String> installParams, String key, Setting setting, boolean isPassword, String user)
            throws Exception
            {
        String val = null;
        String pwKey = null;
        // Each fixed user maps to its own password key; any other user, such as a custom gateway
        // user, shares db.password.
        if (isPassword) {
            if (user.equalsIgnoreCase("ORDS_PUBLIC_USER")) {
                pwKey = "user.public.password";
            } else if (user.equalsIgnoreCase("APEX_LISTENER")) {
                pwKey = "user.apex.listener.password";
            } else if (user.equalsIgnoreCase("APEX_REST_PUBLIC_USER")) {
                pwKey = "user.apex.restpublic.password";
            } else {
                pwKey = "db.password";
            }
            val = installParams.get(pwKey);

            // Outside wallet mode a non-empty password is wrapped once and prefixed with @; the
            // prefix check stops a value that was already stored from being wrapped again on a
            // later call.
            if (!useWallet) {
                if ((!nullOrEmpty(val)) && (!val.startsWith("@"))) {
                    val = "@" + Passwords.goingOut(val);
                    installParams.put(pwKey, val);
                }
            }
        }
        else {
            val = installParams.get(key);
        }

        if (console != null)
        {
            if ((isSimpleInstall) && (!nullOrEmpty(val)))
            {
                if (conf != null) {
                    conf.add(key, val);
                }
            }
            else
            {
                if (isPassword)
                {
                    val = setting.prompt(console, user);
                    installParams.put(pwKey, val);
                }
                else {
                    // A known value becomes the prompt's default, so the user can accept it as is.
                    if (!nullOrEmpty(val)) {
                        setting.setDefaultValue(val);
                    }
                    val = setting.prompt(console, conf);
                    installParams.put(key, val);
                }

                if (conf != null) {
                    // Prompted passwords always land under db.password in the pool, whatever the
                    // password key used in installParams.
                    if (isPassword) {
                        conf.add("db.password", val);
                    } else {
                        conf.add(key, val);
                    }
                }
            }
        }
        else
        {
            // Without a console only simple mode can proceed, and only if the value is already
            // known; the error names the password key or the setting key.
            if (!isSimpleInstall) {
                throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
            }
            if (nullOrEmpty(val)) {
                throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", new Object[] { isPassword ? pwKey : key }));
            }

            if (conf != null) {
                conf.add(key, val);
            }
        }
        return val;
    }
    
    // Shared prompt definitions. Their defaults may be changed by setDefaultValue in settingValue,
    // and that change remains on these static objects.
    private static Setting PASSWORD = Setting.setting("DB_PWD", "db.password", null, true);
    private static Setting PORT = Setting.setting("DB_SERVER_PORT", "db.port", "1521");


    static final String RT_SUFFIX = "_rt";
    static final String PU_SUFFIX = "_pu";
    static final String WWV_FLOW_EPG_INCLUDE_MOD = "wwv_flow_epg_include_modules.authorize";
    static final String TYPE_PLSQL = "plsql";

    private static Setting SERVER = Setting.setting("DB_SERVER_NAME", "db.hostname", "localhost");
    private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME", "db.servicename", null);
    // Yes/no choices are interpreted only by comparing the answer with 1; any other answer is
    // handled as the second option.
    private static final Setting SERVICE_OR_SID = Setting.setting("DB_CHOOSE_SID_OR_SERVICE", null, "1", false, new String[]{"1", "2"});
    private static Setting SID = Setting.setting("DB_SERVICE_ID", "db.sid", "xe");


    private static final Setting PROMPT_USE_APEX_REST = Setting.setting("PROMPT_REST_CREDENTIALS", null, "1", false, new String[]{"1", "2"});
    private static final Setting PROMPT_USE_PLSQL_GATEWAY = Setting.setting("PROMPT_PLSQL_GATEWAY", null, "1", false, new String[]{"1", "2"});
    private static final Setting PROMPT_INSTALL_ORDS_SCHEMA = Setting.setting("PROMPT_ORDS_SCHEMA", null, "1", false, new String[]{"1", "2"});
    private static Setting PROMPT_ENTER_GATEWAY_USER = Setting.setting("PLSQL_GATEWAY_USER", "db.username", "APEX_PUBLIC_USER");
    private static final Setting PROMPT_CONFIG_SDW = Setting.setting("PROMPT_CONFIGURE_SDW", null, "1", false, new String[]{"1", "2"});
    // Container names skipped by getPdbInfo, compared in uppercase.
    private static final Set<String> EXCLUDE_PDBS = Immutables.sets().builder().add(Iterables.iterable(new String[] { "CDB$ROOT", "PDB$SEED", "PAASSEED" })).build();
    private static final Log LOG = Log.get(Setup.class);


    // Shared by static and instance methods. It is set by execute and restfulServicesConf and read
    // by the prompt steps and settingValue, so it must be set before any of them runs.
    private static boolean isSimpleInstall;

    // Set only by setAtpDefaultValues; when true, settingValue stores passwords without wrapping
    // them.
    private static boolean useWallet;
        }
