/*
 * Turns result rows into a SQL script of INSERT statements, driven by the call order start, then
 * startRow, printColumn for each column and endRow for each row, then end. start writes a REM line
 * and SET DEFINE OFF, and notes whether the connection uses a comma as decimal separator. startRow
 * opens "Insert into table (columns) values (", printColumn appends one SQL literal per value
 * chosen by the column's JDBC type, and endRow closes the statement. When commits are enabled, a
 * commit line follows every commitRows rows, with one more at the end for any rows left over.
 * Output collects in an in-memory buffer unless an output writer or zipper is set.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.BFILE;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * This class creates insert statement from database values 
 *
 */
public class InsertFormatter extends ResultsFormatter {
	public static final String TYPE = "INSERT";
	public static final String EXT = "sql";

	public static final String KEY_REC_TERM="EXPORT_INS_REC_TERM";
	public static final String COMMIT = "COMMIT";
	public static final String COMMIT_ROWS = "COMMIT_ROWS";

	
	/**
	 * Receives all output while no writer or zipper is set; getString returns it and start
	 * replaces it with an empty buffer.
	 */
	StringBuffer sb;
	String tableName;
	boolean isTruncate = false;
	boolean isCommit = false;
	int commitRows = 0;
	boolean isDecSepComma = false;
	
	long rowCount = 0;
	/**
	 * Rows written since the last commit line, set back to 0 each time one is written.
	 */
	float block;
	public String getString(){
		return sb.toString();
	}
	public InsertFormatter() {
		super(TYPE, "SQL File", EXT);
		sb = new StringBuffer();
		tableName = null;
	}

    /**
     * insert doesn't support header
     * @return false
     */
	public boolean allowsHeader() {
        return false;
    }

    @Override
	public void setTableName(String n){
		tableName = n;
	}
	
	public  String getTableName() {
		return tableName;
	}
	
	@Override
	public void start() throws IOException{
		sb = new StringBuffer();
		String line;
		line = "REM INSERTING into " + getTableName();
		write(line);
		write(getLineTerminator());
		write("SET DEFINE OFF;");
		write(getLineTerminator());
		// When the separator is a comma, numeric values get quoted in printColumn, so a value like
		// 3,5 stays one literal instead of reading as two items in the VALUES list.
		isDecSepComma = NLSProvider.getProvider(getWrapper().getConnection()).getDecimalSeparator()==',';
		block = 0;
		rowCount = 0;
	}
	
	@Override
	public void startRow() throws IOException{
		int cols = getColumnCount();
		StringBuffer insertCols = new StringBuffer();
		
		// sql injection internal addDoubleQuote
		int i=0;
		// Skips the row-number column that the result model adds, recognised by its name matching
		// the RS_MODEL_ROW_COLUMN string.
		if (getColumnName(0).equals(ConnectionArb.getString("RS_MODEL_ROW_COLUMN"))){
		i=1;
		}
		// Only the first name goes in without a leading comma; each name passes through
		// DBUtil.addDoubleQuote.
		if (cols>i) {
			insertCols.append(DBUtil.addDoubleQuote(getColumnName(i++)));
		}
		for (int x= i;x <cols;x++){
			insertCols.append(',').append(DBUtil.addDoubleQuote(getColumnName(x)));
		}
		write("Insert into ");
		// A name containing a dot is written as given, so an owner-qualified name like SCOTT.EMP
		// is not quoted as a single identifier.
		if (getTableName().indexOf(".")>-1){
		write(getTableName());
		}else{
		write(DBUtil.addDoubleQuote(getTableName()));
		}
		write(" (" + insertCols + ") values (");
		rowCount++;
		block++;
	}
	
	@Override
	public void printColumn(Object s, int colIdx, int idx) throws IOException { 
		String colType = "";
		String result = "";
		// The leading comma depends on the value's position idx, while colIdx only selects the
		// column type.
		String delim = idx == 0 ? "" : ",";
		if (s!=null) {
			int columnType = getDataType(colIdx);		
			if ( columnType == Types.DATE ) {
				// With no date format set, the date text is written as a plain quoted string
				// rather than passed to to_date with a null format.
				if (getDateFormat() == null) { 
					// don't output a null date format
					result = delim +   "'" + cleanString(getValue(s).toString()) + "'";
				} else {
					result = delim +  "to_date('" + cleanString(getValue(s).toString()) + "','" + getDateFormat() + "')";
				}
			} else if ( columnType == Types.NUMERIC
					|| columnType == Types.BIGINT
					|| columnType == Types.TINYINT
					|| columnType == Types.INTEGER
					|| columnType == Types.DOUBLE
					|| columnType == Types.FLOAT
					|| columnType == Types.REAL
					|| columnType == Types.DECIMAL) {
				// Numbers are normally written unquoted.
				result = cleanString(getValue(s).toString());
				// add ' '
				if (isDecSepComma && !result.startsWith("'")) {
					result = "'" + result + "'";
				}
				result = delim + result;
			} else if (columnType == Types.TIMESTAMP
					|| columnType == OracleTypes.TIMESTAMPLTZ) {
				// Timestamp text is inserted without doubling single quotes and is paired with the
				// configured format in to_timestamp.
				result = delim + "to_timestamp('" + getValue(s) + "','" + getTimeStampFormat() + "')";
			} else if (columnType == OracleTypes.TIMESTAMPTZ) {
				result = delim +  "to_timestamp_tz('" + getValue(s) + "','" + getTimeStampTZFormat() + "')";
			} else if (columnType == Types.CLOB){
				if (s == null){
					result = delim + " EMPTY_CLOB()";
				} else {
					try {
						String sClob =getClobString(s); 
						result = delim + "'" + cleanString(sClob) + "'";
					} catch (SQLException e) {
						throw new IOException(e.getMessage());
					}
				}
			} else if (columnType == Types.BLOB){
				try {
					if (s == null){
						result = delim + " EMPTY_BLOB()";
					} else {
						// The encoding comes from a database call, so this needs a live
						// connection.
						String b64 = getUUEncodedBlob(s);
						result = delim + "'" + b64 + "'";
					}
				} catch (SQLException e) {
					throw new IOException(e.getMessage());
				}
			} else if ( s instanceof byte[]
            			&& ( 
            					columnType == Types.BINARY
            					|| columnType == Types.VARBINARY 
            					|| columnType == -3
            					) 
				){
				// Each byte becomes two lowercase hex digits: 0x0A gives 10+256=266, "10a", then
				// "0a"; byte -1 gives 255+256=511, "1ff", then "ff".
				String convertedValue = byteArrayToHexValue(s); 
				result = delim+ "'" + convertedValue + "'";
			} else if (columnType == OracleTypes.BFILE) {
				// SQLException rethrown as IOException
				try {
					// BFILE values are written as BFILENAME with the directory alias and file
					// name, and a SQLException comes back as an IOException.
					result = delim+ " BFILENAME ('" + ((BFILE)s).getDirAlias() + "', '" + ((BFILE)s).getName() + "')";
				} 
				catch (SQLException sqle)
	            {
					throw new IOException(sqle.getMessage());
	            }
			} else if (columnType == Types.ARRAY) {
				// ARRAY and STRUCT values are written unquoted, exactly as getValue renders them.
				result = delim + getValue(s).toString() ;
			} else if(columnType == Types.STRUCT){
				result = delim + getValue(s).toString() ;
			} else {
				// Any other type becomes a quoted string with its single quotes doubled.
				result = delim + "'" + cleanString(getValue(s).toString()) + "'";
			}
		} else {
			// A null LOB becomes an empty LOB constructor instead of null.
			int columnType = getDataType(colIdx);
			if (columnType == Types.CLOB){
				result = delim + " EMPTY_CLOB()";
			} else if (columnType == Types.BLOB){
				result = delim + " EMPTY_BLOB()";
			} else {
				result = delim + "null";
			}
		}
		write(result);
	}
	
	// escape ticks
	public String cleanString(String value){
		String returnVal = "";
		Character tick = '\'';
		for (int i = 0 ; i< value.length(); i++)
		{
			Character c = value.charAt(i);
			if (c.equals(tick))
			{
				returnVal += "''";
			}
			else
			{
				returnVal += c;
			}
		}
		return returnVal;
	}
	
	@Override
	public void endRow() throws IOException{
		String line;
		line = ");";
		write(line);
		write(getLineTerminator());
		// Example with commitRows 100 and 250 rows: commit lines follow rows 100 and 200, and end
		// writes one for the last 50. With commitRows 0, block never resets and only end commits.
		if (isCommit && commitRows>0) {
			if (block==commitRows) {
				write("commit;");
				write(getLineTerminator());
				block = 0;
			}
		}
	}
	
	@Override
	public void end() throws IOException{
		if (isCommit) {
			// No trailing commit is written when the last row already triggered one, or when there
			// were no rows.
			if (block!=0) {
				write("commit;");
				write(getLineTerminator());
			}
		}
	}
	
	@Override
	public Boolean getPromptForTable() {
		return true;
	}
	
	@Override
	protected void write(String msg) throws IOException {
		// A null message is ignored, and checkAndFlush runs after every piece written.
		if (msg!=null) {
			if (_out==null && _zipper==null) {
				sb.append(msg);
			} else {
				super.write(msg);
			}
			checkAndFlush();
		}
	}

	public boolean allowsLobs() {
		return false;
	}

	private String getClobString(Object s) throws SQLException{
		// Reads the whole CLOB from position 1; the length is cast to int for getSubString.
		int clobSize =(int) ((Clob)s).length();
		int bufferLimit = clobSize > clobSize ? clobSize : clobSize;
		return ((Clob)s).getSubString(1,bufferLimit);

	}
	private String getUUEncodedBlob(Object s) throws SQLException{
		String b64 = null;
		long dSize = 0;
		byte[] dArray = null;
		
		// Runs UTL_ENCODE.uuencode in the database on the BLOB bytes, which are first turned into
		// a String using the platform default charset; the statement is closed in the finally
		// block.
		OracleCallableStatement stmt = (OracleCallableStatement)getConnection().prepareCall("{ ? = call utl_encode.uuencode(utl_raw.cast_to_raw(?),'1','uuencode.buf') }");
		try {
		stmt.registerOutParameter(1, OracleTypes.RAW);

		if (s instanceof BLOB){
			dSize = ((BLOB)s).length();
			dArray = ((BLOB)s).getBytes(1,(int)dSize);
		} else if (s instanceof Blob){
			dSize = ((Blob)s).length();
			dArray = ((Blob)s).getBytes(1,(int)dSize);
		}
		
		String sData = new String(dArray);
		stmt.setString(2,sData);
		stmt.execute();
		b64 = stmt.getRAW(1).stringValue();

		} finally {
			stmt.close();
		}
		return b64;
	}

	private String byteArrayToHexValue(Object s) {
		byte[] data = (byte[]) s;
		String convertedValue = "";
		for (int i = 0; i < data.length; i++) {
			convertedValue += Integer
					.toString((data[i] & 0xff) + 0x100, 16).substring(1);
		}
		return convertedValue;
	}
	
	public boolean isLineTerminatorSupported() {
		return true;
	}

	@Override
	public boolean isTableNameSupported() {
		return true;
	}
	public String getLineTerminatorConfigKey() {
		return KEY_REC_TERM;
	}
	public boolean isTruncateSupported() {
		return true;
	}
	public boolean isTruncate() {
		return isTruncate;
	}
	public void isTruncate(boolean isTruncate) {
		this.isTruncate = isTruncate;
	}
	
	public boolean isCommitSupported() {
		return true;
	}
	public boolean isCommit() {
		return isCommit;
	}
	public void isCommit(boolean isCommit) {
		this.isCommit = isCommit;
	}
	public int getCommitRows() {
		return commitRows;
	}
	public void setCommitRows(int commitRows) {
		this.commitRows = commitRows;
	}
	public String getCommitConfigKey(){
		return COMMIT;
	}
	public String getCommitRowsConfigKey(){
		return COMMIT_ROWS;
	}
}
