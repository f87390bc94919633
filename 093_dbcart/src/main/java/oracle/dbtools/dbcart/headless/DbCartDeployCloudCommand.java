/*
 * Deploys cart contents to a cloud connection without a UI, by one of two paths: staging through
 * cloud object storage when DbCartDeployCloudUtil.isPdbCloud reports true, or uploading a
 * generated file over SFTP otherwise. processToolItem takes an optional TARGET/TGT file, getConfig
 * loads the "deploy_cloud_tool" config into DDL, data and target formats, validate reconciles and
 * checks the cart, probes the storage location or tests SFTP, then runs DbCartDeployCloudLauncher,
 * and doCommand writes the export through ExportAPI. The calls need that order: the target file
 * must be set before getConfig reads it, getConfig fills the connection fields and formats
 * validate uses, and validate sets the extract and export flags doCommand relies on.
 */
package oracle.dbtools.dbcart.headless;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.datatools.DataToolsResources;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartDeployCloudLauncher;
import oracle.dbtools.dbcart.DbCartDeployCloudUtil;
import oracle.dbtools.dbcart.config.DbCartUserCloudConfig;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.deployment.DbmsCloudAPI;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.export.DbCartDeployOptions;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IExportFormatOptions;
import oracle.dbtools.raptor.format.LoaderFormatter;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.sftp.SftpParms;
import oracle.dbtools.raptor.sftp.SftpUtil;

/**
 * Headless cart deploy to cloud command
 * 
 */
public class DbCartDeployCloudCommand extends DbCartCommand {

	/**
	 * These three formats start as defaults and are replaced whole in getConfig; without
	 * getConfig, validate and doCommand would use these defaults.
	 */
	private DDLFormat _ddlFormat = new DDLFormat();
	private ExtractDataFormat _dataFormat = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD);
	private TargetFormat _targetFormat = new TargetFormat(2, 1, false);
	private String _connName;
	private String _title;	
	private String _cloudLocation;
	private String _credential;
	private String _schema;
	private String _cartName;
	/**
	 * Set once in getConfig; picks the storage path or the SFTP path in validate and gates the
	 * probe in checkCloudStorageLocation.
	 */
	private boolean _isPdbCloud;
	private ExportAPI _expApi = new ExportAPI();

	public DbCartDeployCloudCommand(HeadlessCore headless) {
		super(DbCartCommand.Type.CLOUD, headless);
	}
	
	/**
	 * Help content key
	 */
	@Override
	public String getHelpKey() {
		return "HELP_STRING_CART_CLOUD";
	}
	
	/**
	 * Handle any local options in the command
	 * 
	 * @param arg
	 * @param values
	 * @return true if any args taken
	 * @throws InvalidCommandArgumentException 
	 */
	public boolean processToolItem(String arg, List<String> values) throws InvalidCommandArgumentException {
		// TARGET and TGT are case-insensitive aliases and take exactly one value, so two values or
		// none throw INVALID_OPTION_VALUE; any other argument returns false and is left to the
		// caller.
		if ("TARGET".equalsIgnoreCase(arg) || "TGT".equalsIgnoreCase(arg)) {
			if(values.size() != 1) {
				throw new InvalidCommandArgumentException(DbCartHeadlessResources.format("INVALID_OPTION_VALUE", arg));
			}
			// getConfig prefers this file over CLOUD_TRANSFER_FILE when it is non-empty.
			setTgtFile(values.get(0));
			return true;
		}
		return false;
	}

	/**
	 * From the config file and any added args configure the command
	 * 
	 * @throws InvalidCommandArgumentException 
	 */
	public void getConfig() throws InvalidCommandArgumentException {
		URL configImport;
		try {
			// validate standard stuff: config file and config type
			configImport = new File(super.getConfigXML()).toURI().toURL();
			this._config = new DbCartUserCloudConfig(DbCartUserCloudConfig.importFrom(configImport));
			// Throws unless the config's DbCartConfig value equals "deploy_cloud_tool"; a missing
			// key is compared as the XML_FILE_NO_KEY text and so also fails.
			validateConfig(configImport, "deploy_cloud_tool");
			
			// overwrite with settings
			DbCartUserCloudConfig settings = (DbCartUserCloudConfig) _config;
			_connName = settings.getString("CLOUD_CONN");

			// The util returns null for a usable connection, or an error text that is thrown as
			// is.
			String err = DbCartDeployCloudUtil.validateCloudConn(_connName);
			if (err != null) {
				throw new InvalidCommandArgumentException(err);
			}
			_isPdbCloud = DbCartDeployCloudUtil.isPdbCloud(_connName);
			_schema = _config.getString("CLOUD_SCHEMA");
			_title = _config.getString("CLOUD_TITLE");
			err = DbCartDeployCloudUtil.validateTitle(_title);
			if (err != null) {
				throw new InvalidCommandArgumentException(err);
			}
			
			// ddl
			_ddlFormat = DbCartDeployCloudUtil.getDDLFormat();
			Boolean b = settings.getBoolean("DDL_DROP");
			if (b != null) {
				_ddlFormat.setDrop(b);
			}
			b = settings.getBoolean("DDL_CASCADE");
			if (b != null) {
				_ddlFormat.setCascade(b);
			}

			// data
			FormatRegistry.setLineTerminator(System.getProperty("line.separator")); //$NON-NLS-1$
			FormatRegistry.registerFormater(new LoaderFormatter());
			_dataFormat = DbCartDeployCloudUtil.getDataFormat();
			IExportFormatOptions options = _dataFormat.getOptions();
			String str = settings.getString(options.getDelimiterConfigKey());
			String delimiterValue = BaseDataFormat.getDelimiterFromConfigValue(str);
			// A missing or unrecognised delimiter value falls back to the format's own default
			// delimiter.
			if ((delimiterValue == null) || (delimiterValue.length() == 0)) {
				delimiterValue = options.getDefaultDelimiter();
			}
			_dataFormat.setDelimiter(delimiterValue);
			b = settings.getBoolean(options.getEnclosuresConfigKey());
			boolean enclosureValue = b != null ? b.booleanValue() : false;
			str = settings.getString(options.getEnclosureLeftConfigKey());
			char leftEnclosureValue = BaseDataFormat.getEnclosureFromConfigValue(str);
			_dataFormat.setEnclosureLeft(leftEnclosureValue);
			str = settings.getString(options.getEnclosureRightConfigKey());
			char rightEnclosureValue = BaseDataFormat.getEnclosureFromConfigValue(str);
			_dataFormat.setEnclosureRight(rightEnclosureValue);
			// Set to true whatever the config says; the left and right enclosures above are
			// converted separately.
			_dataFormat.isEnclosureRightDouble(true);
			
			str = settings.getString(options.getLineTerminatorConfigKey());
			String recordTerminatorValue = BaseDataFormat.getRecordTerminatorFromConfigValue(str);
			if ((recordTerminatorValue == null) || (recordTerminatorValue.length() == 0)) {
				recordTerminatorValue = DataToolsResources.getString("TERM_OTHER");
			}
			
			// options
			_targetFormat = DbCartDeployCloudUtil.getTargetFormat(DbCartDeployCloudUtil.isPdbCloud(_connName));
			_targetFormat.setSaveAs(
					(getTgtFile() != null && getTgtFile().length() > 0) ?
					getTgtFile() :
					_config.getString("CLOUD_TRANSFER_FILE")
			);
			
		} catch (IOException e) {
			// Only IOException, from building the URL or importing the file, is turned into
			// UNABLE_TO_OPEN_FILE; the logged text is the top stack frame.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new InvalidCommandArgumentException(DbCartAddinArb.format("UNABLE_TO_OPEN_FILE", super.getConfigXML())); 
		}
	}

	/**
	 * Configure the deploy command
	 * @throws InvalidCommandArgumentException 
	 */
	public void validate() throws InvalidCommandArgumentException {
		// Reconciling first filters the list, so the DDL and data enable flags reflect only the
		// rows that remain.
		super.validateCart();
		_ddlFormat.isExtractEnabled(isAnyDDLRows());
		_dataFormat.isExportEnabled(isAnyDataRows());
		
		String err = DbCartDeployCloudUtil.validateForDeploy(_extractObjects);  // ensure good valid cart
		if (err != null) {
			throw new InvalidCommandArgumentException(err);
		}
		// The formatter is checked only when data rows exist; the cast expects the registry to
		// hold a ResultsFormatter for the chosen format.
		if (_dataFormat.isExportEnabled()) {
			Object formatter = FormatRegistry.getFormatter(_dataFormat.getFormat());
			if (((ResultsFormatter)formatter).validateOptions() != 0) {
				throw new InvalidCommandArgumentException(((ResultsFormatter)formatter).getValidationMessage());
			}
		}
		// A non-zero result means the save-as target is unusable; its message is thrown.
		if (_targetFormat.validateSaveAs() != 0) {
			throw new InvalidCommandArgumentException(_targetFormat.getValidationMessage());
		}

		// Only the storage path fills these parms; on the SFTP path the launcher gets a fresh,
		// unfilled ExportParms.
		ExportParms parms = new ExportParms();
		if (_isPdbCloud)
		{
			parms.setServiceType(ExportServiceType.DEPLOY_CLOUD_WALLET);
			_cloudLocation = _config.getString("CLOUD_LOCATION");
			_credential = _config.getString("CLOUD_CREDENTIAL");	
			parms.setCloudStgLocation(_cloudLocation);
			parms.setCredential(_credential);	
			String storagesError = null;
			// The storage probe runs only when both location and credential are set; if either is
			// null no check is made.
			if (_cloudLocation != null && _credential != null) {
				storagesError = checkCloudStorageLocation();
			}
			if (storagesError != null) {
				throw new InvalidCommandArgumentException(storagesError);
			}
			parms.setDestConnName(_connName);
			parms.setDestSchema(_schema);
			
			// timestamp suffix for the deployment name
			SimpleDateFormat newFormat = new SimpleDateFormat("yy_MM_dd-HH_mm_ss");
			StringBuilder nowAsName = new StringBuilder(newFormat.format(new Date()));
			_cartName = _title + DbCartAddinArb.getString("DEPLOY_NAME_SEPARATOR") + nowAsName;
			getHeadless().printMessage(new String[]{DbmsCloudResources.format("DBMS_CLOUD_DEPLOYMENT", _cartName)});
			
			parms.setName(_cartName);
			// The storage path uses no SFTP and generates a script instead.
			_targetFormat.isSftp(false);
			_targetFormat.isGenScript(true);
		}
		else
		{
			// With no key file, login relies on the user and password from the connection's SFTP
			// info; if that info is null only the connection, title and local file are set.
			SftpParms sftpParms = new SftpParms();
			sftpParms.setCloudConnection(_connName);
			sftpParms.setImportName(_title);
			sftpParms.setKeyFile(null);
			sftpParms.setLocalFile(_targetFormat.getSaveAs());
			SessionInfo.SftpInfo sftpInfo = DbCartDeployCloudUtil.getSftpInfo(_connName);
			if (sftpInfo != null) {
				sftpParms.setUser(sftpInfo.getSftpUser());
				sftpParms.setPass(sftpInfo.getSftpPass());
				sftpParms.setHost(sftpInfo.getSftpHost());
				sftpInfo.getSftpHost();
				sftpParms.setPort(sftpInfo.getSftpPort());
			}
			_targetFormat.setSftpParms(sftpParms);
			// The SFTP connection is tested here, before any deploy, and failure throws
			// BAD_CONN_MESSAGE.
			if(!new SftpUtil().SftpTestConnection(sftpParms)){
				throw new InvalidCommandArgumentException(DbCartAddinArb.getString("BAD_CONN_MESSAGE"));
			}
		}
		// validate ends by running the launcher, so it does more than check arguments.
		DbCartDeployCloudLauncher launcher = new DbCartDeployCloudLauncher();
		launcher.run(parms);
	}
	
	/**
	 * Serves both as the base for the probe object name and as the bytes written into that object.
	 */
	private static String temp = "sqldev_temp";

	/**
	 * Checks the cloud storage location by writing and deleting a temporary object
	 * @return error message or null if okay
	 */
	private String checkCloudStorageLocation() {
		// For the SFTP path there is nothing to probe, so null is returned.
		if (_isPdbCloud) {
			String err = null;
			URL cloudStorageURL = null;
			if (_cloudLocation != null) {
				try {
					cloudStorageURL = new URL(_cloudLocation);
				} catch (Exception e) {
					// A malformed location string is reported by the URL exception's own message.
					return e.getMessage();
				}
				String cloudStorage = cloudStorageURL != null ? cloudStorageURL.toString() : "";
				if (cloudStorage.trim().isEmpty()) {
					return DbCartAddinArb.getString("NO_CLOUD_STORAGE");
				} else {
					ExitCode rc = ExitCode.EXIT_SUCCESS;
					DbmsCloudAPI api = new DbmsCloudAPI(null);
					try {
						// Joins location and temp name with exactly one slash: a location ending
						// in "b" or "b/" both become "b/" followed by the temp name.
						String testloc = cloudStorage.endsWith("/") ? cloudStorage + DbCartDeployCloudUtil.getTempName(temp)
								: cloudStorage + "/" + DbCartDeployCloudUtil.getTempName(temp);
						try {
							// If the service cannot start, BAD_CLOUD_STORAGE1 is returned, but the
							// finally block still calls finishService.
							rc = api.startService(_connName, false);
						} catch (Exception e) {
							// EXIT_SEVERE is a shared constant, so this short message stays set on
							// it after the method returns.
							ExitCode.EXIT_SEVERE.setShortMessage(e.getMessage());
							return DbCartAddinArb.format("BAD_CLOUD_STORAGE1", _connName);
						}
						if (rc == ExitCode.EXIT_SUCCESS) {
							try (ByteArrayInputStream is = new ByteArrayInputStream(temp.getBytes());) {
								// Writing the test object proves the credential can write to the
								// location; failure returns BAD_CLOUD_STORAGE2 naming location and
								// credential.
								api.putObject(_credential, testloc, is);
								is.close();
							} catch (Exception e) {
								ExitCode.EXIT_SEVERE.setShortMessage(e.getMessage());
								err = DbCartAddinArb.format("BAD_CLOUD_STORAGE2", cloudStorage, _credential);
								return err;
							}
							try {
								// A failed delete only records the message, so the object write
								// already succeeded and the error is returned after finishService.
								api.deleteObject(_credential, testloc);
							} catch (Exception e) {
								ExitCode.EXIT_SEVERE.setShortMessage(e.getMessage());
								err = e.getMessage();
							}
						} else {
							err = DbCartAddinArb.format("BAD_CLOUD_STORAGE1", _connName);
						}
					} finally {
						// Runs on every return inside the try, so the service is always finished.
						api.finishService();
					}
					if (err != null)
						return err;
				}
			} else {
				return DbCartAddinArb.getString("NO_CLOUD_STORAGE");
			}
		}
		return null;
	}

	public Object doCommand() {
		DbCartDeployOptions deployExportOptions = new DbCartDeployOptions();		
		deployExportOptions.setSourceExtractObjectList(_extractObjects);
		deployExportOptions.setTargetFormat(_targetFormat);
		deployExportOptions.setDDLFormat(_ddlFormat);
		deployExportOptions.setDataFormat(_dataFormat);
		
		_expApi.setDeploy(deployExportOptions);
		// The exit code's string form, appended to DBMS_CLOUD_DEPLOY_, selects the message
		// returned; a null code returns null.
		ExitCode res = _expApi.writeExportHeadless();
		if (res != null) {
			return DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_"+res);
		}
		return null;
	}

}
