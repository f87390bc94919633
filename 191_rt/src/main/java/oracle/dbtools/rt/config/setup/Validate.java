/*
 * Runs the validate command. It loads install parameters in simple mode when the silent flag is
 * given and in advanced mode otherwise. Connection details come either from the existing
 * configuration named after the database option plus "_pu", or from the parameters and console
 * prompts. After a connection URL is built and SchemaSetup accepts the validate values, it runs
 * the installer class from the values map, but only when the installer parameter is validate or
 * cdb.validate. A sqldev-created parameter file forces silent mode and is deleted at the end. A
 * missing parameter map, an unknown database or a failing installer is thrown to the caller, and
 * the public static helpers receive the silent flag as an argument.
 */
package oracle.dbtools.rt.config.setup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(name = "validate", 
description = @TranslatableText(type = SetupMessages.class, id = "VALIDATE_DESCR"),
options = {
@Option(name = "database", description = @TranslatableText(type = SetupMessages.class, id = "VALIDATE_DB_OPTION")),
@Option(name = "parameterFile", description = @TranslatableText(type = SetupMessages.class, id = "PARAMETERFILE")),
@Option(name = "logDir", description = @TranslatableText(type = SetupMessages.class, id = "INSTALL_LOGDIR")),
@Option(name = "silent", description = @TranslatableText(type = SetupMessages.class, id = "SILENT_OPTION"),hasArgument=false) })
public class Validate implements CommandProvider {
	// The existing named configurations, in which the database option is looked up.
	private final MutableConfigurations confs;
	private final Factory factory;
	private final File war;

	@Inject
	Validate(
			MutableConfigurations confs,
			@Named("war") Path war,
			Factory factory){
		this.confs = confs;
		this.war = war.toFile();
		this.factory =factory;
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {

		String dbName = (String)values.get("database");
		String paramFile = (String)values.get("parameterFile");
		String promptMode =null;
		// "silent" takes no argument, so its mere presence selects simple prompting. isSilentMode
		// is a static field, so it is reset here on every call.
		if (Boolean.TRUE.equals(values.get("silent"))){
			isSilentMode= true;
			 promptMode="simple";
		}
		else{
			isSilentMode= false;
			promptMode="advanced";
		}
		// promptMode tells InstallParams whether to gather values in simple or advanced style, and
		// the logDir option is passed through unchanged.
		Map<String, String> installParams = InstallParams.getInstallParameters(war,promptMode,paramFile,(String)values.get("logDir"));

		if(installParams==null){throw new Exception(SetupMessages.getString("ERR_INSTALL_PARAMS"));}
		boolean isSQLDevParam=false;
		if(!NullOrEmpty.nullOrEmpty(installParams.get("file.creator")) && (installParams.get("file.creator")).equals("sqldev") ){
			isSQLDevParam=true;
			installParams.put("install.type", "install.simple");
			// A sqldev parameter file forces silent mode even without the silent flag, so the
			// values in the file are used without prompting.
			isSilentMode=true;
		}
		Console console = Console.console();
		Configurations existing = confs;
		String dbUrl = null;
		if(dbName != null){
			// The database option is lower-cased and suffixed, so "--database Sales" looks up the
			// configuration sales_pu; an unknown name throws.
			String confName = dbName.toLowerCase()+"_pu";
			if(existing.get(confName)==null){
				throw new Exception(SetupMessages.format("ERR_INVALID_DBCONFIG",dbName,confName));
			}else{ 
				setParamValues(existing,installParams,confName);
			}
		} else {
		    // With no database option and no bequeath connection, connection details come from the
		    // parameters and console prompts.
		    if(!Boolean.valueOf(installParams.get("bequeath.connect")) ){
			databaseInfo(console,installParams, isSilentMode);
		   }
		}
		
		// The URL is built from whichever source filled the connection keys; bequeath connections
		// leave dbUrl null.
		if(!Boolean.valueOf(installParams.get("bequeath.connect")) )
			  dbUrl = SchemaSetup.getDbUrl(installParams);

		if(isSilentMode)
	         installParams.put("rest.services.ords.add","true");

		if(	SchemaSetup.getValidateParams(console,installParams,dbUrl)){
			// The installer runs only when the parameter map's installer entry is validate or
			// cdb.validate; the class itself still comes from the values map and is skipped when
			// null.
			if(!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && (installParams.get("installer").equals("cdb.validate") || installParams.get("installer").equals("validate")) ){
			Class<CommandProvider> type = (Class<CommandProvider>)values.get("installer");
			if(type!=null){
				CommandProvider installProvider = factory.newInstance(type);
				Map<String, Object> requiredValues = (Map) Maps.builder().add("install.params", installParams).build();
				try {
					installProvider.execute(requiredValues);
				} catch (Exception e) {
					LOG.warning(e.getMessage());
					// The failure is logged and then rethrown, so the sqldev cleanup below does
					// not run when the installer fails.
					throw e;
				}
			}
		 }
		}
		if(isSQLDevParam)
        	cleanup(paramFile);	 

	}

	// Fills db.hostname, db.port and one of db.servicename or db.sid. A key already present in the
	// map, even with an empty value, settles service name versus SID without asking; a console
	// user chooses only when neither key exists. Every failure, including the exceptions from
	// settingValue, is logged and swallowed, so callers cannot tell from the return whether the
	// details were gathered.
	public static void databaseInfo(Console console, Map<String, String> installParams, boolean isSilentMode) throws Exception{
		try {
			settingValue(console,installParams,"db.hostname",SERVER,isSilentMode);
			settingValue(console,installParams,"db.port",PORT,isSilentMode);
			if (installParams.containsKey("db.servicename")) {
				settingValue(console,installParams,"db.servicename",SERVICE_NAME,isSilentMode);
			} else if (installParams.containsKey("db.sid")) {
				settingValue(console,installParams,"db.sid",SID,isSilentMode);
			} else {
				if (console != null) {
					String choice = SERVICE_OR_SID.prompt(console);
					if ("1".equals(choice)) {
						settingValue(console,installParams,"db.servicename",SERVICE_NAME,isSilentMode);
					} else {
						settingValue(console,installParams,"db.sid",SID,isSilentMode);
					}
				}else if (isSilentMode){
					String keys = "db.servicename or db.sid";
					LOG.warning(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", keys));
					return;
				}else{
					LOG.warning(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
					return;
				}
			}
		} catch (Exception e) {
			LOG.warning(e.getMessage());
			return;
		}
	}
	
	// With a console, non-silent mode prompts for the key using the current value as the default,
	// while silent mode prompts only when the value is missing; prompted values are stored back
	// into installParams. Without a console, non-silent mode throws and silent mode throws only
	// for a missing value.
	public static String settingValue(Console console,Map<String, String> installParams, String key, Setting setting,boolean isSilentMode)throws Exception{
		String val =installParams.get(key);
		if(console != null ) {
	     if(!isSilentMode || NullOrEmpty.nullOrEmpty(val)) {
	    	if(!NullOrEmpty.nullOrEmpty(val)){
	    		 setting.setDefaultValue(val);
	    	 }
	            val = setting.prompt(console);
	            installParams.put(key, val);
	        }
		}else{
		      if(!isSilentMode){
			     throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
			}
		      else if(NullOrEmpty.nullOrEmpty(val)){
				throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE",key));	
			}

		}
		return val;
	}
	// Copies host, port, service name and SID from the named configuration, falling back to the
	// defaults configuration for each key that is null or empty there. For example, a
	// configuration without db.port and defaults with db.port=1521 yields 1521. Both service keys
	// are written, so either may end up null; a missing named configuration leaves the map
	// unchanged.
	public static void setParamValues(Configurations existing, Map<String, String> installParams, String confName){
		Configuration def = existing.get("defaults");
		Configuration conf = existing.get(confName);
		if(conf!= null){
			String value =null;
			value= (!NullOrEmpty.nullOrEmpty(conf.get("db.hostname"))) ? (conf.get("db.hostname")):(def.get("db.hostname"));
			installParams.put("db.hostname", value);
			value= (!NullOrEmpty.nullOrEmpty(conf.get("db.port"))) ? (conf.get("db.port")):(def.get("db.port"));
			installParams.put("db.port", value);
			value= (!NullOrEmpty.nullOrEmpty(conf.get("db.servicename"))) ? (conf.get("db.servicename")):(def.get("db.servicename"));
			installParams.put("db.servicename", value);
			value= (!NullOrEmpty.nullOrEmpty(conf.get("db.sid"))) ? (conf.get("db.sid")):(def.get("db.sid"));
			installParams.put("db.sid", value);
			
		}
	}
	// Deletes the given parameter file if it exists.
	public static void cleanup(String filename) throws IOException{
		File sqldevFile =Files.file(filename);
		if(sqldevFile.exists()){
			sqldevFile.delete();

		}

	}
	private static Setting PORT = Setting.setting("DB_SERVER_PORT", "db.port", "1521");
	private static Setting SERVER = Setting.setting("DB_SERVER_NAME", "db.hostname", "localhost");
	private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME", "db.servicename", null);
	private static final Setting SERVICE_OR_SID = Setting.setting("DB_CHOOSE_SID_OR_SERVICE", null, "1", false, "1","2");
	private static Setting SID = Setting.setting("DB_SERVICE_ID", "db.sid", "xe");
	private static final Log LOG = Log.get(Validate.class);
	// Set by execute and passed to the static helpers as an argument.
	private static boolean isSilentMode=false;

}
