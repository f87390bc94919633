/*
 * Runs the uninstall command. It loads install parameters for the chosen uninstall type, which
 * defaults to "advanced". It then gathers the database host, port and either a service name or a
 * SID, from the parameters or through console prompts, and builds a connection URL from them. Once
 * SchemaSetup accepts the uninstall values, it runs the installer command class passed in the
 * values map with the same parameter map. A parameter file whose file.creator is "sqldev" forces a
 * simple install and is deleted at the end or on an early return after a connection-detail
 * failure. The isSilentMode field, set in execute, decides whether settingValue prompts for a
 * value or requires it.
 */
package oracle.dbtools.rt.config.setup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(name="uninstall",
		 description=@TranslatableText(type=SetupMessages.class,id="UNINSTALL_DESCRIPTION"),
		 options={@Option(name="parameterFile",
				 description=@TranslatableText(type=SetupMessages.class,id="PARAMETERFILE")),
				 @Option(name="logDir",
						 description=@TranslatableText(type=SetupMessages.class,id="INSTALL_LOGDIR"))},
				 arguments=@Argument(name="uninstalltype",
				 description=@TranslatableText(type=SetupMessages.class,id="UNINSTALL_TYPE")))

public class Uninstall implements CommandProvider {
	private final Factory factory;
	// Handed to InstallParams so it can locate the install parameters; factory builds the
	// installer command that runs afterwards.
	private final File war;
	@Inject
	Uninstall(@Named("war") Path war, Factory factory) {
		this.war = war.toFile();
		this.factory =factory;
	}
	
	// Set on each execute call from InstallParams.simpleInstall and read by settingValue to choose
	// between prompting and requiring values.
	private boolean isSilentMode;
	@Override
	public void execute(Map<String, Object> values) throws Exception {
		String paramFile = (String)values.get("parameterFile");
		String uninstallType =(String) values.get("uninstalltype");
		if(NullOrEmpty.nullOrEmpty(uninstallType)) uninstallType="advanced";
		// A null parameter map ends the command with only a warning; no parameter file is removed
		// here because the sqldev check has not run yet.
		Map<String, String> installParams = InstallParams.getInstallParameters(war,uninstallType,paramFile,(String)values.get("logDir"));if(installParams==null){LOG.warning(SetupMessages.getString("ERR_INSTALL_PARAMS"));return;}
		boolean isSQLDevParam=false;
		// A parameter file written with file.creator=sqldev is switched to a simple install, so
		// values already in the file are used without prompting.
		if(!NullOrEmpty.nullOrEmpty(installParams.get("file.creator")) && (installParams.get("file.creator")).equals("sqldev") ){
			isSQLDevParam=true;
			installParams.put("install.type", "install.simple");
		}
		isSilentMode = InstallParams.simpleInstall(installParams);
		Console console = Console.console();
		String dbUrl = null;
		// With bequeath.connect true, no host, port or service is gathered and dbUrl stays null
		// when it reaches SchemaSetup.
		if (!Boolean.valueOf(installParams.get("bequeath.connect"))) {
			try {
				settingValue(console,installParams,"db.hostname",SERVER);
				settingValue(console,installParams,"db.port",PORT);
				// In simple mode an existing service name wins over a SID; in every other case,
				// including advanced mode with both keys set, the user must choose between them.
				if (!NullOrEmpty.nullOrEmpty(installParams.get("db.servicename")) && isSilentMode) {
					settingValue(console,installParams,"db.servicename",SERVICE_NAME);
				} else if (!NullOrEmpty.nullOrEmpty(installParams.get("db.sid")) && isSilentMode) {
					settingValue(console,installParams,"db.sid",SID);
				} else {
					if (console == null) {
						if (isSilentMode) {
							String keys = "db.servicename or db.sid";
							LOG.warning(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", keys));
							if(isSQLDevParam) cleanup(paramFile);
							return;
						} else {
							LOG.warning(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
							if(isSQLDevParam) cleanup(paramFile);
							return;
						}
					} else {
						// Choice "1", the default, keeps the service name and drops any db.sid;
						// any other answer keeps the SID and drops db.servicename, so only one
						// form reaches getDbUrl.
						String choice = SERVICE_OR_SID.prompt(console);
						if ("1".equals(choice)) {
							settingValue(console,installParams,"db.servicename",SERVICE_NAME);
							installParams.remove("db.sid");
						} else {
							settingValue(console,installParams,"db.sid",SID);
							installParams.remove("db.servicename");
						}
					}
				}

				dbUrl = SchemaSetup.getDbUrl(installParams);
			} catch (Exception e) {
				LOG.warning(e.getMessage());
				if(isSQLDevParam) cleanup(paramFile);
				return;
			}
		}
		 if(isSilentMode)
	         installParams.put("rest.services.ords.add","true");
		
		
		if(SchemaSetup.getUninstallParams(console,installParams,dbUrl)){
			//run the installer
			Class<CommandProvider> type = (Class<CommandProvider>)values.get("installer");
			if(type!=null){
				CommandProvider installProvider = factory.newInstance(type);
				Map<String, Object> requiredValues = (Map) Maps.builder().add("install.params", installParams).build();
				try {
					// A failing installer is logged rather than rethrown, so a sqldev parameter
					// file is still removed below.
					installProvider.execute(requiredValues);
				} catch (Exception e) {
					LOG.warning(e.getMessage());
				}
			}
		
		 }
		
		if(isSQLDevParam)
        	cleanup(paramFile);	 
	}
	
	// Returns the value for key. With a console, advanced mode prompts every time and simple mode
	// prompts only when the value is missing; prompted answers are written back into
	// installParams. Without a console, advanced mode throws and simple mode throws only for a
	// missing value. For example, simple mode with db.port=1522 returns 1522 without a prompt.
	private String settingValue(Console console,Map<String, String> installParams, String key, Setting setting)throws Exception{
		String val =installParams.get(key);
		if(console != null ) {
	     if(!isSilentMode || NullOrEmpty.nullOrEmpty(val)) {
	    	 if(!NullOrEmpty.nullOrEmpty(val)){
	    		 // The current value is offered as the prompt default in place of the Setting's
	    		 // own default.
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
	// Removes the sqldev-created parameter file if it exists.
	private void cleanup(String filename) throws IOException{
		File sqldevFile =Files.file(filename);
		if(sqldevFile.exists()){
			sqldevFile.delete();
		}

	}
	
	 // Each Setting is built from a message key, the parameter key and a default value, for
	 // example db.port with 1521 and db.sid with xe.
	 private static Setting PORT = Setting.setting("DB_SERVER_PORT", "db.port", "1521");
	  private static Setting SERVER = Setting.setting("DB_SERVER_NAME", "db.hostname", "localhost");
	  private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME", "db.servicename", null);
	  private static final Setting SERVICE_OR_SID = Setting.setting("DB_CHOOSE_SID_OR_SERVICE", null, "1", false, "1","2");
	  private static Setting SID = Setting.setting("DB_SERVICE_ID", "db.sid", "xe");
	  private static final Log LOG = Log.get(Uninstall.class);

}
