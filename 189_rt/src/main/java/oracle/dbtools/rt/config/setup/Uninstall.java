/*
 * Runs the uninstall command by loading the parameter map through InstallParams and filling in
 * database connection values, either from the console or from the map itself in silent mode. It
 * then lets SchemaSetup gather the uninstall details and hands the map, under "install.params", to
 * the command provider class passed as "installer". execute sets isSilentMode before any
 * settingValue call, because settingValue reads that field. A parameter file created by sqldev is
 * deleted at the end, but only when execute runs to completion without an early return.
 */
package oracle.dbtools.rt.config.setup;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.di.Factory;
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

/**
 * Perform a uninstall.
 */
@Provides
@Command (
      name        = "uninstall"
  ,   description = @TranslatableText(
      type = SetupMessages.class,
      id   =  "UNINSTALL_DESCRIPTION"
    )
  ,  
  options   = 
  { 
    @Option (
        name        = "parameterFile",
        description = @TranslatableText(
            type = SetupMessages.class,
            id =  "PARAMETERFILE"
          )
    ),
    @Option (
        name        = "logDir",
        description = @TranslatableText(
            type = SetupMessages.class,
            id =  "INSTALL_LOGDIR"
          )
    )
  },
  arguments = 
   @Argument (
       name        = "uninstalltype",
      description = @TranslatableText(
          type = SetupMessages.class,
          id   = "UNINSTALL_TYPE"
        )
      )
    )
public class Uninstall implements CommandProvider
{
  /**
   * Create a new {@code Uninstall}.
   */
  @Inject
  Uninstall(@Named("war") File war, Factory factory)
  {
    this.war = war;
    this.factory = factory;
  }

  @Override
  public void execute(Map<String, Object> values) throws Exception {
	  
	  String paramFile     = (String)values.get("parameterFile");
	  String uninstallType = (String)values.get("uninstalltype");
	  // A missing or empty type falls back to "advanced", which means interactive prompting.
	  if(NullOrEmpty.nullOrEmpty(uninstallType)) {
		  uninstallType = "advanced";
	  }
	  // Get the params list, note if it is for SQLDev so it can be cleaned up
	  Map<String, String> installParams = InstallParams.getInstallParameters(war, uninstallType, paramFile, (String)values.get("logDir"));
	  if(installParams==null) {
		  LOG.warning(SetupMessages.getString("ERR_INSTALL_PARAMS"));
		  return;
	  }
	  boolean isSQLDevParam = false;
	  // A file with creator "sqldev" is forced to a simple install, and the flag set here makes
	  // execute delete the file afterwards.
	  if(!NullOrEmpty.nullOrEmpty(installParams.get("file.creator"))) {
		  if(installParams.get("file.creator").equals("sqldev")) {
			  isSQLDevParam = true;
			  installParams.put("install.type", "install.simple");
		  }	  
	  }
	  isSilentMode = InstallParams.simpleInstall(installParams);
	  Console console = System.console();
	  String dbUrl = null;
	  // workout db connect details
	  if(!Boolean.valueOf(installParams.get("bequeath.connect"))) {
	      try {
	          settingValue(console, installParams, "db.hostname", SERVER);
		      settingValue(console, installParams, "db.port", PORT);
		      // In silent mode a service name that is already given wins over a SID. In every
		      // other case the user has to choose one of the two.
		      if(!NullOrEmpty.nullOrEmpty(installParams.get("db.servicename")) && isSilentMode) {
		    	  settingValue(console, installParams, "db.servicename", SERVICE_NAME);
		      } else if(!NullOrEmpty.nullOrEmpty(installParams.get("db.sid")) && isSilentMode) {
		    	  settingValue(console, installParams, "db.sid", SID);
		      } else {
		    	  // Reaching this point in silent mode means neither db.servicename nor db.sid is
		    	  // set.
		    	  if(console == null)
		    	  {
		    	    	if(isSilentMode) {
		        		  String keys = "db.servicename or db.sid";
			        	  LOG.warning(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", keys));
			        	  return;
			    	    }
		    		  LOG.warning(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
		    		  return;
		    	  }
		    	  
			      String choice = SERVICE_OR_SID.prompt(console);
					// Only one identifier is kept, so the key that was not chosen is removed from
					// the map.
					if("1".equals(choice)) {
						settingValue(console, installParams, "db.servicename", SERVICE_NAME);
						installParams.remove("db.sid");
					} else {
						settingValue(console, installParams, "db.sid", SID);
						installParams.remove("db.servicename");
					}
		      }
	
	          dbUrl = SchemaSetup.getDbUrl(installParams);
	      }
	      catch(Exception e) {
	    	 LOG.warning(e.getMessage());
	    	 return;
	      }
	  }
	  
	  if(isSilentMode) {
		  installParams.put("rest.services.ords.add","true");
	  }
	  // If this returns false, no installer runs, but the sqldev cleanup below still happens.
	  if(SchemaSetup.getUninstallParams(console, installParams, dbUrl))
	  {
		  	    @SuppressWarnings("unchecked")
				Class<CommandProvider> type = (Class<CommandProvider>)values.get("installer");
				if(type!=null) {
				    CommandProvider installProvider = (CommandProvider) factory.newInstance(type);
				    
				    @SuppressWarnings({ "unchecked", "rawtypes" })
					Map<String,Object> requiredValues = (Map)
				            Maps.builder().
				            add("install.params", (Object)installParams).
				            build();
				    try {
				    	installProvider.execute(requiredValues);
				    }
					catch(Exception e) {
						// Installer failures are logged rather than rethrown, so the parameter
						// file cleanup still runs.
						LOG.warning(e.getMessage());
				    }		
				}
	    }
	  if(isSQLDevParam) {
		  cleanup(paramFile);
	  }

  }

  // With a console, this prompts unless the run is silent and a value is already present, and it
  // offers any existing value as the default. For example, a silent run with db.port "1522"
  // returns "1522" without prompting. Without a console, advanced mode always throws, and silent
  // mode throws when the value is empty.
  private String settingValue(Console console, Map<String, String> installParams, String key, Setting setting) throws Exception
  {
  	String val = installParams.get(key);
  	if(console!=null) {
	  	if(!isSilentMode || NullOrEmpty.nullOrEmpty(val)) {
	  		if(!NullOrEmpty.nullOrEmpty(val)) {
	  			setting.setDefaultValue(val);
	  		}
	  		// if we are not in silent mode the given value is offered as the default to allow edit
	  		val = setting.prompt(console);
			installParams.put(key, val);
	  	}
  	} else {
  		if(!isSilentMode) {
	  		throw new Exception(SetupMessages.getString("ERR_NO_CONSOLE_ADVANCED"));
	  	}
  		if(NullOrEmpty.nullOrEmpty(val)) {
  			 throw new Exception(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE",key));
  		}
  	}
		return val;
	}

	private void cleanup(String filename) throws IOException {
		File f = Files.file(filename);
		// Nothing is done when the file is absent.
		if(f.exists()) {
			f.delete();
		}
	}
	
	private final Factory factory;
  private final File war;
  
  // Written by execute and read by settingValue for the same run.
  private boolean isSilentMode;
  
  // predefined install settings
  private static Setting PORT = Setting.setting("DB_SERVER_PORT", "db.port", "1521");
  private static Setting SERVER = Setting.setting("DB_SERVER_NAME", "db.hostname", "localhost");
  private static Setting SERVICE_NAME = Setting.setting("DB_SERVICE_NAME", "db.servicename", null);
  // This prompt is not tied to a parameter key, and its answer is compared with "1" in execute to
  // choose between service name and SID.
  private static final Setting SERVICE_OR_SID = Setting.setting(
		    "DB_CHOOSE_SID_OR_SERVICE", null,
		    "1", 
		    false, 
		    "1" /* default choice 1 for service */, 
		    "2"); 
  private static  Setting SID = Setting.setting("DB_SERVICE_ID", "db.sid", "xe");

 
  
  /**
   * Set up the logger for this class.
   */
  private static final Log LOG = Log.get(Uninstall.class);
}
