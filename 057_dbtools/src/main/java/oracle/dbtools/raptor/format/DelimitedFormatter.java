/*
 * Writes query results as delimiter-separated text. start() records the column names, takes the
 * delimiter and enclosures from the script context's "sql.format.full" options or a default, and
 * can write a header line. Each row is then built from startRow(), one printColumn() per column,
 * and endRow(), which ends the line. printColumn() puts the delimiter in front of every value
 * except the first column's, and encloses only character-like types. It also saves the row's
 * formatted values, which end() passes to handleColumnNewVal together with the column names.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;

import oracle.dbtools.raptor.utils.NLSUtils;

/**
 * Delimited formatter. Formats using CSV like format specified by "EXPORT_DLM_"
 * variable settings
 */

public class DelimitedFormatter extends ResultsFormatter {
	
	public static final String TYPE = "Delimited";
	public static final String EXT = "dsv";

	private boolean _isHeader;
	
	public static final String DEFAULT_DELIMITER = ",";
	
	public static final String KEY_HEADER = "EXPORT_DLM_HEADER";
	public static final String KEY_DELIMITER = "EXPORT_DLM_DELIMITER";
	public static final String KEY_REC_TERM = "EXPORT_DLM_REC_TERM";
	public static final String KEY_ENCLOSURES = "EXPORT_DLM_ENCLOSURES";
	public static final String KEY_ENCL_LEFT = "EXPORT_DLM_ENCL_LEFT";
	public static final String KEY_ENCL_RIGHT = "EXPORT_DLM_ENCL_RIGHT";
	public static final String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_DLM_ENCL_RIGHT_DOUBLE";
	/**
	 * Fallback delimiter used whenever no delimiter has been set; being static, it is shared by
	 * every instance.
	 */
	private static String s_delim = DEFAULT_DELIMITER;
	
	/*
	 * Saves column names and row values for each row
	 */
	private ArrayList<String> m_colnames = null;
	/**
	 * Replaced by startRow() for each row, so after the last row it holds only that row's values,
	 * which end() reads.
	 */
	private ArrayList<String> m_currRow = null;
	
	public DelimitedFormatter() {
		super("Delimited", Messages.getString("FixedFormatter.4"), "dsv");
	}
	
	public DelimitedFormatter(String type, String filter, String ext) {
		super(type, filter, ext);
		
	}
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.format.ResultsFormatter#start()
	 */
	@Override
	public void start() throws IOException {
		m_colnames = new ArrayList<String>();
		for(int i=0;i<getColumnCount();i++){
			   m_colnames.add(getColumnName(i));
		}
		
		if(getScriptContext() !=null) {
			// Option slots 3, 4 and 5 carry the delimiter, left enclosure and right enclosure.
			// Each is applied only when the array is long enough, so a shorter array leaves the
			// earlier values in place.
			String[] formatterOptions = (String[]) getScriptContext().getProperty("sql.format.full");
			if(formatterOptions != null && formatterOptions.length > 3) {
				_delimiter = formatterOptions[3];
	
			}
			if(formatterOptions != null && formatterOptions.length > 4) {
				_enclosureLeft = formatterOptions[4];
	
			}
			
			if(formatterOptions != null && formatterOptions.length > 5) {
				_enclosureRight = formatterOptions[5];
	
			}
		}

		if(_delimiter == null){
			_delimiter = s_delim;
		}
		
		// escaped forms of tab, newline, carriage return and space
		switch(_delimiter) {
		// Any delimiter text other than these four escapes is used exactly as given.
		case "\\t":
			_delimiter="\t";
			break;
		case "\\n":
			_delimiter="\n";
			break;
		case "\\r":
			_delimiter="\r";
			break;
		case "\\s":
			_delimiter=" ";
			break;			
		}
		
		// Header names get the enclosures whenever enclosures are on, whatever the column type.
		// Data values are enclosed only for character types.
		String pre = (_isEnclosed)? _enclosureLeft:"";
		String post = (_isEnclosed)? _enclosureRight:"";
		if(isHeader()){ 
			int size = getColumnCount();
			for(int i=0; i < size; i++){           
				String name = getColumnName(i);
		        // A delimiter follows every name except the last. For example, columns A and B
		        // with "," and double-quote enclosures give "A","B".
		        if(i < (size - 1)) {
		        	write(pre + name + post + _delimiter);
		        } else {
		        	write(pre +name + post);
		        }
			}
			write(getLineTerminator());
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.format.ResultsFormatter#startRow()
	 */
	@Override
	public void startRow() throws IOException {
		m_currRow = new ArrayList<String>();
	}
	
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.format.ResultsFormatter#printColumn(java.lang.Object, int, int)
	 */
	@Override
	public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException {
		String colm = "";
		String enclosureLeft = _enclosureLeft;
		String enclosureRight = _enclosureRight;

		// Falls back to the static default when start() has not set a delimiter.
		String delimiter = (_delimiter==null)? s_delim:_delimiter;

		int type = this.getDataType(viewIndex);
		boolean isEnclosureRightDouble = false;
		// Character-like types keep the enclosures when enclosures are on. For every other type
		// the enclosures are emptied here, so numbers and dates are never enclosed.
		if ( _isEnclosed && ( (type == Types.CHAR) ||
				( type == Types.LONGNVARCHAR) ||
				( type == Types.LONGVARCHAR) ||
				( type == Types.NCHAR) ||
				( type == Types.NVARCHAR) ||
				( type == Types.VARCHAR) ||
				( type == Types.CLOB) ||
				( type == 2016) ) ) {
			// Doubling of the right enclosure inside values is applied only to the character types
			// enclosed above.
			if(_isEnclosureRightDoubled){
				isEnclosureRightDouble = true;
			}
		} else {
			enclosureLeft ="";
			enclosureRight ="";
		}

		// BLOB columns are written as a fixed placeholder text; all other values are formatted
		// through NLSUtils with the current connection.
		Object val = (type == Types.BLOB) ? "(BLOB)" : NLSUtils.format(getConnection(), col) ;	
		String value;
		if(val != null){
			// A null column whose formatted value is not null is written without enclosures.
			if (col != null){
				value = (isEnclosureRightDouble) ? enclosureRightDouble(val.toString()) : val.toString();
				colm = delimiter + enclosureLeft + value + enclosureRight;
			} else {
				enclosureLeft="";
				enclosureRight="";
				colm = delimiter  + val.toString();
			}
			
			// The saved row value is the formatted text without enclosures or doubling.
			m_currRow.add((String)val);
		} else {
			// A null formatted value still writes an empty enclosed field, such as ,"" when quotes
			// are the enclosures, and saves "".
			colm = delimiter + enclosureLeft + enclosureRight;
			m_currRow.add("");
		}
		// Every field is built with a leading delimiter, and the first view column drops it. For
		// example, 1 and 'x' with "," and quotes give 1 then ,"x", which reads as 1,"x".
		if(viewIndex == 0 && colm.startsWith(delimiter)){
			write(colm.substring(delimiter.length()));
		} else {
			write(colm);
		}
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.format.ResultsFormatter#endRow()
     */
    @Override
	public void endRow() throws IOException {
        write(getLineTerminator());
	}
    
    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.format.ResultsFormatter#end()
     */
    @Override
	public void end() throws IOException {
		// Only the last row's values are passed on, because m_currRow is replaced on each row.
		handleColumnNewVal(getScriptContext(), m_colnames,m_currRow);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.format.ResultsFormatter#setTableName(java.lang.String)
	 */
	@Override
	public void setTableName(String tName) {
	}
	
	   /* (non-Javadoc)
     * @see oracle.dbtools.raptor.format.ResultsFormatter#allowsLobs()
     */
    @Override
	public boolean allowsLobs() {
	    return true;
    }

    @Override
	public boolean isHeaderOptionSupported(){
		return true;
	}
	@Override
	public boolean isLineTerminatorSupported(){
		return true;
	}
	@Override
	public boolean isDelimiterSupported(){
		return true;
	}
	@Override
	public boolean isDelimiterConfigurable(){
		return true;
	}
	@Override
	public boolean isEnclosuresSupported(){
		return true;
	}

	@Override
	public void isHeader(boolean isHeader){
		_isHeader = isHeader;
	}
	@Override
	public boolean isHeader(){
		return _isHeader;
	}
	@Override
	public String getHeaderConfigKey(){
		return KEY_HEADER;
	}

	@Override
	public String getLineTerminatorConfigKey(){
		return KEY_REC_TERM;
	}
	@Override
	public String getDelimiterConfigKey(){
		return KEY_DELIMITER;
	}
	@Override
	public String getEnclosuresConfigKey(){
		return KEY_ENCLOSURES;
	}
	@Override
	public String getEnclosureLeftConfigKey(){
		return KEY_ENCL_LEFT;
	}
	@Override
	public String getEnclosureRightConfigKey(){
		return KEY_ENCL_RIGHT;
	}
	
	@Override
	public String getEnclosureRightDoubleConfigKey(){
		return KEY_ENCL_RIGHT_DOUBLE;
	}
	@Override
	public String getLineTerminator(){
		// When no terminator is stored, this calls the base implementation, then returns the
		// _EOLChars field rather than that call's result.
		if(_EOLChars==null){
			super.getLineTerminator();
		}
		return _EOLChars;
	}
	@Override
	public Boolean isCandidateForSpoolMax() {
		return true;
	}
}
