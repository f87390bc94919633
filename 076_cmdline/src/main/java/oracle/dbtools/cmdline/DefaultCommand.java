/*
 * Implements the install command. It first inspects the configuration folder and, based on that
 * state, runs at most one follow-up command: migrate, migrateV2, verify-schema or setup. Each
 * follow-up command is looked up as a class in the incoming values map under its command name,
 * created through the injected factory, and given a reduced map of installer settings. The
 * parameter properties file is loaded only after that step. The standalone decision that follows
 * may write that file back, and when standalone is not started the file may be deleted.
 */
package oracle.dbtools.cmdline;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.file.ConfigurationFiles;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Command(name = "install"
		,description=@TranslatableText(
				type=CommandMessages.class
				,id="DEFAULT_CMD_DESCRIPTION"
				)
		,options = { @Option(name = "parameterFile"
				, description=@TranslatableText(
						type=CommandMessages.class
			            ,id="PARAMETERFILE"))
                , @Option(name = "preserveParamFile"
                ,hasArgument=false
                , description=@TranslatableText(
                        type=CommandMessages.class
                        ,id="PRESERVEPARAMFILE_OPTION"))
				, @Option(name = "logDir"
				, description=@TranslatableText(
				type=CommandMessages.class
		            ,id="INSTALL_LOGDIR")) }
		, arguments = { @Argument(name = "installtype"
		       , description=@TranslatableText(
		    		type=CommandMessages.class
		            ,id="INSTALL_TYPE")) }
)
@Provides
public class DefaultCommand implements CommandProvider {

	// The configuration folder. Its contents decide which follow-up command execute runs.
	private final File conf;
	private final Factory factory;
	// The deployed archive. Its parent folder is where the default parameter file is looked for
	// when no parameterFile option is given.
	private final File war;
	private static final String APEX_CONFIG_XML ="apex-config.xml";
	
	@Inject
	public DefaultCommand(@Named("war") File war,@Named("conf-folder") File conf,Factory factory) {
		this.war=war;
		this.conf=conf;
		this.factory=factory;
	}
	/*
	 * Alter command sequence by changing state variable (based on conf directory)
	 * Add standalone command as needed
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void execute(Map<String, Object> values) throws Exception {
		boolean promptStandalone=true;
		boolean startStandalone=false;
		// Only these five entries reach migrate, migrateV2, verify-schema or setup. The installer
		// class is passed through unchanged, and an empty or missing installtype becomes "simple".
		Map<String, Object> requiredValues = (Map) Maps.builder().add("installer",(Class<?>)values.get("installer"))
				.add("installtype",getInstallType((String)values.get("installtype")))
                .add("paramfile",(String)values.get("parameterFile"))
                .add("preserveParamFile",(Boolean)values.get("preserveParamFile"))
                .add("logDir",(String)values.get("logDir")).build();
		// Example: an existing folder that ConfigurationFiles reports as configured but not
		// needing the V2 migration gives VERIFY_SCHEMA, so verify-schema runs before the
		// standalone decision.
		ConfigState state=configState(conf);
		switch(state){
		case NEEDS_MIGRATE_V1:
			CommandProvider migrate=command(values,"migrate");
			migrate.execute(requiredValues);
			break;
        case NEEDS_MIGRATE_V2:
            CommandProvider migrateV2=command(values,"migrateV2");
            migrateV2.execute(requiredValues);
            break;
		case VERIFY_SCHEMA:
			CommandProvider  verifySchema=command(values,"verify-schema");
			verifySchema.execute(requiredValues);
			break;
		case NEEDS_CONFIG:
			CommandProvider setup=command(values,"setup");
			setup.execute(requiredValues);
			break;
		case CONFIGURED:
			break;
		default:
			break;
		}
		// The parameter file is read after the state command has run, so the properties reflect
		// the file as it is at this point. A missing file yields empty properties rather than an
		// error.
		String paramFile=getParamFile(values);
		Properties props=getProperties(paramFile);
		if(promptStandalone){
			startStandalone=standaloneMode(values,props,paramFile);
		} 
		if (startStandalone){
			// The standalone command receives the loaded properties object itself, which may have
			// just been updated by standaloneMode, and the state name as text, for example
			// "NEEDS_CONFIG".
			Map<String, Object> standAloneValues =(Map) Maps.builder().add("installtype",getInstallType((String)values.get("installtype")))
	                .add("paramfile",(String)values.get("parameterFile"))
	                .add("install.params",props)
	                .add("config.state",state.toString()).build();
			CommandProvider standalone=command(values,"standalone");
			standalone.execute(standAloneValues);
		} else {
			// This branch is reached only when standalone mode was not chosen.
			cleanup(props,paramFile);
		}

	}
	// Resolves apex-config.xml under the given folder. Its presence in an unconfigured folder is
	// what selects the V1 migration.
	File apexConfigXml(File home) {
		return Files.file(home, APEX_CONFIG_XML);
	}
	@SuppressWarnings("unchecked")
	private CommandProvider command(Map<String, Object> cmds, String cmdName) {
		Class<CommandProvider> type=(Class<CommandProvider>)cmds.get(cmdName);
		CommandProvider provider = factory.newInstance(type);
		return provider;
	}

	// The decision order is as follows. A missing folder gives NEEDS_CONFIG. A configured folder
	// is checked for the V2 migration first and otherwise gets schema verification. An
	// unconfigured folder gets the V1 migration only if apex-config.xml exists, and NEEDS_CONFIG
	// otherwise.
	private ConfigState configState(File loc) throws Exception
	{
		boolean exists=loc.exists();
		if(exists){
			boolean configured = configured(loc);
			if(configured){
	            if(needsMigrateV2(loc)){
	                return ConfigState.NEEDS_MIGRATE_V2;
	            } else {
	                return ConfigState.VERIFY_SCHEMA;
	            }
			} else {
				if(needsMigrateV1(loc)){
				    return ConfigState.NEEDS_MIGRATE_V1;
				} else {
					return ConfigState.NEEDS_CONFIG;
				}
			}
		} else {
			return ConfigState.NEEDS_CONFIG;
		}
	}
	private boolean configured(File home)
	{
		return ConfigurationFiles.isConfigured(home);
	}
	private boolean needsMigrateV1(File home)
	{
		File apexConfig=apexConfigXml(home);
		return apexConfig.exists();
	}
	private boolean needsMigrateV2(File home) throws Exception {
	    return ConfigurationFiles.isMigrateV2(home);
	}
    
	
	/*
	 * prompt if to run standalone
	 * @param values
	 * @param props
	 * @param paramFileName
	 * @return true if running Standalone mode
	 */
	private boolean standaloneMode(Map<String, Object> values,Properties props,String paramFileName) throws IOException {
		String installvalue=((String)props.get("standalone.mode"));
		Console console=Console.console();
		String installType=(String)values.get("installtype");	
		// With no console, the stored standalone.mode decides, defaulting to false when it is
		// empty. Boolean.parseBoolean treats any text other than "true" (in any case) as false.
		if(console==null){
			 if (NullOrEmpty.nullOrEmpty(installvalue)){
				 return false;
			 }
			 return Boolean.parseBoolean(installvalue);
		} else if((installType==null || installType.equals("simple")) && !NullOrEmpty.nullOrEmpty(installvalue)){
			return Boolean.parseBoolean((installvalue));	
		} else {
			boolean isStandalone = false;

			// An answer of "1" means standalone; any other answer means not.
			String newValue =STANDALONE.prompt(console);
			if(newValue.equals("1")) {
			    isStandalone=true;
			}
			
			// The file is rewritten only when the value was absent or differs from the answer. For
			// example, a stored "true" and an answer of "2" writes "false".
			if (NullOrEmpty.nullOrEmpty(installvalue) 
					|| (Boolean.parseBoolean(installvalue))!=isStandalone){
				props.put("standalone.mode",Boolean.toString(isStandalone));
				writeProperties(props, paramFileName);
			} 
			return isStandalone;	
		}
	}
	private String getParamFile(Map<String, Object> values){
		String paramFile=(String)values.get("parameterFile");	
		if(NullOrEmpty.nullOrEmpty(paramFile)){
			// The default location is built by plain string concatenation of the war's parent path
			// and the install-params constant.
			paramFile=war.getParentFile().getPath()+InstallConstants.INSTALL_PARAMS_XML;
		} 
		return paramFile;
	}

	/*
	 * if no installType then simple
	 * @param installType
	 */
	private String getInstallType(String installType){
		if (NullOrEmpty.nullOrEmpty(installType)){
			return "simple";
		} else {
			return installType;	
		}
	}

	/*
	 * get existing params
	 * @param filename
	 * @throws IOException
	 */
	private Properties getProperties(String filename)throws IOException{

		// When the file does not exist, an empty instance is returned, so callers never receive
		// null.
		Properties properties = new SortedProperties();
		File file = Files.file(filename);
		if (file.exists()) {
			InputStream in = null;
			try {
				in = Files.inputStream(file);
				properties.load(in);
			} finally {
				// Closing in finally releases the stream even if load throws.
				Closeables.close(in);
			}
		} 
		return properties;
	}

	private void writeProperties(Properties properties,String filename)throws IOException{
		File file=Files.file(filename);
		OutputStream out=null;
		try {
			out = Files.outputStream(file);
			// The whole file is replaced with the current properties, with no header comment.
			properties.store(out, null);
		} finally {
			Closeables.close(out);
		}
	}
	/*
	 * delete ParamFile if created by SQLDeveloper
	 * @param props
	 * @param filename
	 * @throws IOException
	 */
	private void cleanup (Properties props,String filename) throws IOException{
		String paramCreator=((String)props.get("file.creator"));
		// The file is deleted only when file.creator is exactly "sqldev". The result of delete is
		// ignored.
		if(paramCreator!=null && paramCreator.equals("sqldev")){
		File sqldevFile=Files.file(filename);
			if (sqldevFile.exists()){
				sqldevFile.delete();
			}
		}	
		
	}
	// The result of configState. In execute, each of NEEDS_MIGRATE_V1, NEEDS_MIGRATE_V2,
	// VERIFY_SCHEMA and NEEDS_CONFIG selects one follow-up command.
	private static enum ConfigState
	{
		CONFIGURED,
		NEEDS_CONFIG,
		NEEDS_MIGRATE_V1,
		NEEDS_MIGRATE_V2,
		VERIFY_SCHEMA
	}

	// The prompt used by standaloneMode. Only an answer of "1" is treated as choosing standalone.
	private static final Prompt STANDALONE = Prompt.prompt("PROMPT_START_STANDALONE"
			, "1"
			, "1"
			, "2");
}
