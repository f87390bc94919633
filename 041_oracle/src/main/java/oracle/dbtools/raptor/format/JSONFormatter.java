package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;

/**
 * Writes one object holding an "items" array with one object per row; columns whose value is null
 * are left out of the row object.
 */
public class JSONFormatter extends ResultsFormatter {
	public final static String TYPE = "JSON";
	public final static String EXT = "json";
	private boolean columnWritten;

	public JSONFormatter() {
		super(TYPE, Messages.getString("JSONFormatter.0"), EXT); //$NON-NLS-1$
	}
	
	@Override
	public void setTableName(String name) {
	}
	
	@Override
	public void start() throws IOException {
		write("{\"items\":[\n"); //$NON-NLS-1$
	}
	
	@Override
	public void startRow() throws IOException {
	    // Row numbers start at 1, so the comma goes before every row but the first, keeping the
	    // array valid JSON.
	    if (getResultsFormatterWrapper().getRowNum() > 1)
    		write(","); //$NON-NLS-1$
		write("{"); //$NON-NLS-1$
		columnWritten = false;
	}

	@Override
	public void printColumn(Object column, int type, int colNo) throws IOException {
	    int dataType = getDataType(type);

		Object value = getValue(column);
		if (value != null) {
		    // The comma is keyed to whether a column was already written in this row.
		    if (columnWritten) {
		        write(","); //$NON-NLS-1$
		    }
		    columnWritten = true;
			// The key is the lower-cased column name, so two columns differing only in case give
			// the same key.
			write("\"" + escapeJson(getColumnName(type).toLowerCase()) + "\":"); //$NON-NLS-1$ //$NON-NLS-2$
			// a null column is JSON's null (the session's SET NULL text is for display formats);
			// numeric values are written unquoted
			if (column == null) {
				write("null"); //$NON-NLS-1$
			} else if (dataType == Types.INTEGER || dataType == Types.BIGINT || 
					dataType == Types.FLOAT || dataType == Types.REAL || dataType == Types.DOUBLE
					|| dataType == Types.NUMERIC || dataType == Types.TINYINT || dataType == Types.DECIMAL) {
				write(value.toString());
			} else {
				write("\"" + escapeJson(value.toString()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private static String escapeJson(String in) {
		StringBuilder sb = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break; //$NON-NLS-1$
			case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
			case '\n': sb.append("\\n"); break; //$NON-NLS-1$
			case '\r': sb.append("\\r"); break; //$NON-NLS-1$
			case '\t': sb.append("\\t"); break; //$NON-NLS-1$
			case '\b': sb.append("\\b"); break; //$NON-NLS-1$
			case '\f': sb.append("\\f"); break; //$NON-NLS-1$
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	@Override
	public void endRow() throws IOException {
		write("}"); //$NON-NLS-1$
	}
	
	@Override
	public void end() throws IOException { 
		// The closing bracket and brace pair with those written in start.
		write("]}\n");		 //$NON-NLS-1$
	}
}
