package oracle.dbtools.datatools;

import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IExportFormatOptions;

/**
 * How the data of an export is written: the format (as SET LOADFORMAT names it: csv, json,
 * insert, ...), and for delimited text the delimiter, the enclosures, the header line, the record
 * terminator and the encoding.
 */
public abstract class BaseDataFormat {
	/** Made for the export wizard, or the command line's UNLOAD, which takes its defaults. */
	public static final int EXPORT_WIZARD = 1;
	/** Made for the data import wizard. */
	public static final int IMPORT_WIZARD = 2;
	/** Made for the database cart's tools. */
	public static final int CART = 3;
	public static final String CSV = "csv";
	public static final String DELIMITED = "delimited";
	/** Made for the import's preferences. */
	public static final int IMPORT_PREFERENCES = 4;

	private final int _usage;
	private String _format;
	private String _delimiter = ",";
	private String _enclosureLeft = "\"";
	private String _enclosureRight = "\"";
	private String _encoding = "UTF-8";
	private boolean _isHeader = true;
	private String _recordTerminator = System.getProperty("line.separator");

	protected BaseDataFormat(int usage) {
		_usage = usage;
	}

	public int getUsage() {
		return _usage;
	}

	public String getFormat() {
		return _format;
	}

	public void setFormat(String format) {
		_format = format;
	}

	/** The formats a panel offers for this usage: those the program can write. */
	public String[] getFormats() {
		return FormatRegistry.getTypes().toArray(new String[0]);
	}

	public boolean isExcel() {
		return "xls".equalsIgnoreCase(_format);
	}

	public boolean isExcelX() {
		return "xlsx".equalsIgnoreCase(_format);
	}

	/** The options (and their configuration keys) of the format's formatter; null when none is registered. */
	public IExportFormatOptions getOptions() {
		return getFormat() == null ? null : FormatRegistry.getFormatter(getFormat());
	}

	public String getDelimiter() {
		return _delimiter;
	}

	public void setDelimiter(String delimiter) {
		_delimiter = delimiter;
	}

	public String getEnclosureLeft() {
		return _enclosureLeft;
	}

	public void setEnclosureLeft(String enclosureLeft) {
		_enclosureLeft = enclosureLeft;
	}

	/** An enclosure of one character; the character 0 is none. */
	public void setEnclosureLeft(char enclosureLeft) {
		setEnclosureLeft(enclosureLeft == 0 ? "" : String.valueOf(enclosureLeft));
	}

	public String getEnclosureRight() {
		return _enclosureRight;
	}

	public void setEnclosureRight(String enclosureRight) {
		_enclosureRight = enclosureRight;
	}

	/** An enclosure of one character; the character 0 is none. */
	public void setEnclosureRight(char enclosureRight) {
		setEnclosureRight(enclosureRight == 0 ? "" : String.valueOf(enclosureRight));
	}

	public String getEncoding() {
		return _encoding;
	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	public boolean isHeader() {
		return _isHeader;
	}

	public void isHeader(boolean isHeader) {
		_isHeader = isHeader;
	}

	public String getRecordTerminator() {
		return _recordTerminator;
	}

	public void setRecordTerminator(String recordTerminator) {
		_recordTerminator = recordTerminator;
	}

	/**
	 * The delimiter a saved option stands for: TAB and SPACE (as {@link DataToolsResources} names
	 * them) are those characters, any other value is the delimiter itself (null stays null).
	 */
	public static String getDelimiterFromConfigValue(String value) {
		if (DataToolsResources.TAB.equalsIgnoreCase(value)) {
			return "\t";
		}
		if (DataToolsResources.SPACE.equalsIgnoreCase(value)) {
			return " ";
		}
		return value;
	}

	/** The enclosure a saved option stands for: its first character, or 0 for none (NONE, empty or null). */
	public static char getEnclosureFromConfigValue(String value) {
		if (value == null || value.isEmpty() || DataToolsResources.NONE.equalsIgnoreCase(value)) {
			return 0;
		}
		return value.charAt(0);
	}

	/**
	 * The record terminator a saved option stands for: LF, CR and CRLF are those characters, the
	 * defaults (STANDARD, ENV_DEFAULT, PLATFORM_DEFAULT) the platform's line separator; any other
	 * value is the terminator itself (null stays null).
	 */
	public static String getRecordTerminatorFromConfigValue(String value) {
		if (value == null) {
			return null;
		}
		switch (value.toUpperCase()) {
		case DataToolsResources.LF:
			return "\n";
		case DataToolsResources.CR:
			return "\r";
		case DataToolsResources.CRLF:
			return "\r\n";
		case DataToolsResources.STANDARD:
		case DataToolsResources.ENV_DEFAULT:
		case DataToolsResources.PLATFORM_DEFAULT:
			return System.getProperty("line.separator");
		default:
			return value;
		}
	}
}
