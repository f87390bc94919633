package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;

import oracle.dbtools.raptor.utils.DataTypesUtil;

/**
 * Writes each value in double quotes, right-padded to a fixed width of 30 characters.
 */
public class FixedFormatter extends ResultsFormatter {

	public static final String TYPE = "fixed"; //$NON-NLS-1$
	public static final String EXT = "txt"; //$NON-NLS-1$

	// config key constants
	public static final String KEY_HEADER = "EXPORT_FIX_HEADER"; //$NON-NLS-1$
	public static final String KEY_REC_TERM = "EXPORT_FIX_REC_TERM"; //$NON-NLS-1$

	private boolean _isHeader;

	//pad length for each field 
	private static final int FIXED_PAD_LENGTH = 30;

	public FixedFormatter() {
		super(TYPE, Messages.getString("FixedFormatter.1"), EXT); //$NON-NLS-1$
	}

	public void end() throws IOException {
	}

	public void endRow() throws IOException {
		// write line terminator
		write(getLineTerminator());
	}

	public void printColumn(Object object, int columnIndex, int sqlType) throws IOException {
		Object obj = null;
		if (object instanceof Clob) {
			Integer setLong = null;
			if (getScriptContext() != null)
				setLong = ((Integer) getScriptContext().getProperty("script.runner.setlong")); //$NON-NLS-1$
			if (setLong != null) {
				obj = DataTypesUtil.stringValue(object, getConnection(), setLong);
			} else {
				obj = DataTypesUtil.stringValue(object, getConnection());
			}
		} else {
			obj = getValue(object);
		}

		String val;

		// A display value for a null column is written as it is, without cleaning or quotes.
		if (object == null && obj != null) {
			val = obj.toString();
		} else {
			val = obj != null ? cleanString(obj.toString()) : ""; //$NON-NLS-1$
			// A null value is written as an empty pair of quotes.
			val = "\"" + val + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// pad strings at right
		write(rightpad(val, FIXED_PAD_LENGTH));
	}

	public void setTableName(String tableName) {
	}

	public void start() throws IOException {

		int maxSize = FIXED_PAD_LENGTH;
		int colCount = this.getColumnCount();

		// print column names for a header if the header is set to ON, using escapes
		if (this.isHeader()) {
			for (int col = 0; col < colCount; col++) {
				String colName = getColumnName(col);
				colName = cleanString(colName);
				String quotes = "\"" + colName + "\""; //$NON-NLS-1$
				quotes = rightpad(quotes, maxSize);
				write(quotes);
			}
			// add the line terminator after the set of column names
			write(getLineTerminator());
		}
	}

	/**
	 * The %-Ns format pads on the right up to length characters and never shortens the text. A
	 * null text is padded as "\"\"".
	 */
	private String rightpad(String text, int length) {
		String initialVal = text != null ? text.trim() : text;
		String fmt = "%1$-" + length + "s"; //$NON-NLS-1$ //$NON-NLS-2$
		if (text != null) {
			text = String.format(fmt, text);
		} else {
			text = String.format(fmt, "\"\"");
		}
		return text;
	}

	public void startRow() throws IOException {
		// print nothing just yet
	}

	public boolean allowsLobs() {
		return true;
	}

	// HEADER

	public boolean isHeaderOptionSupported() {
		return true;
	}

	public boolean isLineTerminatorSupported() {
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

}
