package oracle.dbtools.dbcart.headless;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartXMLUtil;
import oracle.dbtools.dbcart.config.DbCartUserConfig;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.headless.LogHandler;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Superclass for all dbcart commands
 * 
 */
public abstract class DbCartCommand {
	
	public static enum Type { CLOUD, EXPORT, DIFF, COPY };
	
	private Type _type;
	private String _cartXML;
	private String _configXML;
	private String _logFile;
	private String _tgtFile;
	private boolean _isHelp;
	
	protected List<ExtractObject> _extractObjects = new ArrayList<ExtractObject>();
	protected DbCartUserConfig _config;
	
	// core
	private HeadlessCore _headless;
	
	/**
	 * A new command of the specified type
	 * @param type
	 * @param headless
	 */
	public DbCartCommand(Type type, HeadlessCore headless){
		_type = type;
		_headless = headless;
	}
	
	/**
	 * Specifics of the type to get the config
	 * @throws InvalidCommandArgumentException for bad config options 
	 */
	abstract void getConfig() throws InvalidCommandArgumentException;
	
	/**
	 * Specifics of the type to do the command
	 * @return specific return type based on command type
	 */
	abstract Object doCommand();
	
	/**
	 * The help key for this command used to get the help text
	 * @return key
	 */
	abstract String getHelpKey();
	
	/**
	 * Process any tool dependent command arguments
	 * @param arg the argument
	 * @param values list of value
	 * @return true if processed
	 * @throws InvalidCommandArgumentException for misformated command
	 */
	public boolean processToolItem(String arg, List<String> values) throws InvalidCommandArgumentException {
		return false;
	}
	
	/**
	 * If log file specified then handle it
	 * @throws InvalidCommandArgumentException 
	 */
	public void handleLog() throws InvalidCommandArgumentException{
		// An empty log name is treated the same as none, so the default logging stays in place.
		String debugOut = getLogFile();
		if (debugOut != null && debugOut.length() > 0) {
			LogHandler.getInstance().setLogFile(debugOut, getHeadless());
		}	
	}
	
	/**
	 * Get help string for this command
	 * @return the help text
	 */
	public String getHelp(){
		return DbCartHeadlessResources.getString(getHelpKey());
	}
	
	/**
	 * Is this command help request
	 * @return true if help required
	 */
	public boolean isHelp() {
		return _isHelp;
	}

	/**
	 * This is help request
	 * @param isHelp
	 */
	public void isHelp(boolean isHelp) {
		this._isHelp = isHelp;
	}

	/**
	 * Checks run in a fixed order: cart, then config, then log. The first missing or non-file path
	 * throws, so only one error is reported per run.
	 */
	public void validateParse() throws InvalidCommandArgumentException {
		if (_cartXML == null || _cartXML.length() == 0){
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.getString("CART_MISSING"));
		}
		File xml = new File(_cartXML);
		if (!xml.isFile()){
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.format("CART_INVALID", _cartXML));
		}
		if (_configXML == null || _configXML.length() == 0){
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.getString("CONFIG_MISSING"));
		}
		xml = new File(_configXML);
		if (!xml.isFile()){
			throw new InvalidCommandArgumentException(DbCartHeadlessResources.format("CONFIG_INVALID", _configXML));
		}
		// The literal "stderr" is not a file name, so it skips both the delete and the save-as
		// check.
		if (_logFile != null && _logFile.length() > 0 && !_logFile.equalsIgnoreCase("stderr")) {
			File lxml = new File(_logFile);
			// Any existing file at the log path is deleted during validation, before the command
			// runs, even if a later step fails.
			if (lxml.isFile()) { // existing log is overwritten
				lxml.delete();
			}
			TargetFormat logSave = new TargetFormat(2, 1, false);
			logSave.setSaveAsType(TargetFormat.SINGLE_FILE);
			logSave.setSaveAs(_logFile);
			if (logSave.validateSaveAs() != 0) {
				throw new InvalidCommandArgumentException(logSave.getValidationMessage());
			}
		}		
	}
	
	public void validate() throws InvalidCommandArgumentException {
	}

	public HeadlessCore getHeadless() {
		return _headless;
	}

	public Type getType() {
		return _type;
	}

	public void setCartXML(String cartXML) {
		_cartXML = cartXML;
	}

	public String getCartXML() {
		return _cartXML;
	}
	
	protected List<ExtractObject> getIncludedExtractObjects(){
		return _extractObjects;
	}
	
	protected boolean isAnyDDLRows(){
		// This keeps only the rows that match category code 100. It is true when at least one such
		// row is left.
		List<ExtractObject> ddlRows =  ExtractListModel.getList(_extractObjects, new int[]{100});
		return !ddlRows.isEmpty();
	}
	
	protected boolean isAnyDataRows(){
		List<ExtractObject> dataRows =  ExtractListModel.getList(_extractObjects, new int[]{101});
		return !dataRows.isEmpty();
	}

	protected boolean isAnyDataFileRows(){
		for (ExtractObject extractObject : _extractObjects) {
			if (extractObject.isTypeDataFile()){
				return true;
			}
		}
		return false;
	}

	public void setConfigXML(String configXML) {
		_configXML = configXML;
	}

	public String getConfigXML() {
		return _configXML;
	}

	/**
	 * The config file must be of the right type for the command
	 * 
	 * @param xmlFile the file object
	 * @param correctKey the correct value for config type i.e. copy_tool
	 * @throws InvalidCommandArgumentException for any invalid config selection
	 */
	protected void validateConfig(URL xmlFile, String correctKey) throws InvalidCommandArgumentException {
		// A config with no "DbCartConfig" entry is reported using the no-key text as the found
		// value, rather than failing on null.
		String value = _config.getString("DbCartConfig");
		if (value == null) {
			value = DbCartAddinArb.getString("XML_FILE_NO_KEY");
		}
		if (!value.equals(correctKey)) {
			throw new InvalidCommandArgumentException(DbCartAddinArb.format("XML_FILE_ERROR_MESSAGE", xmlFile.getFile(), "\"" + correctKey + "\"", value));
		}	
	}

	/**
	 * Parses the cart file only while the list is empty, so repeated calls reuse the first result.
	 * A read failure is logged and whatever was parsed so far is returned.
	 */
	protected List<ExtractObject> getCart() {
		if(_extractObjects.isEmpty()) {
    		DbCartXMLUtil parser = new DbCartXMLUtil(_extractObjects);
    	    parser.setImport(true);
    		try {
    			InputStream in = new FileInputStream(_cartXML);
    			try {
    				parser.parseXML(in, true);
    			} finally {
    				in.close();
    			}
    		} catch (IOException e) {
    			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    		}
    		// Import mode is switched off even after a failed read, so the parser is never left in
    		// import mode.
    		parser.setImport(false);
		}
		return _extractObjects;
	}
	
	/**
	 * Run through the cart and fix or validate the content
	 * @return error messages or null if okay
	 */
	protected String validateCart(){
		if (_extractObjects == null) {
			return DbCartHeadlessResources.getString("CART_NOT_SPECIFIED");
		}
		for (ExtractObject extObj : _extractObjects) {
			if (!ExtractReconciler.reconcileExistence(extObj)) {
				Connections.getInstance();
				String msg = DbCartHeadlessResources.format("NOT_EXISTS_OBJECT", Connections.getDisplayName(extObj.getSourceConnName()), extObj.getDBObject().getObjectType(), extObj.getDBObject().getObjectName());
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg);
			}
		}
		// The two filters run in sequence, and each narrows the list that the other produced. Any
		// caller holding the old list keeps the unfiltered objects.
		_extractObjects = ExtractListModel.getList(_extractObjects, new int[]{107});
		_extractObjects = ExtractListModel.getList(_extractObjects, new int[]{103});
		return null;
	}

	public void setLogFile(String logFile) {
		this._logFile = logFile;
	}

	public String getLogFile() {
		return _logFile;
	}

	public void setTgtFile(String tgtFile) {
		_tgtFile = tgtFile;
	}

	public String getTgtFile() {
		return _tgtFile;
	}

	
}
