package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;

/**
 * Writes each row as a single line, with columns separated by the configured delimiter and
 * optional enclosures around character values.
 */
public class DelimitedFormatter extends ResultsFormatter {
	public static final String TYPE = "Delimited"; //$NON-NLS-1$
	public static final String EXT = "dsv"; //$NON-NLS-1$

	//config key constants
	public static final String DEFAULT_DELIMITER = ","; //$NON-NLS-1$
	public static final String KEY_HEADER = "EXPORT_DLM_HEADER"; //$NON-NLS-1$
	public static final String KEY_DELIMITER = "EXPORT_DLM_DELIMITER"; //$NON-NLS-1$
	public static final String KEY_REC_TERM = "EXPORT_DLM_REC_TERM"; //$NON-NLS-1$
	public static final String KEY_ENCLOSURES = "EXPORT_DLM_ENCLOSURES"; //$NON-NLS-1$
	public static final String KEY_ENCL_LEFT = "EXPORT_DLM_ENCL_LEFT"; //$NON-NLS-1$
	public static final String KEY_ENCL_RIGHT = "EXPORT_DLM_ENCL_RIGHT"; //$NON-NLS-1$
	public static final String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_DLM_ENCL_RIGHT_DOUBLE"; //$NON-NLS-1$

	// property sets the delimiter
	private static String s_delim = DEFAULT_DELIMITER; //$NON-NLS-1$

	private boolean _isHeader;

	public DelimitedFormatter() {
		super(TYPE, Messages.getString("FixedFormatter.4"), EXT); //$NON-NLS-1$
	}

	public DelimitedFormatter(String type, String name, String extension) {
		super(type, name, extension);
	}

	public void start() throws IOException {
		// SET SQLFORMAT DELIMITED's own words 3 to 5: the delimiter, the left and the right enclosure
		// (a word not given is the default again, the registry keeps one formatter for all)
		String[] formatterOptions = getScriptContext() == null ? null : (String[]) getScriptContext().getProperty("sql.format.full");
		if (formatterOptions != null && TYPE.equalsIgnoreCase(getType())) {
			_delimiter = formatterOptions.length > 3 ? formatterOptions[3] : DEFAULT_DELIMITER;
			String left = formatterOptions.length > 4 ? formatterOptions[4] : "\""; //$NON-NLS-1$
			setEnclosures(_isEnclosed, left, formatterOptions.length > 5 ? formatterOptions[5] : left, _isEnclosureRightDoubled);
		}
		// A missing instance delimiter falls back to the shared default, a comma.
		if (_delimiter == null) {
			_delimiter = s_delim;
		}

		// Header names are enclosed only when enclosures are turned on.
		String left = _isEnclosed ? _enclosureLeft : ""; //$NON-NLS-1$
		String right = _isEnclosed ? _enclosureRight : ""; //$NON-NLS-1$

		// print column names for a header if the header is set to ON, using enclosures
		if (this.isHeader()) {
			int cc = this.getColumnCount();
			for (int col = 0; col < cc; col++) {
				String colName = getColumnName(col);
				if (col < (cc - 1)) {
					write(left + colName + right + _delimiter);
				} else {
					write(left + colName + right);
				}
			}
			// add the line terminator after the set of column names
			write(getLineTerminator());
		}
	}

	public void startRow() throws IOException {
		//print nothing just yet
	}

	public void printColumn(Object object, int columnIndex, int sqlType) throws IOException {

		String value = ""; //$NON-NLS-1$
		String left = _enclosureLeft;
		String right = _enclosureRight;

		//check to see if the _delimiter is null, if so, change to default.
		String locDelimiter = _delimiter == null ? s_delim : _delimiter;

		// only character-like columns get enclosures
		int type = this.getDataType(columnIndex);
		boolean doubleRight = false;
		// Character types need enclosures to be enabled to take this branch;
		// non-character columns never get enclosures.
		if (_isEnclosed && (type == Types.CHAR || type == Types.LONGNVARCHAR || type == Types.LONGVARCHAR || type == Types.NCHAR
						|| type == Types.NVARCHAR || type == Types.VARCHAR || type == Types.CLOB)) {
			if (_isEnclosureRightDoubled) {
				doubleRight = true;
			}
		} else {
			left = "";
			right = "";
		}

		// getValue can return a display value even when the column value itself is null; that case
		// is handled below.
		Object obj = getValue(object);
		if (obj != null) {
			if (object != null) {
				if (doubleRight) {
					value = enclosureRightDouble(obj.toString());
				} else {
					value = obj.toString();
				}
				// Each value is written with its delimiter in front, e.g. ",\"abc\"", and the
				// leading delimiter is removed for column 0.
				value = locDelimiter + left + value + right;
			} else {
				// a display value for a null column is written without enclosures
				left = "";
				right = "";
				value = "";
				value = locDelimiter + obj.toString();
			}
		} else {
			value = locDelimiter + left + right;
		}
		// strip the delimiter from the first element
		if (columnIndex == 0) {
			// When a non-blank left enclosure is in use, one more character is cut and left is
			// written in front again. With delimiter "," and left "\"", ",\"abc\"" becomes
			// "\"abc\"".
			int ll = left.trim().length() > 0 ? locDelimiter.length() + 1 : locDelimiter.length();
			write(left + value.substring(ll));
		} else {
			write(value);
		}
	}

	public void endRow() throws IOException {
		// write line terminator
		write(getLineTerminator());
	}

	public void end() throws IOException {
	}

	public void setTableName(String tableName) {
	}

	public boolean allowsLobs() {
		return true;
	}

	public boolean isHeaderOptionSupported() {
		return true;
	}

	public boolean isLineTerminatorSupported() {
		return true;
	}

	public boolean isDelimiterSupported() {
		return true;
	}

	public boolean isDelimiterConfigurable() {
		return true;
	}

	public boolean isEnclosuresSupported() {
		return true;
	}

	public void isHeader(boolean header) {
		_isHeader = header;
	}

	public boolean isHeader() {
		return _isHeader;
	}

	public String getHeaderConfigKey() {
		return KEY_HEADER;
	}

	public String getLineTerminatorConfigKey() {
		return KEY_REC_TERM;
	}

	public String getDelimiterConfigKey() {
		return KEY_DELIMITER;
	}

	public String getEnclosuresConfigKey() {
		return KEY_ENCLOSURES;
	}

	public String getEnclosureLeftConfigKey() {
		return KEY_ENCL_LEFT;
	}

	public String getEnclosureRightConfigKey() {
		return KEY_ENCL_RIGHT;
	}

	public String getEnclosureRightDoubleConfigKey() {
		return KEY_ENCL_RIGHT_DOUBLE;
	}

	@Override
	public String getLineTerminator() {
		// When _EOLChars is null, the inherited terminator is returned.
		if (_EOLChars == null) return super.getLineTerminator();
		return _EOLChars;
	}

}
