/*
 * Runs the undocumented verify-schema command, which repeats schema setup for every database found
 * in the existing configurations. It loads install parameters from the installtype, paramfile and
 * logDir values. Then, for each configuration whose name ends in _pu, it copies that
 * configuration's connection details and public password into the same parameter map and logs
 * which database is being checked. It next gathers the schema parameters, writes the install
 * properties unless preserveParamFile is true, and runs SchemaSetup.install with the installer
 * class from the values map. Because the one map is reused, a value set for one database stays in
 * place unless a later iteration overwrites it.
 */
package oracle.dbtools.rt.config.setup;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.di.Factory;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(name = "verify-schema", description = @TranslatableText(type = SetupMessages.class, id = ""), documented = false)
public class VerifySchema implements CommandProvider {
	
	private final MutableConfigurations confs;
	private final Factory factory;
	private final File war;
	
	@Inject
	VerifySchema(MutableConfigurations confs, @Named("war") Path war, Factory factory){
		this.confs = confs;
		this.war = war.toFile();
		this.factory = factory;
	}
    
	@Override
	public void execute(Map<String, Object> values) throws Exception {
		Configurations existing = confs;
		Console console = Console.console();
		// preserveParamFile defaults to false when absent; a present value must be a Boolean for
		// the cast.
		boolean preserveParamFile = false;
		if (values.get("preserveParamFile") != null){
			preserveParamFile = (Boolean) values.get("preserveParamFile");
		}

		Map<String, String> installParams = InstallParams.getInstallParameters(
				war, (String) values.get("installtype"),
				(String) values.get("paramfile"),
				(String) values.get("logDir"));

		if (installParams == null) {
			throw new Exception(SetupMessages.getString("ERR_INSTALL_PARAMS"));
		}

		// The order follows the configurations iterator; an empty list means nothing is verified
		// and no error is raised.
		List<String> dbConfigNames = getDBConfigNames(existing);
		for (String confName : dbConfigNames) {
			setInstallParamValues(existing, confName, installParams);
			String connInfo = getDBConnInfo(installParams);
			LOG.console("\n" + SetupMessages.format("INFO_VERIFY_CONFIG2", confName, connInfo) + "\n");
			// schemaParams may prompt on the console again for each database in turn.
			SchemaSetup.schemaParams(console, war, installParams);
			if(!preserveParamFile){
				// Writing the install properties is skipped for every database when
				// preserveParamFile is true.
				InstallParams.writeInstallProperties(installParams);
			}
			SchemaSetup.install(installParams, (Class<CommandProvider>)values.get("installer"), factory);
		}

	}

	/**
	 * Returns List of DB Config Names
	 */
	private List<String> getDBConfigNames(Configurations existing) {
		List<String> nameList = new ArrayList<>();
		for (Iterator<String> iter = existing.iterator(); iter.hasNext(); ) {
			String name = iter.next();
			if (name.endsWith("_pu")) {
				// lastIndexOf finds the trailing "_pu", so "a_pub_pu" yields "a_pub".
				int ndx = name.lastIndexOf("_pu");
				nameList.add(name.substring(0, ndx));
			}
		}
		return nameList;
	}
	
	/**
	 * Sets the install parameter values from configuration
	 */
	public static void setInstallParamValues(Configurations existing,
			String confName, Map<String, String> installParams) {
		Configuration def = existing.get("defaults");
		Configuration puConf = existing.get(confName+"_pu");
		Configuration gatewayConf = existing.get(confName);
		// standalone.mode decides whether standalone.skip.static.resources is set below.
		boolean isStandaloneMode = Boolean.valueOf(installParams.get("standalone.mode"));
		
		// Each of host, port, service name and SID comes from confName_pu when set there and
		// otherwise from defaults; when no _pu configuration exists, all four come from defaults.
		String host = (puConf != null && !NullOrEmpty.nullOrEmpty(puConf.get("db.hostname"))) ? (puConf
				.get("db.hostname")) : (def.get("db.hostname"));
		String port = (puConf != null && !NullOrEmpty.nullOrEmpty(puConf.get("db.port"))) ? (puConf
				.get("db.port")) : (def.get("db.port"));
		String serviceName = (puConf != null && !NullOrEmpty.nullOrEmpty(puConf
				.get("db.servicename"))) ? (puConf.get("db.servicename")) : (def
				.get("db.servicename"));
		String sid = (puConf != null && !NullOrEmpty.nullOrEmpty(puConf.get("db.sid"))) ? (puConf
				.get("db.sid")) : (def.get("db.sid"));

		installParams.put("db.hostname", host);
		installParams.put("db.port", port);
		installParams.put("db.servicename", serviceName);
		installParams.put("db.sid", sid);
		
		// In standalone mode, the skip flag becomes false only when the configuration named
		// confName exists and its db.username is APEX_PUBLIC_USER. For example, no such
		// configuration, or the user ORDS_PUBLIC_USER, sets it to true. Outside standalone mode
		// the key is left as it was.
		if(gatewayConf == null){
			if(isStandaloneMode){
				installParams.put("standalone.skip.static.resources","true");
			}
		} else {
			if(isStandaloneMode){
				String gatewayUser = gatewayConf.get("db.username");
				if("APEX_PUBLIC_USER".equals(gatewayUser)){
					installParams.put("standalone.skip.static.resources","false");
				} else {
					installParams.put("standalone.skip.static.resources","true");
				}
			}
		}
		
		// The public user name is the same for every database, whatever the configuration's
		// username.
		installParams.put("user.name.public", "ORDS_PUBLIC_USER");
		
		// The password uses the same _pu-then-defaults fallback, but is read through getPassword
		// instead of get.
		String passwd = (puConf != null && !NullOrEmpty.nullOrEmpty(puConf.getPassword("db.password"))) ? (puConf.getPassword("db.password")) : (def.getPassword("db.password")) ;
		installParams.put("user.public.password", passwd);
	}
	
	/**
	 * Returns the connection info text for the connection details in installParams
	 */
	private String getDBConnInfo(Map<String, String> installParams) {
		String connInfo = null;
		
		String host = installParams.get("db.hostname");
		String port = installParams.get("db.port");
		String serviceName = installParams.get("db.servicename");
		String sid = installParams.get("db.sid");
		
		// A non-empty service name selects the service-name message; otherwise the SID message is
		// used, even when the SID is empty.
		if(!NullOrEmpty.nullOrEmpty(serviceName)){
			connInfo = SetupMessages.format("DB_CONN_INFO1", host, port, serviceName);
		} else {
			connInfo = SetupMessages.format("DB_CONN_INFO2", host, port, sid);
		}
		return connInfo;
	}

	private static final Log LOG = Log.get(VerifySchema.class);
}
