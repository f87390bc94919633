package oracle.dbtools.dbcart.headless;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.config.DbCartUserExportConfig;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.export.DbCartDeployOptions;
import oracle.dbtools.raptor.export.ExportAPI;
import oracle.dbtools.raptor.format.ExcelFormatter;
import oracle.dbtools.raptor.format.ExcelXFormatter;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.format.XLSXFormatter;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;

/**
 * Implement the DbCart export command. The command has everything the deployment 
 * command has, but also takes a "-tgt" parameter. 
 */
public class DbCartExportCommand extends DbCartCommand {

	/**
	 * Built with defaults; getConfig overwrites them from the config XML before validate or
	 * doCommand reads them.
	 */
	private DDLFormat _ddlFormat = new DDLFormat();  
	private ExtractDataFormat _dataFormat = new ExtractDataFormat(ExtractDataFormat.EXPORT_WIZARD); 
	private TargetFormat _targetFormat = new TargetFormat(2, 1, false);
	/**
	 * Result of the formatter's validateOptions; any nonzero value makes validate fail with the
	 * formatter's message.
	 */
	private int _formatterAction;
	/**
	 * Null until validateFormatter runs inside getConfig, so validate must not be reached without
	 * getConfig.
	 */
	private ResultsFormatter _formatter;
	
	public DbCartExportCommand(HeadlessCore parent) {
		super(Type.EXPORT, parent);
	}
	
	@Override
	public String getHelpKey() {
		return DbCartHeadlessResources.HELP_STRING_CART_EXPORT;		
	}
	@Override
	public boolean processToolItem(String key, List<String> values) throws InvalidCommandArgumentException {
		// Accepts either spelling, case-insensitive, and exactly one value; any other key returns
		// false so the processor reports it as an invalid option.
		if ("TARGET".equalsIgnoreCase(key)|| "TGT".equalsIgnoreCase(key))
		{
			if (values.size() != 1)
			{
				throw new InvalidCommandArgumentException(DbCartHeadlessResources.format(DbCartHeadlessResources.INVALID_OPTION_VALUE, key));
			}
			setTgtFile(values.get(0));
			return true;
		}
		return false;
	}
	
	@Override
	public void getConfig() throws InvalidCommandArgumentException {
		try {
		    
		    // Open the XML config file.
		    File configFile = new File(this.getConfigXML());
			URL configURL = configFile.toURI().toURL();
		    // The config is rebuilt from the imported file on every call, replacing any earlier
		    // _config.
		    _config = new DbCartUserExportConfig(DbCartUserExportConfig.importFrom(configURL));
		    
		    // Validate it.
		    validateConfig(configURL, "export_tool");
		    
		    // Copy the information we actually care about to the formatting objects.
		    DbCartUserExportConfig exportConfig = (DbCartUserExportConfig)_config;
		    exportConfig.copyToDDLFormat(this._ddlFormat);
		    exportConfig.copyToTargetFormat(this._targetFormat);
		    
		    // Deal with filename. Note we have to do filename validation here since
		    // we know now that we're building, and since we don't want to mangle 
		    // individual data file names at this point.
		    if (this.getTgtFile() != null && this.getTgtFile().length() > 0)
		    {
		    	// A non-empty -tgt value overrides the save-as name taken from the config; an
		    	// empty one leaves the config's name in place.
		    	this._targetFormat.setSaveAs(this.getTgtFile());
		    }
		    
		    
		    // A nonzero result from validateSaveAs means the target name is rejected; its message
		    // becomes the error.
		    if (this._targetFormat.validateSaveAs() != 0) 
		    {
		    	throw new InvalidCommandArgumentException(_targetFormat.getValidationMessage());
		    }
		    
		    // Initialize the formatters, because we'll need to validate one.
		    initFormatRegistry();
		    
		    // Now copy the data information.
		    exportConfig.copyToDataFormat(this._dataFormat);
		    
		    // Validate the formatter (we delay this until now because it has to be set up
		    // based on both command-line and config options.)
		    validateFormatter();
		    
		    
		} catch (IOException e) {
			// Logs the first stack frame as the message and the full exception, then reports only
			// the config path to the user.
			Logger.getLogger(this.getClass().getName()).log(
					Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new InvalidCommandArgumentException(
					DbCartAddinArb.format("UNABLE_TO_OPEN_FILE", getConfigXML()));
		} 
	}
	/**
	 * Now we have both the cart and the command configurations, we do final validation.
	 * 
	 */
	@Override
	public void validate() throws InvalidCommandArgumentException {
		
		// Must have a cart
		this.validateCart();
		
		// Can't have data file items
		if (isAnyDataFileRows())
		{
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.getString(DbCartHeadlessResources.NO_DATA_FILES));
		}
		
		// DDL extraction is switched on only when the cart holds DDL rows, and data export only
		// when it holds data rows.
		_ddlFormat.isExtractEnabled(isAnyDDLRows());
		
		// No use for any of the data-extract items, but we don't care, we're just exporting so don't
		// do any validation on that.
		_dataFormat.isExportEnabled(isAnyDataRows());
		
		// If the user asked explicitly for a DDL version higher than the objects support, then
		// downgrade that to "compatible".
		
		String ddlVisibleVer = this._ddlFormat.getVersion();
		
		// Only a concrete version string reaches the Version parser; the two symbolic values would
		// not parse as versions.
		if (ddlVisibleVer.equals(DDLFormat.COMPATIBLE) || ddlVisibleVer.equals(DDLFormat.LATEST))
		{
			// Symbolic options are left as they are.
		}
		else
		{			
			Version maxSupported = DbCartUtil.getHighestVersion(this._extractObjects);
			
			Version requested = new Version(ddlVisibleVer);
			// Example: requesting a version above the highest the cart's objects report falls back
			// to COMPATIBLE with a warning instead of failing.
			if (requested.compareTo(maxSupported) > 0)
			{
				this._ddlFormat.setVersion(DDLFormat.COMPATIBLE);
				Logger.getLogger(getClass().getName()).log(
						Level.WARNING, DbCartAddinArb.format("VERSION_WARNING", requested.toCanonicalString()));
			}
		}
		
		// Use the options from the configuration
		_dataFormat.setUseConfigOptions(true);
		
		// The formatter was chosen and checked in getConfig, after both command-line and config
		// data options were known; the failure is reported here.
		if (this._formatterAction != 0)
		{
			throw new InvalidCommandArgumentException(_formatter.getValidationMessage());
		}
		
		// Now do validation on target format
		

	    // Deal with filename. Note we have to do filename validation here since
	    // we know now that we're building, and since we don't want to mangle 
	    // individual data file names at this point.
	    if (this.getTgtFile() != null && this.getTgtFile().length() > 0)
	    {
	    	// Repeats the target check from getConfig so validate holds on its own.
	    	this._targetFormat.setSaveAs(this.getTgtFile());
	    }
		
		if (this._targetFormat.validateSaveAs() != 0) 
	    {
	    	throw new InvalidCommandArgumentException(_targetFormat.getValidationMessage());
	    }
	}
	/**
	 * Set up the blank registry in headless fashion
	 */
	private void initFormatRegistry()
	{
        // Rows written in headless mode use the platform line separator.
        FormatRegistry.setLineTerminator(System.getProperty("line.separator"));
        FormatRegistry.registerBasics();
        // The Excel formatters are registered explicitly alongside the basic set so those formats
        // can be looked up.
        FormatRegistry.registerFormater(new ExcelFormatter());
        FormatRegistry.registerFormater(new ExcelXFormatter());
        FormatRegistry.registerFormater(new XLSXFormatter());
	}
	/**
	 * Pick the correct formatter for the chosen format, and get it to
	 * validate the options.
	 */
	private void validateFormatter()
	{
		// Validate the formatter
		this._formatter = (ResultsFormatter) FormatRegistry.getFormatter(_dataFormat.getFormat());
		// Requires initFormatRegistry and copyToDataFormat to have run first, so the lookup uses
		// the configured format.
		this._formatterAction = this._formatter.validateOptions();
	}

	@Override
	public Object doCommand() 
	{
		// Hands the validated cart objects and the three format objects to the export API; returns
		// null, so the task sets no message.
		DbCartDeployOptions deployOptions = new DbCartDeployOptions();
		deployOptions.setSourceExtractObjectList(this._extractObjects);
		deployOptions.setTargetFormat(this._targetFormat);
		deployOptions.setDDLFormat(this._ddlFormat);
		deployOptions.setDataFormat(this._dataFormat);

		ExportAPI exportAPI = new ExportAPI();
		exportAPI.setDeploy(deployOptions);
		exportAPI.writeExportHeadless();
		return null;
	}
}
