/*
 * Turns the text output of a table analysis into objects and renders them as report text. The
 * constructor parses the table-info line into a TableInfo and each column record into a
 * ColumnData, keeping the single warning and checking it for the skip marker. ColumnData splits
 * its record with the outer properCommaSplit, which keeps quoted commas inside one field, and
 * parses numeric fields only when they are non-empty. getColumnDataStr and TableInfo.toString
 * print every field as "name=value" lines, leaving the sentinel values blank. shouldBeMapped may
 * rewrite a column's TimesTen type in place, so report text built after calling it shows the
 * rewritten type.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.util.Arrays;

/**
 * Holds one table's analysis result as the analysis block returns it: a result code, the table
 * info, a warning text (the error of a failed analysis, whose result code is not 0), and one
 * record per analyzed column, then one per skipped column. Numeric fields that were absent in the
 * input keep the sentinel -999999999, which the string builders print as an empty value.
 */
public class AnalysisData {
	int result;
	/**
	 * Holds the warning text only when result is non-zero, otherwise null, so a successful
	 * analysis that still carries a warning has a null status.
	 */
	String status;
	TableInfo tableInfo;
	int warningCount;
	/**
	 * Null when no non-empty warning was given, otherwise exactly one element; warningCount is 0
	 * or 1 to match.
	 */
	String[] warnings;
	int columnCount;
	/**
	 * Analyzed columns occupy indexes 0 to colCntIn-1, skipped columns follow; stays null, with
	 * columnCount 0, when there are no analyzed columns or colDataIn is null.
	 */
	ColumnData[] columnData;
	/**
	 * Set once in the constructor by setSkipped and never changed afterwards.
	 */
	boolean skipped;
	
	/**
	 * Fixed number of fields in a column record; properCommaSplit always returns an array of this
	 * size, so ColumnData can index fields 0 to 23 without bounds checks.
	 */
	private static final int COL_DATA_LENGTH = 24;
	
	public AnalysisData(int resultIn, String tabInfoIn, String warningIn,
			int colCntIn, String[] colDataIn,
			int skColCntIn, String[] skColDataIn){

		result = resultIn;
		status = resultIn != 0 ? warningIn : null;
		if (tabInfoIn != null){
			tableInfo = new TableInfo(tabInfoIn);
		}
		if (warningIn != null && !warningIn.isEmpty()){
			warnings = new String[] { warningIn };
			warningCount = 1;
		}
		// Must run after warnings and warningCount are assigned, because it reads them to decide
		// the flag.
		setSkipped();
		
		// Without analyzed columns columnData stays null (the table is skipped). Each array must
		// hold at least its count of entries.
		if (colCntIn > 0 && colDataIn != null){
			// A negative skipped count is clamped to 0, and a null skipped array counts as none
			// even if the count is positive. Example: colCntIn 3, skColCntIn 2 gives columnCount
			// 5, with the skipped records at indexes 3 and 4.
			int skipped = skColDataIn != null ? Math.max(skColCntIn, 0) : 0;
			columnCount = colCntIn + skipped;
			columnData = new ColumnData[columnCount];
			for (int i = 0; i < colCntIn; i++){
				columnData[i] = new ColumnData(colDataIn[i]);
			}
			for (int i = 0; i < skipped; i++){
				columnData[colCntIn + i] = new ColumnData(skColDataIn[i]);
			}
		}
	}
	
	public boolean isSkipped(){
		return skipped;
	}
	
	/**
	 * The match is a case-sensitive substring test, so any warning containing the skip phrase
	 * anywhere sets the flag; with no warning the flag is false.
	 */
	private void setSkipped(){
		if (warningCount > 0){
			String[] warnings = this.warnings;
				for ( String warning : warnings ){
					if ( warning.contains("Warning: Skipping table") ){
						skipped = true;
					}
				}
		}else{
			skipped = false;
		}		
	}
	
	public int getResult(){
		return result;
	}
	
	public String getStatus(){
		return status;
	}
	public TableInfo getTableInfo(){
		return tableInfo;
	}
	
	public int getWarningCount(){
		return warningCount;
	}
	
	public String[] getWarnings(){
		return warnings;
	}
	
	/**
	 * Each warning is followed by a newline, so one warning "W" yields "W\n"; returns "" when
	 * there is none.
	 */
	public String getWarningStr(){
		if (warnings != null){
			StringBuilder sb = new StringBuilder();
			String[] warnings = this.warnings;
				for ( String warning : warnings ){
					sb.append(warning).append("\n");
				}
			return sb.toString();
		}else{
			return "";
		}
	}
		
	public int getColumnCount(){
		return columnCount;
	}
	
	public ColumnData[] getColumnData(){
		return columnData;
	}
	
	public String getColumnDataStr(){
		StringBuilder sb = new StringBuilder();
		// Header such as "Column Data - 5 column(s)", where the count includes skipped columns.
		sb.append("Column Data").append(" - ").append(String.valueOf(columnCount) + " column(s)");
		
		// Only call when getColumnData() is non-null; the enhanced for loop throws
		// NullPointerException on the null array left when no analyzed columns were given.
		for ( ColumnData colData : columnData ){
			sb.append("\n");
			sb.append("****").append("Column Name").append("=").append(colData.getColumnName()).append("\n");
			sb.append("    ").append("Skipped?").append("=").append(colData.getSkipped()).append("\n");
			sb.append("    ").append("Nullable?").append("=").append(colData.getNullable()).append("\n");
			sb.append("    ").append("Length Semantics").append("=").append(colData.getLengthSemantics()).append("\n");
			sb.append("    ").append("Oracle Data Type").append("=").append(colData.getOracleDataType()).append("\n");			
			sb.append("    ").append("Oracle Precision").append("=");
			// Skipped columns keep the sentinel in every numeric field, so their report shows
			// these lines with an empty value.
			if (colData.getOraclePrecision() != -999999999){
				sb.append(String.valueOf(colData.getOraclePrecision()));
			}
			sb.append("\n");			
			
			sb.append("    ").append("Oracle Scale").append("=");
			if (colData.getOracleScale() != -999999999){
				sb.append(String.valueOf(colData.getOracleScale()));
			}
			sb.append("\n");
			
			sb.append("    ").append("Oracle Maximum Precision").append("=");
			if (colData.getOracleMaximumPrecision() != -999999999){
				sb.append(String.valueOf(colData.getOracleMaximumPrecision()));
			}
			sb.append("\n");
			
			sb.append("    ").append("Oracle Maximum Scale").append("=");
			if (colData.getOracleMaximumScale() != -999999999){
				sb.append(String.valueOf(colData.getOracleMaximumScale()));
			}
			sb.append("\n");
			
			sb.append("    ").append("Oracle Data Length").append("=");
			if (colData.getOracleDataLength() != -999999999){
				sb.append(String.valueOf(colData.getOracleDataLength()));
			}
			sb.append("\n");
			
			sb.append("    ").append("Oracle Char Length").append("=");
			if (colData.getOracleCharLength() != -999999999){
				sb.append(String.valueOf(colData.getOracleCharLength()));
			}
			sb.append("\n");
			
			sb.append("    ").append("Oracle Maximum Char Length").append("=");
			if (colData.getOracleMaximumCharLength() != -999999999){
				sb.append(String.valueOf(colData.getOracleMaximumCharLength()));
			}
			sb.append("\n");
			
			sb.append("    ").append("TimesTen Data Type").append("=").append(colData.getTTDataType()).append("\n");			
			
			sb.append("    ").append("TimesTen Precision").append("=");
			if (colData.getTTPrecision() != -999999999){
				sb.append(String.valueOf(colData.getTTPrecision()));
			}
			sb.append("\n");			
			
			sb.append("    ").append("TimesTen Scale").append("=");
			if (colData.getTTScale() != -999999999){
				sb.append(String.valueOf(colData.getTTScale()));
			}
			sb.append("\n");
			
			sb.append("    ").append("TimesTen Data Length").append("=");
			if (colData.getTTDataLength() != -999999999){
				sb.append(String.valueOf(colData.getTTDataLength()));
			}
			sb.append("\n");
			
			sb.append("    ").append("TimesTen Char Length").append("=");
			if (colData.getTTCharLength() != -999999999){
				sb.append(String.valueOf(colData.getTTCharLength()));
			}
			sb.append("\n");
			
			sb.append("    ").append("TimesTen Compression Pointer Size").append("=");
			if (colData.getTTCompressionPointerSize() != -999999999){
				sb.append(String.valueOf(colData.getTTCompressionPointerSize()));
			}
			sb.append("\n");
			
			sb.append("    ").append("Number of Distict Values").append("=");
			if (colData.getNumberOfDistinctValues() != -999999999L){
				sb.append(String.valueOf(colData.getNumberOfDistinctValues()));
			}
			sb.append("\n");
			
			// No newline after the last field; entries are separated by the newline appended at
			// the start of each iteration.
			sb.append("    ").append("Out of Line Flag").append("=").append(colData.getOutOfLineFlag());
		}
		
		return sb.toString();
	}
	
	/**
	 * Non-static inner class, so it is created through an AnalysisData instance, as the
	 * constructor does.
	 */
	class TableInfo{
		private long rowCount;
		private String compressed;
		private long oracleMaxBytesPerRow;
		private long ttInlineBytesPerRow;
		private long ttMaxOutOfLineBytesPerRow;
		private long estimatedUncompressedSize;
		private long estimatedCompressedSize;	

		/**
		 * Any non-empty numeric field that is not a valid long throws NumberFormatException out of
		 * this constructor and out of the AnalysisData constructor.
		 */
		public TableInfo(String tabInfoIn){
			rowCount = -999999999L;
			compressed = "";
			oracleMaxBytesPerRow = -999999999L;
			ttInlineBytesPerRow = -999999999L;
			ttMaxOutOfLineBytesPerRow = -999999999L;
			estimatedUncompressedSize = -999999999L;
			estimatedCompressedSize = -999999999L;
			
			// The limit of 7 keeps any further commas inside the last field; the line needs at
			// least six commas, or indexing tabData[6] throws ArrayIndexOutOfBoundsException.
			// Example: "100,\"Y\",,,,," gives rowCount 100, compressed Y and the sentinel in the
			// other five fields.
			final String[] tabData = tabInfoIn.split(",", 7);
			
			if (!tabData[0].equals("")){
				rowCount = Long.parseLong(tabData[0]);
			}
			// Strips the double quotes, so "\"Y\"" becomes Y; an empty field gives "".
			compressed = tabData[1].replace("\"", "");
			if (!tabData[2].equals("")){
				oracleMaxBytesPerRow = Long.parseLong(tabData[2]);
			}
			
			if (!tabData[3].equals("")){
				ttInlineBytesPerRow = Long.parseLong(tabData[3]);
			}
			
			if (!tabData[4].equals("")){
				ttMaxOutOfLineBytesPerRow = Long.parseLong(tabData[4]);
			}
			
			if (!tabData[5].equals("")){
				estimatedUncompressedSize = Long.parseLong(tabData[5]);
			}
			
			if (!tabData[6].equals("")){
				estimatedCompressedSize = Long.parseLong(tabData[6]);
			}
		}
		
		public long getRowCount(){
			return rowCount;
		}
		
		public String getCompressed(){
			return compressed;
		}
		
		public long getOracleMaxBytesPerRow(){
			return oracleMaxBytesPerRow;
		}
		
		public long getTTInlineBytesPerRow(){
			return ttInlineBytesPerRow;
		}
		
		public long getTTMaxOutOfLineBytesPerRow(){
			return ttMaxOutOfLineBytesPerRow;
		}
		
		public long getEstimatedUncompressedSize(){
			return estimatedUncompressedSize;
		}
		
		public long getEstimatedCompressedSize(){
			return estimatedCompressedSize;
		}	
		
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("Table Information").append("\n");			
			sb.append("    ").append("Row Count").append("=");
			if (rowCount != -999999999L){
				sb.append(String.valueOf(rowCount));
			}
			sb.append("\n");
			
			sb.append("    ").append("Compressed?").append("=").append(compressed).append("\n");
			
			sb.append("    ").append("Oracle Maximum Bytes per Row").append("=");
			if (oracleMaxBytesPerRow != -999999999L){
				sb.append(String.valueOf(oracleMaxBytesPerRow));
			}
			sb.append("\n");
			
			sb.append("    ").append("TimesTen Inline Bytes per Row").append("=");
			if (ttInlineBytesPerRow != -999999999L){
				sb.append(String.valueOf(ttInlineBytesPerRow));
			}
			sb.append("\n");
			
			sb.append("    ").append("TimesTen Maximum Out of Line Bytes per Row").append("=");
			if (ttMaxOutOfLineBytesPerRow != -999999999L){
				sb.append(String.valueOf(ttMaxOutOfLineBytesPerRow));
			}
			sb.append("\n");
			
			sb.append("    ").append("Estimated Uncompressed Size").append("=");
			if (estimatedUncompressedSize != -999999999L){
				sb.append(String.valueOf(estimatedUncompressedSize));
			}
			sb.append("\n");
			
			sb.append("    ").append("Estimated Compressed Size").append("=");
			if (estimatedCompressedSize != -999999999L){
				sb.append(String.valueOf(estimatedCompressedSize));
			}
			return sb.toString();
		}
	}
	
	class ColumnData{
		private String columnName;
		private String skipped;
		private String nullable;
		private String lengthSemantics;
		private int oracleTypeCode;
		private String oracleDataType;
		private int oraclePrecision;
		private int oracleScale;
		private int oracleMaximumPrecision;
		private int oracleMaximumScale;
		private int oracleDataLength;
		private int oracleCharLength;
		private int oracleMaximumCharLength;
		private int ttTypeCode;
		private String ttDataType;
		private int ttPrecision;
		private int ttScale;
		private int ttDataLength;
		private int ttCharLength;
		private int ttCompressionPointerSize;
		private long numberOfDistinctValues;
		private String outOfLineFlag;
		
		/**
		 * Fields are positional in the 24-field record; numeric fields parse with Integer.parseInt
		 * or Long.parseLong and throw NumberFormatException on non-numeric text.
		 */
		public ColumnData(String columnDataIn){
			columnName = "";
			skipped = "";
			nullable = "";
			lengthSemantics = "";
			oracleTypeCode = -999999999;
			oracleDataType = "";
			oraclePrecision = -999999999;
			oracleScale = -999999999;
			oracleMaximumPrecision = -999999999;
			oracleMaximumScale = -999999999;
			oracleDataLength = -999999999;
			oracleCharLength = -999999999;
			oracleMaximumCharLength = -999999999;
			ttTypeCode = -999999999;
			ttDataType = "";
			ttPrecision = -999999999;
			ttScale = -999999999;
			ttDataLength = -999999999;
			ttCharLength = -999999999;
			ttCompressionPointerSize = -999999999;
			numberOfDistinctValues = -999999999L;
			outOfLineFlag = "";
			
			// Missing trailing fields come back as "" and fields past the 24th are dropped, so
			// short records leave their later values at the defaults set above.
			String[] colData = properCommaSplit( columnDataIn );
			
			// Unlike the other text fields, the name keeps any surrounding quotes.
			columnName = colData[0];
			skipped = colData[1].replace("\"", "");	
			nullable = colData[2].replace("\"", "");
			lengthSemantics =  colData[3].replace("\"", "");
			if (!colData[4].equals("")){
				oracleTypeCode = Integer.parseInt(colData[4]);
			}
			oracleDataType = colData[5].replace("\"", "");
			
			// A skipped record sets only the first six fields; all later fields keep their
			// sentinel or empty defaults, which getColumnDataStr prints blank.
			if (skipped.equalsIgnoreCase("Y")){
				return;
			}
			
			if (!colData[6].equals("")){
				oraclePrecision = Integer.parseInt(colData[6]);
			}
			
			if (!colData[7].equals("")){
				oracleScale = Integer.parseInt(colData[7]);;
			}
			
			if (!colData[8].equals("")){
				oracleMaximumPrecision = Integer.parseInt(colData[8]);;
			}
			
			if (!colData[9].equals("")){
				oracleMaximumScale = Integer.parseInt(colData[9]);;
			}
			
			if (!colData[11].equals("")){
				oracleDataLength = Integer.parseInt(colData[11]);;
			}
			
			if (!colData[12].equals("")){
				oracleCharLength = Integer.parseInt(colData[12]);;
			}
			
			if (!colData[13].equals("")){
				oracleMaximumCharLength = Integer.parseInt(colData[13]);;
			}
			
			if (!colData[14].equals("")){
				ttTypeCode = Integer.parseInt(colData[14]);;
			}
			
			ttDataType = colData[15].replace("\"", "");
			
			if (!colData[16].equals("")){
				ttPrecision = Integer.parseInt(colData[16]);;
			}
			
			if (!colData[17].equals("")){
				ttScale = Integer.parseInt(colData[17]);;
			}
			
			if (!colData[18].equals("")){
				ttDataLength = Integer.parseInt(colData[18]);;
			}
			
			if (!colData[19].equals("")){
				ttCharLength = Integer.parseInt(colData[19]);;
			}
			
			if (!colData[20].equals("")){
				ttCompressionPointerSize = Integer.parseInt(colData[20]);;
			}
			
			if (!colData[22].equals("")){
				numberOfDistinctValues = Long.parseLong(colData[22]);
			}
			
			outOfLineFlag = colData[23].replace("\"", "");			
		}
		
		/**
		 * Mutates ttTypeCode and ttDataType when a LOB rewrite applies, and the rewrite happens
		 * only once: after it, ttTypeCode no longer matches the tested value, so repeated calls
		 * change nothing further. Returns false only for type codes 17 to 19 when raw mapping is
		 * 0, and true in every other case.
		 */
		public boolean shouldBeMapped(AnalysisParam pIn){
			switch (oracleTypeCode) {
				// with LOB mapping 0 these columns take the TimesTen LOB type
				case 14:
					if (pIn.getLOBMapping() == 0 && ttTypeCode == 2) {
						ttTypeCode = 12;
						ttDataType = "CLOB";
					}
					break;
				case 15:
					if (pIn.getLOBMapping() == 0 && ttTypeCode == 3) {
						ttTypeCode = 13;
						ttDataType = "NCLOB";
					}
					break;
				case 16:
					if (pIn.getLOBMapping() == 0 && ttTypeCode == 19) {
						ttTypeCode = 14;
						ttDataType = "BLOB";
					}
					break;
				// these are left unmapped when raw mapping is 0
				case 17:
				case 18:
				case 19:
					if (pIn.getRawMapping() == 0) {
						return false;
					}
					break;
				default:
					break;
			}
			return true;		
		}
		
		public String getColumnName(){
			return columnName;
		}
		
		public String getSkipped(){
			return skipped;
		}
		
		public String getNullable(){
			return nullable;
		}
		
		public String getLengthSemantics(){
			return lengthSemantics;
		}
		
		public int getOracleTypeCode(){
			return oracleTypeCode;
		}
		
		public String getOracleDataType(){
			return oracleDataType;
		}
		
		public int getOraclePrecision(){
			return oraclePrecision;
		}
		
		public int getOracleScale(){
			return oracleScale;
		}
		
		public int getOracleMaximumPrecision(){
			return oracleMaximumPrecision;
		}
		
		public int getOracleMaximumScale(){
			return oracleMaximumScale;
		}
		
		public int getOracleDataLength(){
			return oracleDataLength;
		}
		
		public int getOracleCharLength(){
			return oracleCharLength;
		}
		
		public int getOracleMaximumCharLength(){
			return oracleMaximumCharLength;
		}
		
		public int getTTTypeCode(){
			return ttTypeCode;
		}
		
		public String getTTDataType(){
			return ttDataType;
		}
		
		public int getTTPrecision(){
			return ttPrecision;
		}
		
		public int getTTScale(){
			return ttScale;
		}
		
		public int getTTDataLength(){
			return ttDataLength;
		}
		
		public int getTTCharLength(){
			return ttCharLength;
		}
		
		public int getTTCompressionPointerSize(){
			return ttCompressionPointerSize;
		}
		
		public long getNumberOfDistinctValues(){
			return numberOfDistinctValues;
		}
		
		public String getOutOfLineFlag(){
			return outOfLineFlag;
		}
	
	}

	/**
	 * Splits on commas outside double quotes. Trace for "\"A,B\",Y,,": the quoted comma is kept,
	 * giving fields "\"A,B\"", "Y", "", "" and then "" for the remaining 20 slots.
	 */
	private String[] properCommaSplit(String inString){
		int index = 0;
		String[] result = new String[COL_DATA_LENGTH];
		// Prefilling with "" makes absent fields empty strings rather than null, which the
		// callers' equals("") checks rely on.
		Arrays.fill(result, "");

		StringBuilder buffer = new StringBuilder();
		boolean isQuoted = false;

		for (int i = 0; i < inString.length(); i++) {
		  if (inString.charAt(i) == ',') {
		    /* Only split by ',' if we're not in a quote block */
		    if (! isQuoted) {
		      // A trailing field with no comma after it is stored after the loop.
		      result[index++] = buffer.toString();
		      buffer = new StringBuilder();
		      // Stops after 24 fields; any text after the 24th comma is ignored.
		      if (index >= COL_DATA_LENGTH) {
		      	break;
		      }
		      continue;
		    }
		  }

		  // Quote characters are kept in the field text, which is why ColumnData strips them with
		  // replace.
		  buffer.append(inString.charAt(i));

		  /* If we encounter a double-quote */
		  if (inString.charAt(i) == '"') {
		    // Each quote toggles the state, so a doubled quote inside a quoted field leaves it
		    // quoted.
		    isQuoted = ! isQuoted;
		    continue;
		  }
		}
		// Stores the final field, which has no comma after it; after an early break index equals
		// 24 and nothing more is stored.
		if (index < COL_DATA_LENGTH) {
		  result[index] = buffer.toString();
		}
		return result;
	}
}
