package oracle.dbtools.extract.models;

import java.util.function.Function;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.raptor.format.IExportFormatOptions;
import oracle.dbtools.raptor.utils.UserConfig;

/**
 * The data format of an extract (export, unload): whether data is exported at all, the format and
 * its options, and for a load script whether the target is truncated and its constraints disabled
 * first. The options of a format may be kept in a saved configuration (the cart's tools).
 */
public class ExtractDataFormat extends BaseDataFormat {
	public static final String CSV = BaseDataFormat.CSV;
	public static final String DELIMITED = "delimited";

	private static final String DELIMITER = "DATA_DELIMITER";
	private static final String ENCLOSURE_LEFT = "DATA_ENCLOSURE_LEFT";
	private static final String ENCLOSURE_RIGHT = "DATA_ENCLOSURE_RIGHT";
	private static final String HEADER = "DATA_HEADER";
	private static final String ENCODING = "DATA_ENCODING";

	private boolean _isExportEnabled = true;
	private boolean _isDisableConstraints;
	private boolean _isTruncate;
	private boolean _isEnclosureRightDouble = true; // as the formatters double it
	private boolean _isSeparateDataFile;
	private boolean _isUseConfigOptions;

	/** The rows as INSERT statements: the callers that take the default (the cart's Export) write them into the .sql script. */
	public ExtractDataFormat(int usage) {
		this(usage, "insert");
	}

	public ExtractDataFormat(int usage, String format) {
		super(usage);
		setFormat(format);
	}

	/** The extension of the data files: the format's name ("loader" writes .ctl and .ldr). */
	public String getFileExtension() {
		String format = getFormat() == null ? CSV : getFormat().toLowerCase();
		switch (format) {
		case DELIMITED:
			return "dsv";
		case "loader":
			return "ldr"; // the rows' file; its control file (.ctl) is written beside it
		case "excel":
		case "xls":
		case "excel 95-2003 ( xls)": // the workbook formatters' types, as a configuration names them
			return "xls";
		case "excel2007":
		case "xlsx":
		case "excel 2003+ ( xlsx )":
			return "xlsx";
		case "insert":
			return "sql";
		default:
			return format;
		}
	}

	public boolean isExportEnabled() {
		return _isExportEnabled;
	}

	public void isExportEnabled(boolean enabled) {
		_isExportEnabled = enabled;
	}

	public boolean isDisableConstraints() {
		return _isDisableConstraints;
	}

	public void isDisableConstraints(boolean disable) {
		_isDisableConstraints = disable;
	}

	public boolean isTruncate() {
		return _isTruncate;
	}

	public void isTruncate(boolean truncate) {
		_isTruncate = truncate;
	}

	public boolean isEnclosureRightDouble() {
		return _isEnclosureRightDouble;
	}

	public void isEnclosureRightDouble(boolean isDouble) {
		_isEnclosureRightDouble = isDouble;
	}

	public boolean isSeparateDataFile() {
		return _isSeparateDataFile;
	}

	public void isSeparateDataFile(boolean separate) {
		_isSeparateDataFile = separate;
	}

	public boolean isUseConfigOptions() {
		return _isUseConfigOptions;
	}

	/** Whether the options set (from a configuration) are used rather than the preferences. */
	public void setUseConfigOptions(boolean use) {
		_isUseConfigOptions = use;
	}

	/** Takes the format and the options the configuration keeps for it. */
	public void setFormat(String format, UserConfig config) {
		setFormat(format, true, config);
	}

	/**
	 * Takes the format; with readOptions, also the delimiter, enclosures, header and encoding the
	 * configuration keeps (those it does not keep stay as they are).
	 */
	public void setFormat(String format, boolean readOptions, UserConfig config) {
		if (format != null) {
			setFormat(format);
		}
		if (readOptions && config != null) {
			if (config.getString(key(DELIMITER, IExportFormatOptions::getDelimiterConfigKey)) != null) {
				setDelimiter(config.getString(key(DELIMITER, IExportFormatOptions::getDelimiterConfigKey)));
			}
			if (config.getString(key(ENCLOSURE_LEFT, IExportFormatOptions::getEnclosureLeftConfigKey)) != null) {
				setEnclosureLeft(config.getString(key(ENCLOSURE_LEFT, IExportFormatOptions::getEnclosureLeftConfigKey)));
			}
			if (config.getString(key(ENCLOSURE_RIGHT, IExportFormatOptions::getEnclosureRightConfigKey)) != null) {
				setEnclosureRight(config.getString(key(ENCLOSURE_RIGHT, IExportFormatOptions::getEnclosureRightConfigKey)));
			}
			if (config.getString(HEADER) != null) {
				isHeader(config.getBoolean(HEADER));
			}
			if (config.getString(ENCODING) != null) {
				setEncoding(config.getString(ENCODING));
			}
		}
	}

	/**
	 * The key an option is saved under: the one the format's formatter names (the loader's EXPORT_LDR_DELIMITER, as the
	 * cart's command line reads it), else the data format's own.
	 */
	private String key(String own, Function<IExportFormatOptions, String> formatters) {
		IExportFormatOptions options = getOptions();
		String key = options == null ? null : formatters.apply(options);
		return key == null || key.isEmpty() ? own : key;
	}

	/** Puts the format's options into the configuration. */
	public void saveFormatPreferences(UserConfig config) {
		if (getDelimiter() != null) {
			config.putString(key(DELIMITER, IExportFormatOptions::getDelimiterConfigKey), getDelimiter());
		}
		if (getEnclosureLeft() != null) {
			config.putString(key(ENCLOSURE_LEFT, IExportFormatOptions::getEnclosureLeftConfigKey), getEnclosureLeft());
		}
		if (getEnclosureRight() != null) {
			config.putString(key(ENCLOSURE_RIGHT, IExportFormatOptions::getEnclosureRightConfigKey), getEnclosureRight());
		}
		config.putBoolean(HEADER, isHeader());
		if (getEncoding() != null) {
			config.putString(ENCODING, getEncoding());
		}
	}
}
