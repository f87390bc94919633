/*
 * Reads an exported listener administration zip into a ListenerModel tree: a root model with the
 * global settings and one child per database. importAdministration(String) checks the zip and
 * extracts it to a temporary config directory, whose path it records. It then opens a
 * ListenerZipFileReader over the same zip and runs the private importAdministration(), which
 * resets the cached Properties, builds a fresh root model and parses the URL mappings. It loads
 * the global settings next, and only then clones the root for each database and overlays its own,
 * REST-user and URL-mapping data. The raw Properties of each entry stay cached for the public
 * getters. NoSQL store Properties are kept apart and are not cleared by an import. A shutdown hook
 * registered at construction removes the extraction directory's "config" parent when the IDE
 * exits.
 */
package oracle.dbtools.listener.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerEnvironmentSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerProcedureSettings;
import oracle.dbtools.listener.model.ListenerReportData;
import oracle.dbtools.listener.model.ListenerReportMessage;
import oracle.dbtools.listener.model.ListenerReportSettings;
import oracle.dbtools.listener.model.ListenerSecuritySettings;
import oracle.dbtools.listener.model.ListenerURLMappings;
import oracle.dbtools.listener.utils.ListenerUtils;
import oracle.dbtools.listener.utils.ListenerZipFileReader;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for importing Listener Administration settings
 */
public class ListenerImportAdmin {

	/**
	 * Created lazily by getInstance; the constructor is public too, and every instance it makes
	 * registers its own shutdown hook.
	 */
	private static ListenerImportAdmin	_instance = null;

	/**
	 * Replaced by initReader on every import and closed by closeImport once loading ends, whether
	 * or not it succeeded.
	 */
	private ListenerZipFileReader		_zipRdr;
	/**
	 * Root model of the latest import: global settings, with the per-database clones as children.
	 * Null until an import reaches the private importAdministration().
	 */
	private ListenerModel				_model;
	/**
	 * Scratch map for the SAX element being handled; the handler clears and refills it at every
	 * start tag, so it never holds more than one element's attributes.
	 */
	private HashMap<String, String>		_attributes;
	/**
	 * Also the fallback source of db.username and db.password for database and REST-user entries,
	 * so it has to be loaded before loadDBSettings runs.
	 */
	private Properties					_globalProps;
	/**
	 * Keyed by zip entry name, e.g. "conf/sales.xml" for the database name "sales"; null until the
	 * first database name is processed.
	 */
	private HashMap<String, Properties>	_dbSettingsProps;
	/**
	 * Keyed by REST file name such as "conf/sales_rt.xml"; created only when at least one such
	 * entry exists.
	 */
	private HashMap<String, Properties>	_restProps;
	/**
	 * Routing rules grouped by the pool "name" attribute; loadURLMappings matches these keys to
	 * model names ignoring case.
	 */
	private HashMap<String, ListenerURLMappings> _urlMaps;
	/** The NoSQL stores' files (by file name) by store alias, as last imported or exported. */
	private HashMap<String, HashMap<String, Properties>> _noSQLStoresProps = new HashMap<String, HashMap<String, Properties>>();
	
	/**
	 * Reflects only the latest getPassword call. It is true when that call had to encode a
	 * clear-text value, and it is reset by initialize and at the start of every getPassword call.
	 */
	private boolean _passwordClearText = false;
	/**
	 * Set only when an unzip succeeds; each new root model receives it, and the shutdown hook uses
	 * it to locate the directory to delete.
	 */
	private String _ordsConfigPath;
	
	  /**
	   * Registered with the IDE exit command through initImport; canShutdown returns true, so it
	   * never holds up exit.
	   */
	  private ShutdownHook myShutdownHook = new ShutdownHook() {

	        public boolean canShutdown() {
	            return true;
	        }

	        // Null means no zip was ever extracted, so there is nothing to remove.
	        public void shutdown() {
	            if (_ordsConfigPath == null)
	                return;
	            
	            File configDir = new File(_ordsConfigPath);
	            if (configDir.exists() && configDir.isDirectory()) {
	                // The parent, not the extraction directory itself, is deleted. For a path
	                // ".../config/abc" the parent ".../config" and everything under it goes. A
	                // parent with any other name is left alone, and errors from the delete are
	                // swallowed so shutdown carries on.
	                File tempDir = configDir.getParentFile();
	                if (tempDir.exists() && tempDir.isAbsolute() && tempDir.getName().equals("config")) {
	                	try {
	                		ListenerUtils.delete(tempDir);
	                	} catch (Exception e) {}
	                }
	            }

	        }
	    };
	

	/**
	 * The shutdown hook is registered later on the Swing event thread, not before the constructor
	 * returns.
	 */
	public ListenerImportAdmin() {
		initImport();

	}

	/**
	 * Returns the singleton instance of ListenerImportAdmin.
	 * 
	 * @return ListenerImportAdmin instance
	 */
	public synchronized static ListenerImportAdmin getInstance() {
		// The method is synchronized, so concurrent first callers all receive the same instance.
		if (_instance == null)
			_instance = new ListenerImportAdmin();
		return _instance;
	}

	/**
	 * Imports the Administration Setting from zip file
	 * 
	 * @param zipFile
	 *            File from which to import Administration Settings
	 * @param overwrite
	 *            a boolean that is not used by the import
	 * @return successful true : otherwise false
	 */
	public boolean importAdministration(File zipFile, boolean overwrite) throws IOException {

		// A relative File is resolved against the working directory before delegating.
		return importAdministration(zipFile.getAbsolutePath(), overwrite);
	}

	/**
	 * Imports the Administration Setting from zip file
	 * 
	 * @param zipFileName
	 *            String name of zip file from which to import Administration
	 *            Settings
	 * @param overwrite
	 *            a boolean that is not used by the import
	 * @return successful true : otherwise false
	 */
	public boolean importAdministration(String zipFileName, boolean overwrite) throws IOException {
		boolean success = false;
		
		// Extraction runs before the reader is opened; a missing or non-file zip throws here
		// instead, so the reader is never created for it. If extraction fails, the import fails
		// rather than reuse the config path of any earlier import.
		if (unZipORDSConfigFiles(zipFileName) && initReader(zipFileName) == true) {

			// Closes the zip reader in its finally block. If initReader fails after a successful
			// unzip, the new config path stays recorded anyway.
			success = importAdministration();
		}

		return success;
	}

	/**
	 * Imports the Administration Setting from the initialized zip reader.
	 * 
	 * @return true : otherwise false
	 */
	private boolean importAdministration() {
		// Stays true unless one of the three loading steps throws.
		boolean result = true;

		// Clears the Properties cached from an earlier zip so none of them leak into this import;
		// _noSQLStoresProps is left as it was.
		initialize();

		// A new model per import, so a model returned by an earlier getModel call is not altered.
		_model = new ListenerModel();
		_model.setConfigPath(_ordsConfigPath);
		try {

			// Order matters. URL maps must exist before loadDBSettings attaches them. Global
			// settings must come before the database settings, because each database model clones
			// the root and falls back on _globalProps for credentials.
			buildURLMappings();
			loadGlobalSettings();
			loadDBSettings();

		} catch (Exception e) {
			result = false;
			try {
				// If the error dialog itself fails to show, that failure is ignored, so the
				// logging and the false result still happen.
				MessageDialog.error(null, ListenerArb.format("ADMIN_LOAD_ERROR", _zipRdr.getName()),
						ListenerArb.getString("ADMIN_LOAD_ERROR_TITLE"), null);
			} catch (Exception exc) {
			}
			// Logs the exception with its top stack frame as the message.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		finally {
			closeImport();
		}

		return result;
	}

	/**
	 * Returns the ListenerModel containing the Administration settings imported
	 * indicated by the initialized zip reader.
	 * 
	 * @return ListenerModel
	 */
	public ListenerModel getModel() {
		return _model;
	}

	/**
	 * Returns the global (server level) settings Properties imported indicated
	 * by the initialized zip reader.
	 * 
	 * @return Properties
	 */
	public Properties getGlobalSettingsProperties() {
		return _globalProps;
	}

	/**
	 * Returns the Database(s) settings Properties imported indicated by the
	 * initialized zip reader. The entry name is the key.
	 * 
	 * @param entryName
	 *            name of the File used within the zip
	 * 
	 * @return Properties
	 */
	public Properties getDBSettingsProperties(String entryName) {
		// Returns null before any database entry was loaded or for a name that was not imported.
		return _dbSettingsProps == null ? null : _dbSettingsProps.get(entryName);
	}
	
	/**
	 * Returns the REST user(s) settings Properties imported indicated by the
	 * initialized zip reader. The entry name is the key.
	 * 
	 * @param entryName
	 *            name of the File used within the zip
	 * 
	 * @return Properties
	 */
	public Properties getRESTSettingsProperties(String entryName) {

		// The key is a REST file name, e.g. "conf/sales_al.xml".
		return _restProps == null ? null : _restProps.get(entryName);
	}
	
	/**
	 * Returns the files' Properties (by file name) of the NoSQL store of the alias, null when
	 * there is none.
	 */
	public HashMap<String, Properties> getNoSQLStoresProperties(String storeAlias) {
		// Returns null when no store with that alias is cached.
		return _noSQLStoresProps.get(storeAlias);
	}

	/**
	 * Takes the stores' Properties an export wrote as the stores now stand.
	 */
	public void updateNoSQLStoresProperties(HashMap<String, HashMap<String, Properties>> storeMap) {
		// The outer map is copied, so later changes to the caller's map don't reach this one. The
		// inner per-store maps are the caller's own objects.
		_noSQLStoresProps = new HashMap<String, HashMap<String, Properties>>(storeMap);
	}

	public void deleteNoSQLStoresProperties(String storeAlias) {
		// Removing an unknown alias leaves the map unchanged.
		_noSQLStoresProps.remove(storeAlias);
	}

	/**
	 * An unknown alias puts nothing under the new alias. A store already under the new alias is
	 * replaced.
	 */
	public void renameNoSQLStoresProperties(String storeAlias, String newStoreAlias) {
		HashMap<String, Properties> props = _noSQLStoresProps.remove(storeAlias);
		if (props != null) {
			_noSQLStoresProps.put(newStoreAlias, props);
		}
	}

	/**
	 * Loads the global (server level) settings Properties
	 * into the main model.
	 */
	private void loadGlobalSettings() throws InvalidPropertiesFormatException, IOException {

		_globalProps = new Properties();
		// Malformed XML makes loadFromXML throw InvalidPropertiesFormatException, which fails the
		// whole import.
		_globalProps.loadFromXML(_zipRdr.getInputStream(_zipRdr.getGlobalSettingsZipEntry()));

		// Supplies a default name, so the root model always gets one from loadSettings.
		if (_globalProps.containsKey("sqldev.name") == false)
			_globalProps.setProperty("sqldev.name", ListenerArb.getString("ADMINISTRATION_DEFAULT_NAME"));

		// With isGlobal true all five settings groups are loaded into the root.
		loadSettings(_globalProps, _model, true);

	}

	/**
	 * Loads the database(s) settings Properties
	 * and adds a model for each.
	 */
	private void loadDBSettings() throws Exception {

		// Entries are keyed by entry name. The names come from an insertion-ordered set, so the
		// children keep the reader's order.
		HashMap<String, ZipEntry> dbEntries = _zipRdr.getDBSettingsZipEntryList();
		LinkedHashSet<String> dbNameList = _zipRdr.getDBSettingNames();

		ArrayList<ListenerModel> dbModels = new ArrayList<ListenerModel>();

		for (Iterator<String> it = dbNameList.iterator(); it.hasNext();) {

			// Created inside the loop, so the map stays null when the zip lists no database names.
			if (_dbSettingsProps == null)
				_dbSettingsProps = new HashMap<String, Properties>();

			String dbPropertiesFile = it.next();
			// E.g. the name "sales" gives the entry "conf/sales.xml".
			String entryName = "conf/" + dbPropertiesFile + ".xml";
			Properties dbProps = new Properties();
			
			// A name with no matching entry still yields a model: the root clone with only its
			// name replaced.
			if (dbEntries.containsKey(entryName)) {
				ZipEntry dbEntry = dbEntries.get(entryName);
				dbProps.loadFromXML(_zipRdr.getInputStream(dbEntry));
			}
			
			// Any sqldev.name inside the entry is overwritten with the file base name. This keeps
			// the model name in step with the REST file names and the URL map keys used just
			// below.
			dbProps.setProperty("sqldev.name", dbPropertiesFile);
			_dbSettingsProps.put(entryName, dbProps);

			ListenerModel baseModel = new ListenerModel();
			// The clone carries the global settings; loadSettings with isGlobal false then
			// overlays only the name, description and connection settings.
			ListenerModel dbModel = _model.clone();
			loadSettings(dbProps, dbModel, false);
			// For the model "sales" the base is "conf/sales", from which the _rt, _al and _pu
			// files are looked up.
			loadRESTUsers(dbModel, "conf/" + dbModel.getName());
			loadURLMappings(dbModel);
			dbModels.add(dbModel);
		}

		// Children are set only when at least one database was found; otherwise the fresh root
		// keeps whatever children it was created with.
		if (dbModels.isEmpty() == false)
			_model.setChildren(dbModels);

	}
	
	/**
	 * Loads the model from the settings Properties.
	 */
	private void loadSettings(Properties props, ListenerModel model, boolean isGlobal) {

		// Only keys present overwrite a value, so absent keys keep what the model already had,
		// e.g. values inherited from the clone.
		if (props.containsKey("sqldev.name"))
			model.setName(props.getProperty("sqldev.name"));

		if (props.containsKey("sqldev.description"))
			model.setDescription(props.getProperty("sqldev.description"));

		if (isGlobal) {
			loadConnectionSettings(props, model, isGlobal, "");
			loadSecuritySettings(props, model);
			loadProcedureSettings(props, model);
			loadEnvironmentSettings(props, model);
			loadReportSettings(props, model);

		} else {
			// A database entry's own credentials go to the gateway user pair; the REST-user files
			// fill the other pairs.
			loadConnectionSettings(props, model, isGlobal, "GATEWAY_USER");
		}
	}

	/**
	 * Loads the Connection Settings from Properties.
	 * 
	 * @param props
	 * @param model
	 * @param isGlobal
	 *            indicating if the Properties are for the global (server-level)
	 *            settings
	 * @param name
	 *            the database user the credentials belong to
	 */
	private void loadConnectionSettings(Properties props, ListenerModel model, boolean isGlobal, String name) {

		String key;

		ListenerConnectionSettings settings = model.getConnectionSettings();

		// The global entry supplies only a default password, which is passed through getPassword.
		// The non-global branch stores usernames and passwords exactly as read.
		if (isGlobal) {
			key = "db.password";
			if (props.containsKey(key))
				settings.setDefaultPassword(getPassword(props.getProperty(key)));

		} else {

			String username = null;
			String password = null;
			if (props.containsKey("db.username"))
				username = props.getProperty("db.username");

			// Without its own password an entry takes the global one. The username falls back to
			// the global value only in the GATEWAY_USER case.
			if (props.containsKey("db.password"))
				password = props.getProperty("db.password");
			else if (_globalProps.containsKey("db.password"))
				password = _globalProps.getProperty("db.password");

			// The name picks which credential pair receives the values, matched after uppercasing.
			// Other names set nothing. Apart from the gateway case a missing username is passed on
			// as null.
			switch (name.toUpperCase()) {
			case "ORDS_PUBLIC_USER":
				settings.setPublicUsername(username);
				settings.setPublicPassword(password);
				break;
			case "GATEWAY_USER":
				if (username != null)
					settings.setUserName(username);
				else if (_globalProps.containsKey("db.username"))
					settings.setUserName(_globalProps.getProperty("db.username"));
				settings.setPassword(password);
				break;
			case "APEX_REST_PUBLIC_USER":
				settings.setRestUserName(username);
				settings.setRestPassword(password);
				break;
			case "APEX_LISTENER":
				settings.setListenerUsername(username);
				settings.setListenerPassword(password);
				break;
			default:
				break;
			}

		}

		// Only "tns" and "customurl" are recognised; any other value, "basic" included, becomes
		// BASIC.
		if (props.containsKey("db.connectionType")) {

			String connectionTypeValue = props.getProperty("db.connectionType");
			ListenerConnectionSettings.CONNECTION_TYPES type = ListenerConnectionSettings.CONNECTION_TYPES.BASIC;
			if (connectionTypeValue.equals("tns"))
				type = ListenerConnectionSettings.CONNECTION_TYPES.TNS;
			else if (connectionTypeValue.equals("customurl"))
				type = ListenerConnectionSettings.CONNECTION_TYPES.ADVANCED;

			settings.setConnectionType(type);
		}

		if (props.containsKey("db.hostname"))
			settings.setHost(props.getProperty("db.hostname"));

		if (props.containsKey("db.port"))
			settings.setPort(props.getProperty("db.port"));

		if (props.containsKey("db.sid"))
			settings.setSid(props.getProperty("db.sid"));

		if (props.containsKey("db.servicename"))
			settings.setServiceName(props.getProperty("db.servicename"));

		if (props.containsKey("db.tnsAliasName"))
			settings.setTNSAliasName(props.getProperty("db.tnsAliasName"));

		if (props.containsKey("db.tnsDirectory"))
			settings.setTNSDirectory(props.getProperty("db.tnsDirectory"));

		if (props.containsKey("db.customURL"))
			settings.setCustomJDBCURL(props.getProperty("db.customURL"));

		// Only "oci8" selects OCI; every other value becomes THIN.
		if (props.containsKey("jdbc.DriverType")) {
			String driverValue = props.getProperty("jdbc.DriverType");
			ListenerConnectionSettings.JDBC_DRIVER_TYPES driver = ListenerConnectionSettings.JDBC_DRIVER_TYPES.THIN;
			if (driverValue.equals("oci8"))
				driver = ListenerConnectionSettings.JDBC_DRIVER_TYPES.OCI;
			settings.setJDBCDriver(driver);
		}

		// A non-numeric value makes Integer.parseInt throw NumberFormatException. That propagates
		// up to importAdministration() and fails the import, as with the other numeric keys here.
		if (props.containsKey("jdbc.InitialLimit"))
			settings.setInitialPoolSize(Integer.parseInt(props.getProperty("jdbc.InitialLimit")));

		if (props.containsKey("jdbc.MinLimit"))
			settings.setMinimumConnections(Integer.parseInt(props.getProperty("jdbc.MinLimit")));

		if (props.containsKey("jdbc.MaxLimit"))
			settings.setMaximumConnections(Integer.parseInt(props.getProperty("jdbc.MaxLimit")));

		if (props.containsKey("jdbc.MaxStatementsLimit"))
			settings.setMaximumStatements(Integer.parseInt(props.getProperty("jdbc.MaxStatementsLimit")));

		if (props.containsKey("jdbc.InactivityTimeout"))
			settings.setInactivityTimeout(Integer.parseInt(props.getProperty("jdbc.InactivityTimeout")));

		// jdbc.statementTimeout takes precedence over jdbc.AbandonedConnectionTimeout; both feed
		// the same setter.
		if (props.containsKey("jdbc.statementTimeout"))
			settings.setAbandonedConnectionTimeout(Integer.parseInt(props.getProperty("jdbc.statementTimeout")));
		else if (props.containsKey("jdbc.AbandonedConnectionTimeout"))
			settings.setAbandonedConnectionTimeout(Integer.parseInt(props.getProperty("jdbc.AbandonedConnectionTimeout")));
		
	}

	/**
	 * Loads the Security Settings from Properties.
	 * 
	 * @param props
	 * @param model
	 */
	private void loadSecuritySettings(Properties props, ListenerModel model) {

		String value;

		ListenerSecuritySettings settings = model.getSecuritySettings();

		// Split on commas with no trimming, so "a, b" yields "a" and " b".
		if (props.containsKey("security.inclusionList")) {
			value = props.getProperty("security.inclusionList");
			if (value != null)
				settings.setAllowedProcedures(createList(value.split(",")));
		}

		if (props.containsKey("security.exclusionList")) {
			value = props.getProperty("security.exclusionList");
			if (value != null)
				settings.setBlockedProcedures(createList(value.split(",")));
		}

		if (props.containsKey("security.disableDefaultExclusionList"))
			settings.setDisableExclusionList(Boolean.parseBoolean(props.getProperty("security.disableDefaultExclusionList")));

		if (props.containsKey("security.validationFunctionType")) {
			String validationValue = props.getProperty("security.validationFunctionType");
			// Only "javascript" selects JAVASCRIPT; anything else becomes PL_SQL.
			ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE type = ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE.PL_SQL;
			if (validationValue.equals("javascript"))
				type = ListenerSecuritySettings.VALIDATION_FUNCTION_TYPE.JAVASCRIPT;
			settings.setValidationFunctionType(type);

		}

		if (props.containsKey("security.requestValidationFunction"))
			settings.setValidationFunction(props.getProperty("security.requestValidationFunction"));

		if (props.containsKey("security.verifySSL"))
			settings.setVerifySSLRequests(Boolean.parseBoolean(props.getProperty("security.verifySSL")));

		if (props.containsKey("icap.server"))
			settings.setICAPServer(props.getProperty("icap.server"));

		if (props.containsKey("icap.port"))
			settings.setICAPPort(props.getProperty("icap.port"));

		// Parsed like the pool sizes; a bad number fails the import.
		if (props.containsKey("security.maxEntries"))
			settings.setMaximumCacheEntries(Integer.parseInt(props.getProperty("security.maxEntries")));

		
	}

	/**
	 * Loads the Procedure Settings from Properties.
	 * 
	 * @param props
	 * @param model
	 */
	private void loadProcedureSettings(Properties props, ListenerModel model) {

		String value;

		ListenerProcedureSettings settings = model.getProcedureSettings();

		// Same comma splitting as the security lists, spaces kept.
		if (props.containsKey("procedure.preProcess")) {
			value = props.getProperty("procedure.preProcess");
			if (value != null)
				settings.setPreProcessProcedures(createList(value.split(",")));
		}

		if (props.containsKey("procedure.postProcess")) {
			value = props.getProperty("procedure.postProcess");
			if (value != null)
				settings.setPostProcessProcedures(createList(value.split(",")));
		}

	}

	/**
	 * Loads the Environment Settings from Properties.
	 * 
	 * @param props
	 * @param model
	 */
	private void loadEnvironmentSettings(Properties props, ListenerModel model) {

		ListenerEnvironmentSettings settings = model.getEnvironmentSettings();

		if (props.containsKey("misc.defaultPage"))
			settings.setDefaultWebPage(props.getProperty("misc.defaultPage"));

		// owa.docTable wins over apex.docTable when both are present.
		if (props.containsKey("owa.docTable"))
			settings.setDocTable(props.getProperty("owa.docTable"));
		else if (props.containsKey("apex.docTable"))
			settings.setDocTable(props.getProperty("apex.docTable"));

		if (props.containsKey("apex.extensions"))
			settings.setExtensionClasses(props.getProperty("apex.extensions"));

		if (props.containsKey("log.procedure"))
			settings.setRecordProcedure(Boolean.parseBoolean(props.getProperty("log.procedure")));

		// The features are replaced by a new Properties holding only these three keys. They are
		// replaced even when none of the keys is present, which leaves the features empty.
		Properties featureProps = new Properties();
		if (props.containsKey("feature.sdw"))
			featureProps.put("feature.sdw", props.getProperty("feature.sdw"));
		if (props.containsKey("restEnabledSql.active"))
			featureProps.put("restEnabledSql.active", props.getProperty("restEnabledSql.active"));
		if (props.containsKey("database.api.enabled"))
			featureProps.put("database.api.enabled", props.getProperty("database.api.enabled"));

		settings.setFeatures(featureProps);
	}

	/**
	 * Loads the Report Settings from Properties.
	 * 
	 * @param props
	 * @param model
	 */
	private void loadReportSettings(Properties props, ListenerModel model) {

		String key;

		ListenerReportSettings settings = model.getReportSettings();

		key = "apex.excel2collection";
		if (props.containsKey(key))
			settings.setCreateCollectionFromExcelFile(Boolean.parseBoolean(props.getProperty(key)));
		
		key = "apex.excel2collection.onecollection";
		if (props.containsKey(key))
			settings.setPutWorkSheetsInOneCollection(Boolean.parseBoolean(props.getProperty(key)));

		key = "apex.excel2collection.useSheetName";
		if (props.containsKey(key))
			settings.setUseWorkSheetNameAsCollectionName(Boolean.parseBoolean(props.getProperty(key)));

		key = "apex.excel2collection.name";
		if (props.containsKey(key))
			settings.setCollectionName(props.getProperty(key));

		// debug.output takes precedence and is matched ignoring case. "Console" gives CONSOLE,
		// while "verbose" or an empty value gives LOGGER. Without it, the boolean debug.debugger
		// picks CONSOLE or OFF. With neither key the result is LOGGER, so the debug output is set
		// on every call.
		if (props.containsKey("debug.output")) {
			String value = props.getProperty("debug.output");
			
			if (value != null && value.isEmpty() == false) {
				if (value.equalsIgnoreCase("off"))
					settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.OFF);
				else if (value.equalsIgnoreCase("console"))
					settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.CONSOLE);
				else if (value.equalsIgnoreCase("logger"))
					settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.LOGGER);
				else
					settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.LOGGER);
					
			} else
				settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.LOGGER);

				
		} else if (props.containsKey("debug.debugger")) {
			if (Boolean.parseBoolean(props.getProperty("debug.debugger")))
				settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.CONSOLE);
			else
				settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.OFF);
			
		} else
			settings.setDebugOutput(ListenerReportSettings.DEBUG_OUTPUT.LOGGER);
		
		// Reads a separate key from the debug output above and sets only whether error messages
		// are displayed.
		if (props.containsKey("debug.printDebugToScreen"))
			settings.setDisplayErrorMessages(Boolean.parseBoolean(props.getProperty("debug.printDebugToScreen")));

		key = "error.keepErrorMessages";
		if (props.containsKey(key))
			settings.setKeepErrorMessages(Boolean.parseBoolean(props.getProperty(key)));
		
		key = "error.maxEntries";
		if (props.containsKey(key))
			settings.setMaxErrorEntries(Integer.parseInt(props.getProperty(key)));
		
		key = "log.logging";
		if (props.containsKey(key))
			settings.setLogging(Boolean.parseBoolean(props.getProperty(key)));
		
		key = "log.maxEntries";
		if (props.containsKey(key))
			settings.setMaxLogEntries(Integer.parseInt(props.getProperty(key)));
		
		key = "status.statistics";
		if (props.containsKey(key))
			settings.setReporting(Boolean.parseBoolean(props.getProperty(key)));
		
	}
	

	/**
	 * Loads the REST Users from their zip entries.
	 * 
	 * @param model
	 * @param fileNameBase
	 */
	private void loadRESTUsers(ListenerModel model, String fileNameBase) throws IOException {

		String fileName;

		// Three optional files per database, each filling a different credential pair through
		// setRESTUserSettings.
		fileName = fileNameBase + "_rt.xml";
		setRESTUserSettings(model, fileName, "APEX_REST_PUBLIC_USER");

		fileName = fileNameBase + "_al.xml";
		setRESTUserSettings(model, fileName, "APEX_LISTENER");

		fileName = fileNameBase + "_pu.xml";
		setRESTUserSettings(model, fileName, "ORDS_PUBLIC_USER");

	}

	
	/**
	 * Sets the REST Users from Properties.
	 * 
	 * @param model
	 * @param fileName
	 * @param key the database user the credentials belong to
	 */
	private void setRESTUserSettings(ListenerModel model, String fileName, String key) throws IOException {
		// A missing entry yields null, so nothing is cached and the model keeps its cloned
		// credentials.
		Properties props = getRESTProperties(fileName);
		if (props != null) {
			if (_restProps == null)
				_restProps = new HashMap<String, Properties>();
			// Cached before the credentials are applied, under the same file name used for the
			// lookup.
			_restProps.put(fileName, props);
			loadConnectionSettings(props, model, false, key);
		}
	}

	/**
	 * Returns the REST properties
	 * 
	 * @param fileName
	 */
	private Properties getRESTProperties(String fileName) throws IOException {
		
		// Returns null when the zip holds no entry with that name.
		ZipEntry entry = _zipRdr.getRESTUserZipEntry(fileName);
		if (entry == null)
			return null;
		
		Properties props = new Properties();
		props.loadFromXML(_zipRdr.getInputStream(entry));
		return props;
	}

	/**
	 * Adds the matched URL mappings for the model.
	 * 
	 * @param model
	 */
	private void loadURLMappings(ListenerModel model) {

		// Null when the zip had no URL mappings entry, since buildURLMappings then returns before
		// creating the map.
		if (_urlMaps == null || _urlMaps.isEmpty() == true)
			return;

		String modelName = model.getName();

		// Matching ignores case. If several keys differ only by case, the last one iterated wins,
		// and HashMap iteration order is unspecified. A null key never matches.
		for (String schema : _urlMaps.keySet()) {
			if (modelName.equalsIgnoreCase(schema)) {
				
				ListenerURLMappings map = _urlMaps.get(schema);
				if (map != null)
					model.setUrlMappings(map);
			}
		}

	}

	/**
	 * Parses the URL mappings entry of the zip, if any, into the URL maps.
	 */
	private void buildURLMappings() throws Exception {

		// With no entry, _urlMaps keeps the null set by initialize.
		ZipEntry entry = _zipRdr.getURLMappingsZipEntry();
		if (entry == null)
			return;

		// Both maps must exist before parsing, because the handler writes into them.
		_attributes = new HashMap<String, String>();
		_urlMaps = new HashMap<String, ListenerURLMappings>();
		SAXParser xmlParser = new SAXParser();
		ListenerURLMapReaderHandler handler =  new ListenerURLMapReaderHandler();
		xmlParser.setContentHandler(handler);
		xmlParser.setErrorHandler(handler);
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader br = new BufferedReader(new InputStreamReader(_zipRdr.getInputStream(entry)));
		xmlParser.parse(new InputSource(br));
		if(br != null)
			br.close();

	}

	/**
	 * Returns a standard encoded password.
	 * @param password
	 * @return encoded password
	 */
	private String getPassword(String password) {

		// Leading and trailing spaces are dropped; null or empty is returned as is and leaves the
		// flag false.
		String p = password != null ? password.trim() : password;

		_passwordClearText = false;
		
		if (p == null || p.isEmpty() == true)
			return p;

		// "!secret" becomes "@" plus goingOut("secret"), and "@abc" is kept unchanged. Any other
		// non-empty value is passed whole to goingOut and prefixed with "@", including a lone "!"
		// or "@". Both encoding branches set the flag.
		if (p.indexOf("!") == 0 && p.length() > 1) {
			p = "@" + Passwords.goingOut(p.substring(1));
			_passwordClearText = true;
		} else if (p.indexOf("@") == 0 && p.length() > 1) {
			// already encoded
		} else {
				p = "@" + Passwords.goingOut(p);
				_passwordClearText = true;
		}
		return p;
	}
	
	/**
	 * Returns a List
	 * @param values to create the list with
	 * @return a List
	 */
	private ArrayList<String> createList(String[] values) {

		// Copies the split values in order, keeping empty strings such as those produced by
		// "a,,b".
		ArrayList<String> list = new ArrayList<String>();
		for (String value : values)
			list.add(value);

		return list;
	}

	/**
	 * Builds a new reader on each call. On an IOException it logs, closes the partly opened reader
	 * and returns false, so no import is attempted.
	 */
	private boolean initReader(String zipFileName) {

		_zipRdr = new ListenerZipFileReader();
		try {
			_zipRdr.setEntriesFromZip(zipFileName);
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			e.printStackTrace();
			if (_zipRdr != null) {
				try {
					_zipRdr.closeFile();
				} catch (Exception excp) {}
			}
			return false;
		}
		return true;
	}

	/**
	 * Initialize the class to its initial state.
	 */
	public void initialize() {
		// Only the cached Properties, the URL maps and the password flag are reset; _model,
		// _zipRdr, _ordsConfigPath and the NoSQL stores are kept.
		_globalProps = null;
		_dbSettingsProps = null;
		_restProps = null;
		_urlMaps = null;
		_passwordClearText = false;
		
	}
	
	private void closeImport() {
		try {
			// An IOException on close is logged, not rethrown, so it cannot change the import
			// result.
			_zipRdr.closeFile();
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * An inner class writing into the outer _attributes and _urlMaps, so it may only run after
	 * buildURLMappings has created both.
	 */
	class ListenerURLMapReaderHandler extends DefaultHandler {

	    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

			// Every start tag replaces the previous element's attributes. Attributes are keyed by
			// local name.
			if (_attributes.isEmpty() == false)
				_attributes.clear();
			
			int len = atts.getLength();
			for (int i = 0; i < len; i++)
				_attributes.put(atts.getLocalName(i), atts.getValue(i));

			// Only pool elements matter. base-path beats base-url, which beats uri-pattern; a pool
			// with both base-url and uri-pattern becomes BASE_URL.
			if (localName.equals("pool")) {
				
				String schema = _attributes.get("name");
				String url = _attributes.get("base-path");
				String pattern = _attributes.get("base-url");
				String regex = _attributes.get("uri-pattern");
				String db = _attributes.get("schema-name");
				String ws = _attributes.get("workspace-id");
				String updated = _attributes.get("updated");
				
				ListenerURLMappings.ROUTING_RULE_TYPE type = null;
				String route = null;
				
				if (url != null) {
					type = ListenerURLMappings.ROUTING_RULE_TYPE.BASE_PATH;
					route = url;
				} else if (pattern != null) {
					type = ListenerURLMappings.ROUTING_RULE_TYPE.BASE_URL;
					route = pattern;
				} else if (regex != null) {
					type = ListenerURLMappings.ROUTING_RULE_TYPE.REG_EXPR;
					route = regex;
				}
				
				// A pool carrying none of the three routing attributes is skipped.
				if (route != null) {
					
					// A missing schema-name or workspace-id becomes ""; updated is passed on as
					// read and may be null.
					db = db == null ? "" : db;
					ws = ws == null ? "" : ws;
					
					// Pools that share a name collect into one mappings object, in document order.
					ListenerURLMappings bg = _urlMaps.get(schema);
					if (bg == null)
						bg = new ListenerURLMappings();
					bg.addURLPattern(type, route, db, ws, updated);
					_urlMaps.put(schema, bg);
				}
			}
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		}
	}
	
    /**
     * Does nothing before an import has created a model.
     */
    public void setReportData(ListenerReportData reportData) {
        if (_model != null)
            _model.setReportData(reportData);
        
    }
    
    /**
     * Returns null before any import.
     */
    public ListenerReportData getReportData() {
        if (_model != null)
            return _model.getReportData();
        
        return null;
    }
    
    public void setErrorReport(List<ListenerReportMessage> errors) {
    	
        // Needs report data already set through setReportData; otherwise the errors are dropped.
        if (_model != null && _model.getReportData() != null)
        	_model.getReportData().setErrors(errors);
        
    }
    
    public void setLogReport(List<ListenerReportMessage> logs) {
    	
        // Same condition as setErrorReport; the logs are dropped when no report data is present.
        if (_model != null && _model.getReportData() != null)
        	_model.getReportData().setLogs(logs);
        
    }
    
    /**
     * Only the global db.password goes through getPassword, so after an import this tells whether
     * that password was read as clear text.
     */
    public boolean isPasswordClearText() {
    	return _passwordClearText;
    }

	/**
	 * A missing or non-file zip throws. A temp directory that cannot be created, or a failed
	 * unzip, returns false with _ordsConfigPath unchanged.
	 */
	public boolean unZipORDSConfigFiles(String zipFileName) throws IOException{
		
        File zipFile = new File(zipFileName);
        if (zipFile.exists() == false) {
        	throw new IOException("Zip file: " + zipFileName + " is not found.");
        }
        
        if (zipFile.isFile() == false) {
        	throw new IOException("Zip file: " + zipFileName + " is not a file.");
        }
        
		// Each call requests a new temp directory; a null result returns false without extracting.
		File configDir = ListenerUtils.createConfigTempDir();
    	if (configDir != null) {
    		boolean success = ListenerUtils.unzip(zipFile, configDir);
            if (success) {
            	_ordsConfigPath = configDir.getPath();
            	return true;
            }
    	}
		return false;
	}
	
    private void initImport() {
        // Registering on the Swing event thread means the hook is in place only after that queued
        // task runs.
        SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ExitCommand.addShutdownHook(myShutdownHook);

                }
            });

    }


}
