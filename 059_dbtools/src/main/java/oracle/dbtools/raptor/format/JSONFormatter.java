/*
 * Writes result rows as JSON under an "items" array: start opens the array, startRow and endRow
 * wrap each row in braces, and end closes it. printColumn writes each value under its lower-cased
 * column name: numeric types unquoted, nulls as null, and everything else as an escaped JSON
 * string.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;

public class JSONFormatter extends ResultsFormatter {
	public static final String TYPE = "JSON";
	public static final String EXT = "json";
	
	public JSONFormatter() {
		super(TYPE, Messages.getString("JSONFormatter.0"), EXT);
	}
	
	@Override
	public void setTableName(String n){
		
	}
	
	@Override
	public void start() throws IOException{
		write("{\"items\":[\n");
	
	}
	
	@Override
	public void startRow() throws IOException{
		write("{");
	}
	
	@Override
	public void printColumn(Object s, int colIdx, int idx) throws IOException { 
		// The first value of a row gets no leading comma.
		if (idx != 0){
			write(",");
		}
		int columnType = getDataType(colIdx);
		write("\""+escapeJson(getColumnName(colIdx).toLowerCase())+"\":");
		if (s==null){
			write("null");
		}else if ( columnType == Types.NUMERIC
				|| columnType == Types.BIGINT
				|| columnType == Types.TINYINT
				|| columnType == Types.INTEGER
				|| columnType == Types.DOUBLE
				|| columnType == Types.FLOAT
				|| columnType == Types.REAL
				|| columnType == Types.DECIMAL){
			// Numeric types are written bare, exactly as getValue renders them.
			write(getValue(s)+"");
		}else{
			write("\""+escapeJson(getValue(s)+"")+"\"");	
		}
	}

	// escape quotes, backslashes and line breaks for a JSON string
	private static String escapeJson(String value){
		// Backslashes are escaped first so the backslashes added for quotes and control characters
		// are not doubled; a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	@Override
	public void endRow() throws IOException{
		write("}");
	}

	@Override
	public void end() throws IOException{
		write("]}");
	}

}
