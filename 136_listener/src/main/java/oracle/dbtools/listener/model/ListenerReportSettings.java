/*
 * Holds report options for a listener configuration: importing a spreadsheet into collections,
 * debug output, error and log retention, and a reporting switch. Setters store values without
 * checks. clone() copies the fields shallowly, and since they are all primitives, a String or an
 * enum constant, the copy is independent of the original.
 */
package oracle.dbtools.listener.model;

public class ListenerReportSettings implements Cloneable {
	/**
	 * These bounds are only declared; neither setMaxErrorEntries nor setMaxLogEntries compares its
	 * value against them.
	 */
	public static final int MIN_ENTRY_SIZE = 1;
	public static final int MAX_ENTRY_SIZE = 100000;
	/**
	 * These code strings are separate from DEBUG_OUTPUT; this class does no mapping between a code
	 * and an enum constant.
	 */
	public static final String DEBUG_OFF = "off"; //$NON-NLS-1$
	public static final String DEBUG_CONSOLE = "console"; //$NON-NLS-1$
	public static final String DEBUG_LOGGER = "logger"; //$NON-NLS-1$
	
	public static enum DEBUG_OUTPUT {
		OFF,
		CONSOLE,
		LOGGER
	}
	
	public void setCreateCollectionFromExcelFile(boolean value) {
		_createCollectionFromExcelFile = value;
	}
	
	public boolean isCreateCollectionFromExcelFile() {
		return _createCollectionFromExcelFile;
	}
	
	public void setPutWorkSheetsInOneCollection(boolean value) {
		_putWorkSheetsInOneCollection = value;
	}
	
	public boolean isPutWorkSheetsInOneCollection() {
		return _putWorkSheetsInOneCollection;
	}
	
	public void setUseWorkSheetNameAsCollectionName(boolean value) {
		_useWorkSheetNameAsCollectionName = value;
	}
	
	public boolean isUseWorkSheetNameAsCollectionName() {
		return _useWorkSheetNameAsCollectionName;
	}
	
	public void setCollectionName(String value) {
		_collectionName = value;
	}
	
	public String getCollectionName() {
		return _collectionName;
	}
	
	public void setDebugOutput(DEBUG_OUTPUT value) {
		_debugOutput = value;
	}
	
	public DEBUG_OUTPUT getDebugOutput() {
		return _debugOutput;
	}
	
	public void setDisplayErrorMessages(boolean value) {
		_displayErrorMessages = value;
	}
	
	public boolean isDisplayErrorMessages() {
		return _displayErrorMessages;
	}
	
	public void setKeepErrorMessages(boolean value) {
		_keepErrorMessages = value;
	}
	
	public boolean isKeepErrorMessages() {
		return _keepErrorMessages;
	}
	
	/**
	 * The limit defaults to 100 and is stored unchecked, so a zero or negative value is accepted.
	 */
	public void setMaxErrorEntries(int value) {
		_maxErrorEntries = value;
	}
	
	public int getMaxErrorEntries() {
		return _maxErrorEntries;
	}
	
	/**
	 * The total starts at 0 and is stored independently of the maximum, so nothing here keeps the
	 * total at or below the maximum.
	 */
	public void setTotalErrorEntries(int value) {
		_totalErrorEntries = value;
	}
	
	public int getTotalErrorEntries() {
		return _totalErrorEntries;
	}
	
	public void setClearErrorCache(boolean value) {
		_clearErrorCache = value;
	}
	
	public boolean isClearErrorCache() {
		return _clearErrorCache;
	}
	
	public void setLogging(boolean value) {
		_logging = value;
	}
	
	public boolean isLogging() {
		return _logging;
	}
	
	public void setKeepLogMessages(boolean value) {
		_keepLogMessages = value;
	}
	
	public boolean isKeepLogMessages() {
		return _keepLogMessages;
	}
	
	public void setMaxLogEntries(int value) {
		_maxLogEntries = value;
	}
	
	public int getMaxLogEntries() {
		return _maxLogEntries;
	}
	
	public void setTotalLogEntries(int value) {
		_totalLogEntries = value;
	}
	
	public int getTotalLogEntries() {
		return _totalLogEntries;
	}
	
	public void setClearLogCache(boolean value) {
		_clearLogCache = value;
	}
	
	public boolean isClearLogCache() {
		return _clearLogCache;
	}
	
	public  ListenerReportSettings clone() throws CloneNotSupportedException {
        return (ListenerReportSettings) super.clone();
	}

	/**
	 * Reporting starts off (false) on a new instance.
	 */
	public void setReporting(boolean reportingOn) {
		_reporting = reportingOn;		
	}
	
	public boolean isReporting() {
		return _reporting;		
	}
	
	private boolean _createCollectionFromExcelFile;
	/**
	 * Putting all worksheets in one collection is the only flag that starts true; every other
	 * boolean starts false.
	 */
	private boolean _putWorkSheetsInOneCollection = true;
	private boolean _useWorkSheetNameAsCollectionName;
	private String _collectionName;
	/**
	 * The debug output starts as null, not OFF, so code that reads it must handle null.
	 */
	private DEBUG_OUTPUT _debugOutput;
	private boolean _displayErrorMessages;
	private boolean _keepErrorMessages;
	private int _maxErrorEntries = 100;
	private int _totalErrorEntries = 0;
	private boolean _clearErrorCache;
	private boolean _logging;
	private boolean _keepLogMessages;
	private int _maxLogEntries = 100;
	private int _totalLogEntries = 0;
	private boolean _clearLogCache;
	private boolean _reporting;
}
