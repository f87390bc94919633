/*
 * Exports query results as a loader control file (LOAD DATA … INTO TABLE …) plus delimited data
 * rows, writing LOB and XMLType values into files of their own. The caller runs start(), then
 * startRow(), printColumn() for each column and endRow() for each row, and finally end(). While
 * the first row is printed, start2() builds the control-file field list from that row's values, so
 * the layouts of object and collection columns come from the first row. It also records in
 * colIsNullObject which fields the header left out, and later rows follow that record. endRow()
 * sends each row to the zip writer or to _out. end() writes the OPTIONS line and header into a
 * .ctl file or zip entry, and when zipping also stores and deletes the LOB files listed in
 * _createdFiles.
 */
package oracle.dbtools.raptor.format;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.utils.GuidGen;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.OPAQUE;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;
import oracle.xdb.XMLType;

public class LoaderFormatter extends ResultsFormatter {
  private final static Logger LOGGER = Logger.getLogger(LoaderFormatter.class.getName());

  public static final String TYPE = "LOADER"; //$NON-NLS-1$
  public static final String EXT = "ctl"; //$NON-NLS-1$
  public static final String EXT_DAT = "ldr"; //$NON-NLS-1$

  public static final String KEY_SEPARATE_DATA_FILE = "SEPARATE_DATA_FILE"; //$NON-NLS-1$
  public static final String KEY_DELIMITER = "EXPORT_LDR_DELIMITER"; //$NON-NLS-1$
  public static final String KEY_REC_TERM = "EXPORT_LDR_REC_TERM"; //$NON-NLS-1$
  public static final String KEY_ENCLOSURES = "EXPORT_LDR_ENCLOSURES"; //$NON-NLS-1$
  public static final String KEY_ENCL_LEFT = "EXPORT_LDR_ENCL_LEFT"; //$NON-NLS-1$
  public static final String KEY_ENCL_RIGHT = "EXPORT_LDR_ENCL_RIGHT"; //$NON-NLS-1$
  public static final String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_LDR_ENCL_RIGHT_DOUBLE"; //$NON-NLS-1$
  /**
   * True from start() until the first endRow(); while set, printColumn() feeds each value to
   * start2() so the header is built from the first row.
   */
  boolean do_header = false;
  boolean blobClobWarning = false;
  /**
   * end() writes no control file unless at least one row reached endRow().
   */
  boolean rowWritten = false;
  String tableName = null;
  StringBuilder header;
  StringBuilder row;
  Writer _sepDataWriter;
  /**
   * Column names with quotes stripped and upper-cased, plus every filler name handed out, so
   * getNewName() never reuses an existing name.
   */
  private Set<String> columnNames = new HashSet<String>();
  /**
   * One entry per top-level column: Integer 0 (field present), Integer 1 (header omitted the
   * field, so data is skipped) or a nested List that mirrors the object/collection layout. Inserts
   * at index col push earlier entries right, so get(col) sees the last value inserted for that
   * column.
   */
  private List<Object> colIsNullObject = new ArrayList<Object>();
  /**
   * Current nesting depth while the header is built; each level indents field lines by two spaces.
   */
  private int indentNum;
  private boolean columnOutputted = false;
  private boolean headerStarted = false;
  private boolean _isSeparateDataFile = false;
  /**
   * Default delimiter and enclosures, replaced in start() by any configured
   * _delimiter/_enclosureLeft/_enclosureRight.
   */
  private String ldr_delim = "|"; //$NON-NLS-1$
  private String ldr_leftEnc = "\""; //$NON-NLS-1$
  private String ldr_rightEnc = "\""; //$NON-NLS-1$
  /**
   * Terminator for data rows (from setLineTerminator); start2() switches _EOLChars to it after the
   * header is complete.
   */
  private String _ldrEOLChars;
  /**
   * Terminator that was in effect while the header was built; end() reuses it for the OPTIONS line
   * so the control file is consistent.
   */
  private String _ctlEOLChars;
  /**
   * Rows written, used by end() to size the ERRORS option.
   */
  private Integer numRows=0;
  /**
   * LOB/XMLType files written by getValue(); when zipping, end() copies them into the archive and
   * deletes them.
   */
  private ArrayList<String> _createdFiles = new ArrayList<String>();
  /**
   * Next suffix to try for generated L_n filler names.
   */
  int spin = 0;
  
  public LoaderFormatter() {
    // Registers under type LOADER with the data-file extension ldr; the control file gets the ctl
    // extension in end().
    super(TYPE, Messages.getString("LoaderFormatter.3"), LoaderFormatter.EXT_DAT); //$NON-NLS-1$
  }

  public void setTableName(String t_name) {
    tableName = t_name;
  }
  
  public String getTableName(){
	  return tableName;
  }

  public boolean allowsHeader() {
    return false;
  }
  
  public void setLineTerminator(String EOLChars){
	  _ldrEOLChars=EOLChars;
  }

  /**
   * Resets per-export state so one formatter instance can run several exports in turn.
   */
  public void start() throws IOException {
    do_header = true;
    rowWritten = false;
    header      = new StringBuilder();
    blobClobWarning = false;
    if (_delimiter != null)
      ldr_delim = _delimiter;
    if (_enclosureLeft != null)
      ldr_leftEnc = _enclosureLeft;
    if (_enclosureRight != null)
      ldr_rightEnc = _enclosureRight;
    columnNames = new HashSet<String>();
    spin = 0;
    numRows = 0;
    int colCount = getColumnCount();
    for( int i=0; i<colCount; i++){
    	// Normalises names so a column such as "l_0" blocks the generated filler name L_0.
    	columnNames.add(getColumnName(i).replaceAll("\"", "").toUpperCase());
    }
  }
  
  /**
   * Ignores its argument and tries L_0, L_1, … until a name is not in columnNames, then reserves
   * it. Example: with L_0 taken, spin 0 is skipped, L_1 is returned and spin ends at 2.
   */
  private String getNewName(String str){
	  String tempStr = null;
	  do{
		  tempStr="L_"+spin;
		  if (!columnNames.contains(tempStr)){
			  columnNames.add(tempStr);
			  spin++;
			  return tempStr;
		  }
		  spin++;
	  } while (true);
  }

  /**
   * Builds the parenthesised element description for a collection column from its first element
   * and fills nullInfo[0] with the element layout: a List for nested objects or collections, 1
   * when there is no usable first element, and 0 otherwise.
   */
  private String getVarrayInfo(String columnName, Object o, List<Object> nullInfo){
	  String info = "";
	  String indentStr = "";
	  for(int i=0; i<indentNum; i++)
		  indentStr+= "  ";
	  info += indentStr + "(" + getLineTerminator();
	  try{
		  // Default 0; a later insert at index 0 pushes it right, so nullInfo.get(0) returns the
		  // more specific entry.
		  nullInfo.add(0, new Integer(0));

		  ARRAY vArray = (ARRAY)o;
		  Datum[] elements = vArray.getOracleArray();
		  int baseType = vArray.getBaseType();
		  if (baseType == Types.STRUCT){
			  // Only elements[0] is inspected, and an empty collection is treated like a null
			  // element; later rows are written with the layout taken from this first element.
			  if (elements.length > 0 && elements[0]!=null){
				  info += indentStr + "  " +columnName+" COLUMN OBJECT" + getLineTerminator();
				  indentNum++;
				  List<Object> colStruct = new ArrayList<Object>();
				  info += getColumnObjectInfo(elements[0], colStruct);
				  nullInfo.add(0, colStruct);
				  indentNum--;
			  }
			  //if the element is null, it should be null in the table.
			  else
				  nullInfo.add(0, new Integer(1));
		  }
		  else if (baseType == Types.ARRAY){
			  if (elements.length > 0 && elements[0]!=null){
				  int vArrayType = vArray.getDescriptor().getArrayType();
				  String arrayType = "";
				  // array type 2 is a nested table
				  if (vArrayType == ArrayDescriptor.TYPE_NESTED_TABLE)
					  arrayType = "NESTED TABLE";
				  else//varray
					  arrayType = "VARRAY";
				  // Nested collections end with the delimiter followed by "/", which matches the
				  // "/" that getVarray() appends after the elements; with delimiter | this gives
				  // TERMINATED BY '|/'.
				  info += indentStr + "  " + columnName+" "+arrayType+" TERMINATED BY '" + ldr_delim + "/'" + getLineTerminator(); 
				  indentNum++;
				  List<Object> arrayList = new ArrayList<Object>();
				  info += getVarrayInfo(columnName, elements[0], arrayList);
				  nullInfo.add(0, arrayList);
				  indentNum--;
			  }
			  else
				  nullInfo.add(0, new Integer(1));
		  }
		  else{
			  // Scalar elements need only a name plus any date/timestamp mask.
			  info += indentStr + "  "+columnName + getDateFormat(baseType) + getLineTerminator();
		  }
	  } catch (SQLException e){
			// On a metadata error the block is still closed with ")" so the header keeps balanced
			// parentheses.
			LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	  }
	  info += indentStr + ")" + getLineTerminator();
	  return info;
  }

  /**
   * Describes each attribute of an object value as a field. Non-null nested objects and
   * collections recurse one indent level deeper, and null ones emit no field and get 1 in nullInfo
   * so getStruct() writes nothing for them. hasPrecedingCol puts commas only between fields that
   * were actually emitted.
   */
  private String getColumnObjectInfo(Object o, List<Object> nullInfo){
	  int hasPrecedingCol = 0;
	  String tempStr = "";
	  String indentStr = "";
	  for(int i=0; i<indentNum; i++)
		  indentStr+= "  ";
	  tempStr += indentStr + "(" + getLineTerminator();
	  try{
		  STRUCT colStruct = (STRUCT)o;
		  Object[] objArray = colStruct.getAttributes();
		  StructDescriptor stDesc = colStruct.getDescriptor();
		  ResultSetMetaData structRSMetaData = stDesc.getMetaData();
		  for(int j=0; j<structRSMetaData.getColumnCount(); j++){
			  Object currentObj = objArray[j];
			  int sqlType = structRSMetaData.getColumnType(j+1);
			  String columnName = structRSMetaData.getColumnName(j+1);
			  //initialize null info
			  nullInfo.add(j, new Integer(0));
			  if (sqlType == Types.STRUCT){
				  //if the element is not null, need to advise it and also new level of column obj
				  if (currentObj!=null){
					  //if ther's a preceding col.
					  if (hasPrecedingCol==1)
						  tempStr+=","+getLineTerminator();
					  hasPrecedingCol = 1;
					  tempStr += indentStr + "  "+ columnName + " COLUMN OBJECT" + getLineTerminator();
					  indentNum++;
					  List<Object> tempStruct = new ArrayList<Object>();
					  tempStr+=getColumnObjectInfo(currentObj, tempStruct);
					  nullInfo.add(j, tempStruct);
					  indentNum--;
				  }
				  //Otherwise it should be null
				  else
					  nullInfo.add(j, new Integer(1));
			  }
			  else if (sqlType == Types.ARRAY){
				  //if the element is not null, need to advise it and also new level of column obj
				  if (currentObj!=null){
					  if (hasPrecedingCol==1)
						  tempStr+=","+getLineTerminator();
					  hasPrecedingCol = 1;
					  //get array type name
					  ARRAY vArray = (ARRAY)currentObj;
					  int vArrayType = vArray.getDescriptor().getArrayType();
					  String arrayType = "";
					  // array type 2 is a nested table
					  if (vArrayType == ArrayDescriptor.TYPE_NESTED_TABLE)
						  arrayType = "NESTED TABLE";
					  else//varray
						  arrayType = "VARRAY";
					  tempStr += indentStr + "  "+ columnName + " "+arrayType+" TERMINATED BY '" + ldr_delim + "/'" + getLineTerminator();
					  List<Object> tempStruct = new ArrayList<Object>();
					  indentNum++;
					  tempStr += getVarrayInfo(columnName,currentObj, tempStruct);
					  nullInfo.add(j, tempStruct);
					  indentNum--;
				  }
				  //Otherwise it should be null
				  else
					  nullInfo.add(j, new Integer(1));
			  }
			  else{
				  if (hasPrecedingCol==1)
					  tempStr+=","+getLineTerminator();
				  hasPrecedingCol = 1;
				  // Scalar lines get no terminator here; the comma and terminator before the next
				  // field, or the terminator after the loop, ends them.
				  tempStr +=  indentStr + "  "+ columnName+getDateFormat(sqlType);
			  }
		  }
		  tempStr += getLineTerminator();
	  } catch (SQLException e){
		  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	  }
	  tempStr += indentStr + ")" + getLineTerminator();
	  return tempStr;
  }
  /**
   * Returns the control-file field spec for top-level column col, or null when the header omits
   * that column. It also stores that column's entry in colIsNullObject, which printColumn() reads
   * for every later row.
   */
  private String getColumnInfo(Object value, int col) {
    String oldHeader ="";
    // Top-level nested blocks start one indent level in.
    indentNum = 1;
    //initialize column info
    colIsNullObject.add(col, new Integer(0));
    
    String colName = getColumnName(col);
    // Quotes unquoted names so the header keeps their case, e.g. MyCol becomes "MyCol".
    colName = colName.startsWith("\"")?colName:"\""+colName+"\"";	
    int type = getDataType(col);

    //deal with object type, varray and xmltype
    if (type == Types.STRUCT){
    	//if column is null, will treat it as one of the columns in the struct is null.
    	if (value==null){
    		// A null object or collection in the first row gives no layout, so the column is left
    		// out of the header and skipped in every row.
    		colIsNullObject.add(col, new Integer(1));
    		return null;
    	}
    	List<Object> tempStruct = new ArrayList<Object>();
    	String info = getColumnObjectInfo(value, tempStruct);
    	colIsNullObject.add(col, tempStruct);
        return colName + " COLUMN OBJECT" + getLineTerminator() +info ;
    }//deal varray
    else if (type == Types.ARRAY){
    	//if column is null, will treat it as one of the columns in the struct is null.
    	if (value==null){
    		colIsNullObject.add(col, new Integer(1));
    		return null;
    	}
    	String arrayType = "";
    	try{
   	  	// array type 2 is a nested table
   	  	if (((ARRAY)value).getDescriptor().getArrayType() == ArrayDescriptor.TYPE_NESTED_TABLE)
   	  		arrayType = "NESTED TABLE";
   	  	else
   	  		arrayType = "VARRAY";
    	} catch(SQLException e){
    		LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    	}
    	// The collection field ends with delimiter plus "/", as in getVarrayInfo().
    	oldHeader = colName+ " "+arrayType+" TERMINATED BY '" + ldr_delim + "/'" + getLineTerminator();
    	indentNum++;
    	List<Object> tempIsNull = new ArrayList<Object>();
    	String headerFromVarray = getVarrayInfo(colName,value, tempIsNull);
    	colIsNullObject.add(col, tempIsNull);
    	indentNum--;
    	return oldHeader + headerFromVarray;
    } else if (type == Types.BLOB || type==Types.CLOB || (type== OracleTypes.OPAQUE && isXMLType(value)) ) { // 2007: opaque type
    	 String newCloName = getNewName(colName);
    	 return newCloName + " FILLER char,"+getLineTerminator()+colName+ " LOBFILE( "+ newCloName + ") TERMINATED BY EOF NULLIF " + newCloName+" = 'null'";
	} else if (type == OracleTypes.BFILE){
    	String dirName, fileName;
    	// Filler names use the 1-based column position, e.g. col 2 gives dname_3 and fname_3;
    	// printColumn() writes the directory alias and file name as these two fields.
    	int newCloName = col+1;
    	dirName = "dname_"+newCloName +" FILLER char(20)"+","+getLineTerminator(); 
    	fileName = "fname_"+newCloName +" FILLER char(30)"+","+getLineTerminator(); 
    	return dirName+fileName+colName+" BFILE("+"dname_"+newCloName +",fname_"+newCloName+")";
    	
    	
    } else if (type == Types.CHAR || type == Types.VARCHAR || type == Types.NCHAR || type == Types.NVARCHAR) {
		String dtype = " CHAR ";
	    String preCHD="(";
	    String postCHD=")";
        // Character columns are sized from the column precision, e.g. precision 20 gives CHAR
        // (20).
        return colName + dtype + preCHD+getPrecision(col)+postCHD;	
    } else{
        return colName + getDateFormat(type);}
  }


  /**
   * Called once per column of the first row only. Column 0 writes the fixed header clauses, every
   * column appends its field spec, and the last column closes the list.
   */
  public void start2(Object value, int col) throws IOException {
    //The control file header is built while the first row is printed
    int colCount = getColumnCount();
    if (col == 0){
      // The terminator is cleared while the header is built and replaced by the data terminator at
      // the last column.
      _EOLChars = null; 
      // For cloud deployment the header fixes the character set to AL32UTF8 and lengths in
      // characters.
      header.append(isDeployCloud() ? "LOAD DATA CHARACTERSET \"AL32UTF8\" LENGTH CHAR" + getLineTerminator() : "LOAD DATA " + getLineTerminator());
      if (!isSeparateDataFile()){
    	  // INFILE * makes the control file itself the data source.
    	  header.append("INFILE *" + getLineTerminator());
      }
      else{
    	  // With a separate data file, the header names the export file and gives the record
    	  // terminator string.
    	  header.append("INFILE '"+getFileName()+"' "+"\"str '"+getLineTerminatorString()+"'"+"\""+getLineTerminator());

      }
      header.append("APPEND" + getLineTerminator());
	  // A record continues when the next line starts with '#'. getVarray() emits such lines inside
	  // long collections, and startRow() begins every row with a space so a new row never looks
	  // like a continuation.
	  header.append("CONTINUEIF NEXT(1:1) = '#'" + getLineTerminator());
	  // Splits schema.table and quotes each unquoted part, e.g. HR.EMP gives INTO TABLE
	  // "HR"."EMP".
	  String tableNameCol[] = tableName.split("\\.");
	  if (tableNameCol.length == 1){
		  if (!tableNameCol[0].startsWith("\""))
			  header.append("INTO TABLE \"" + tableNameCol[0] + "\"" + getLineTerminator());
		  else
			  header.append("INTO TABLE " + tableNameCol[0] + getLineTerminator());
	  }
	  else {
		  if (!tableNameCol[0].startsWith("\""))
			  header.append("INTO TABLE " + "\"" +tableNameCol[0]+"\"" + ".");
		  else
			  header.append("INTO TABLE " + tableNameCol[0] + ".");
		  if (!tableNameCol[1].startsWith("\""))
			  header.append("\"" +tableNameCol[1]+"\"" + getLineTerminator());
		  else
			  header.append(tableNameCol[1] + getLineTerminator());
	  }
      header.append("FIELDS TERMINATED BY'" + ldr_delim +"'" + getLineTerminator());
      // The enclosure clause is emitted only for a non-empty left enclosure; single quotes inside
      // it are escaped for the quoted literal.
      if (ldr_leftEnc.length()!=0)
        header.append("OPTIONALLY ENCLOSED BY '" + handleSpecialEnclosure(ldr_leftEnc) + "'" + " AND " + "'" + handleSpecialEnclosure(ldr_rightEnc) + "'" + getLineTerminator());
      header.append("TRAILING NULLCOLS ( " + getLineTerminator());
      headerStarted = false;
      // Cleared at column 0 so the entries line up with column positions for this export.
      colIsNullObject.clear();
    }
    String output= getColumnInfo(value, col);
    // Omitted columns add neither text nor a comma.
    if (output!=null){
    	if (headerStarted)
    		header.append(","+getLineTerminator());
    	header.append(output);
    	headerStarted = true;
    }
    // After the last column the field list is closed and the control terminator is kept for end().
    if (col == colCount -1){
      header.append(")"+getLineTerminator());
      //Keep the control file terminator and switch to the data file terminator.
      _ctlEOLChars=_EOLChars;
      _EOLChars=_ldrEOLChars;
    }
  }
  
  public boolean allowsLobs() {
    return true;
  }

  /**
   * Returns the type clause for date and timestamp columns using the connection's loader-format
   * masks, padded with spaces so it can follow a field name directly; other types give a single
   * space.
   */
  private String getDateFormat(int columnType){
	  String dataFormat = "";
	  if (columnType==Types.DATE ){
		  dataFormat = NLSUtils.getDateFormat(getConnection(), FormatType.LOADER);
		  return " DATE "+"\""+ dataFormat + "\" ";
	  }
	  else if(columnType==Types.TIMESTAMP){
		  dataFormat = NLSUtils.getTimeStampFormat(getConnection(), FormatType.LOADER);
		  return " TIMESTAMP "+"\""+ dataFormat+ "\" ";
	  }
	  // -101: timestamp with time zone
	  else if (columnType==OracleTypes.TIMESTAMPTZ){
		  dataFormat = NLSUtils.getTimeStampWithTimeZoneFormat(getConnection(), FormatType.LOADER);
		  return " TIMESTAMP WITH TIME ZONE "+"\""+ dataFormat+ "\" ";
	  }
	  // -102: timestamp with local time zone
	  else if (columnType==OracleTypes.TIMESTAMPLTZ){
		  // Local-time-zone timestamps are declared WITH TIME ZONE and use the time-zone mask.
		  dataFormat = NLSUtils.getTimeStampWithTimeZoneFormat(getConnection(), FormatType.LOADER);
		  return " TIMESTAMP WITH TIME ZONE "+"\""+ dataFormat+ "\" ";
	  }
	  else{
		  return " ";
	  }
  }

 
  @Override
public void startRow() throws IOException {
    // The leading space keeps a row from starting with '#', which the CONTINUEIF clause would
    // treat as a continuation line.
    row = new StringBuilder();
    row.append(" ");
  }
  
  /**
   * Writes out the attributes of a column object.
   * Null attributes are written as delimiters only (with "/" for arrays, "null" for LOBs);
   * nested objects and arrays are written recursively using the matching level of nullInfo.
   */
  private String getStruct(Object o, List<Object> nullInfo){
	  String tempStr = "";
	  Object currentNullObj=null;
	  try {
		  STRUCT struct = (STRUCT)o;
		  Object[] objArray = struct.getAttributes();
		  StructDescriptor stDesc = struct.getDescriptor();
		  ResultSetMetaData structRSMetaData = stDesc.getMetaData();
		  //iterate through each element of the struct
		  for(int l=0; l<structRSMetaData.getColumnCount(); l++){
			  // Stays true unless the header marked this attribute 1; a marked attribute writes
			  // nothing, matching its missing field.
			  boolean isNull = true;
			  Object currentObj = objArray[l];
			  int sqlType = structRSMetaData.getColumnType(l+1);
			  //skip attributes that were marked as null in the header
			  if (nullInfo!=null){
				  currentNullObj = nullInfo.get(l);
				  if (currentNullObj instanceof Integer)
					  if (((Integer)currentNullObj).intValue()==1)
						  isNull = false;
			  }
			  if (isNull){
				  //if the element is null, output is determined by types. for col of objs or varray, no need to check isNull element
				  //means there's only the delim there.
			  if (currentObj==null){
				  if (sqlType == Types.STRUCT)
					  tempStr+=ldr_delim;
				  else if (sqlType == Types.ARRAY)
					  //only delim for top level arr
					  tempStr+=ldr_delim+"/";
				  else if (sqlType == Types.BLOB || sqlType==Types.CLOB)
					  //need to fill null instead of two delim together
					  tempStr+=getLeftEnc(sqlType)+"null"+getRightEnc(sqlType)+ldr_delim;
				  else
					  tempStr+=getLeftEnc(sqlType)+getRightEnc(sqlType)+ldr_delim;
			  }
			  //if it's not null, may need to see what objType of this col is
			  else{
				  //if it's col of obj
				  if (sqlType == Types.STRUCT){
					//need to deal with objects of objects, since nullInfo changes accordingly, need to change to the correct level
					  List<Object> tempNullInfo = (List<Object>) currentNullObj;
					  tempStr+=getStruct(currentObj, tempNullInfo);
				  }
				  else if (sqlType == Types.ARRAY){
					  List<Object> tempNullInfo = (List<Object>) currentNullObj;
					  tempStr+=getVarray(currentObj, tempNullInfo);
				  }
				  else{
					  // Scalars go through getValue(), so LOB attributes become file names and
					  // dates use loader masks.
					  tempStr+=getLeftEnc(sqlType)+cleanString(getValue(currentObj,sqlType).toString())+getRightEnc(sqlType)+ldr_delim;}
			  }
			  }
		  }
	  } catch (SQLException e) {
		  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	  }
	  return tempStr;
  }
  
  /**
   * Writes out the elements of a varray or nested table, terminated by "/".
   * Null elements are written as delimiters only ("null" for LOBs); after every
   * tenth non-null element a continuation line starting with "#" is begun.
   */
  private String getVarray(Object o, List<Object> nullInfo){
	  String tempStr = "";
	  int totalCount = 0;
	  Object currentNullObj=null;
	  try {
		  boolean isNull = true;
		  ARRAY vArray = (ARRAY)o;
		  int baseType = vArray.getBaseType();
		  Datum[] elements = vArray.getOracleArray();
		  
		  if (nullInfo!=null){
			  // Every element uses the one layout derived from the header's first element.
			  currentNullObj = nullInfo.get(0);
			  if (currentNullObj instanceof Integer)
				  if (((Integer)currentNullObj).intValue()==1)
					  isNull = false;
		  }
		  if (isNull){
			  for (int j=0; j< vArray.length(); j++){
				  //same as what s in objects
				  if (elements[j]==null){
					  if (baseType == Types.STRUCT)
						  tempStr+=ldr_delim;
					  else if (baseType == Types.ARRAY)
						  tempStr+=ldr_delim;
					  else if (baseType == Types.BLOB || baseType==Types.CLOB)
					  	//need to fill null instead of two delim together
						  tempStr+=getLeftEnc(baseType)+"null"+getRightEnc(baseType)+ldr_delim;
					  else
						  tempStr+=getLeftEnc(baseType)+getRightEnc(baseType)+ldr_delim;
				  }
				  else{
					  totalCount+=1;
					  // Every tenth non-null element starts a '#' continuation line. Example: 25
					  // elements break before the 10th and the 20th.
					  if (totalCount >= 10){
						  tempStr+=getLineTerminator()+"#";
						   totalCount=0;
					  }
					  if (baseType == Types.STRUCT){
						  tempStr+=getStruct(elements[j], (List<Object>) currentNullObj);
					  }
					  else if (baseType == Types.ARRAY){
						  tempStr+=getVarray(elements[j], (List<Object>) currentNullObj);
					  }
					  else{
						  tempStr+=getLeftEnc(baseType)+cleanString(getValue(elements[j],baseType).toString())+getRightEnc(baseType)+ldr_delim;}
					  }
			  }
			  // The "/" closes the collection, matching TERMINATED BY '<delim>/' in the header.
			  tempStr+="/";
		  }
		  else
			  tempStr+=ldr_delim+"/";
	  } catch (SQLException e) {
		  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
	  }
	  return tempStr;
   }
 
  @Override
public void printColumn(Object value, int col, int next) throws IOException {
	Object currentNullObj=null;
    if (do_header)
      start2(value, col);
    int type = getDataType(col);
    // A List entry falls through to output; an Integer 1 means the header has no field, so nothing
    // is written for this column in any row.
    if (type == Types.STRUCT || type == Types.ARRAY){
    	currentNullObj = colIsNullObject.get(col);
    	if (currentNullObj instanceof ArrayList);
		else if (((Integer)colIsNullObject.get(col)).intValue()==1)
    		return;
    }
    String temp = "";
    columnOutputted = true;
    String toShow;
    if (value == null) {
      // A null value writes its null display and a delimiter. A null collection adds the "/"
      // terminator, and a null BFILE adds a second delimiter because it fills two filler fields.
      toShow = temp+ getDelimNullDisplay(type)+ldr_delim;
      if (type == Types.ARRAY)
    	  toShow+="/";
      else if (type == OracleTypes.BFILE)
    	  toShow+=ldr_delim;
    }
    else{
    	//if it's object
		if (type == Types.STRUCT){
			toShow = temp+ getStruct(value, (List<Object>) currentNullObj);
		}//deal varray
		else if (type == Types.ARRAY){
			toShow = temp+ getVarray(value, (List<Object>) currentNullObj);
		} else if (type == OracleTypes.BFILE){
			try {
				String dirName, fileName;
				dirName = ((BFILE)value).getDirAlias();
				fileName = ((BFILE)value).getName();
				// The directory alias and the file name fill the dname_/fname_ filler fields
				// declared in getColumnInfo().
				toShow = dirName + ldr_delim + fileName + ldr_delim;
			} catch (SQLException e) {	
				// Driver errors are rethrown as IOException to fit this method's signature.
				throw new IOException(e.getMessage());
			}
		} else
			toShow = temp + getLeftEnc(type) + cleanString(getValue(value,type).toString()) + getRightEnc(type) + ldr_delim;
    }
    row.append(toShow);
  }

  private String getLeftEnc(int columnType){
	  //enclosures are used for char, varchar, timestamp and the national and long character types
	  if (_isEnclosed){
		  // Only character and timestamp types are enclosed, and only when enclosures are enabled;
		  // getRightEnc() uses the same set.
		  if (columnType==Types.VARCHAR || columnType==Types.CHAR ||  columnType==Types.TIMESTAMP || columnType==Types.NCHAR || columnType==Types.LONGNVARCHAR
				  || columnType==Types.NVARCHAR  || columnType== Types.LONGVARCHAR)
			  return ldr_leftEnc;
		  else
			  return "";
	  }
	  return "";
  }
  private String getRightEnc(int columnType){
	  if (_isEnclosed){
		  if (columnType==Types.VARCHAR || columnType==Types.CHAR || columnType==Types.TIMESTAMP || columnType==Types.NCHAR || columnType==Types.LONGNVARCHAR
				  || columnType==Types.NVARCHAR  || columnType== Types.LONGVARCHAR)
			  return ldr_rightEnc;
		  else
			  return "";
	  }
	  return "";
  }
  
  @Override
public String cleanString(String input){
	  String output="";
	  char c;
	  for (int i=0; i< input.length(); i++){
		  c = input.charAt(i);
			  output+=c;
	  }
	  return output; 
  }

  private String getNullorNullDisplay() {
    // Uses the configured null display from the superclass, with "null" as the fallback for
    // LOB-type nulls.
    Object nullDispObj = super.getValue(null);
    return (nullDispObj == null) ? "null" : nullDispObj.toString(); //$NON-NLS-1$
  }

  private String getEmptyorNullDisplay() {
    Object nullDispObj = super.getValue(null);
    return (nullDispObj == null) ? "" : nullDispObj.toString(); //$NON-NLS-1$
  }
  
  /**
   * LOB and opaque nulls must read as 'null' to trigger the NULLIF on their filler field; other
   * nulls fall back to an empty field.
   */
  private String getDelimNullDisplay(int colType) {
    switch (colType) {
    case Types.BLOB:
    case Types.CLOB:
    case OracleTypes.OPAQUE: // opaque type
      return getNullorNullDisplay();
    default:
      return getEmptyorNullDisplay();
    }
  }

  @Override
public void endRow() throws IOException {
    rowWritten = true;
    numRows = numRows+1;
    // Zipped output writes into the current zip entry; otherwise rows go to _out.
    if (_zipper != null) {
        _zipper.writeEntryText(row.toString());
        _zipper.writeEntryText(getLineTerminator());
      } else if (_out != null) {
        _out.write(row.toString());
        _out.write(getLineTerminator());
        // Flushes _out after every 21 rows (the counter runs 0 to 20 and then resets).
        if(_writeTracker < 20){
            _writeTracker++;
        } else {
            if (_out!=null)_out.flush();
            _writeTracker = 0;
        }
      }
    // The header is complete after the first row, so later rows skip start2().
    do_header=false;
    columnOutputted = false;
}

  protected Object getValue(Object obj, int colType){  
	  //if GetFileName =null then assume not loader
	  if (getFileName() == null && (obj instanceof Blob || obj instanceof Clob))
		  return "null";
	  // For CLOB, BLOB and XMLType, writes the content to a new file and returns that file's bare
	  // name as the filler value, or "null" so NULLIF applies.
	  boolean failed = false;
	  String cloFileName ="";
	  if (obj instanceof Clob){
		  Clob aclob =null;
		  aclob = (Clob) obj;
		  Reader instream = null;
		  try {
			  instream= aclob.getCharacterStream();
			  cloFileName = getNewFileName(EXT_DAT);
			  _createdFiles.add(cloFileName);
			  try {
				  failed = writeFile(cloFileName, instream);
			  } catch (Exception e) {
				  failed = true;
				  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			  } finally {
				  try {instream.close();} catch (Exception e) {}
			  }
		  } catch (Exception e) {
		     Logger.getLogger(LoaderFormatter.class.getName()).log (
		      Level.WARNING, e.getStackTrace()[0].toString(), e);
		      failed  = true;
		  }
		  // writeFile() reports failure when no characters were read, so an empty CLOB also yields
		  // "null" even though its file was created and recorded.
		  if (failed)
			  return "null";
		  else
			  return new File(cloFileName).getName();   
	  }
	  if (obj instanceof Blob){
		  Blob ablob =null;         
		  ablob = (Blob) obj;
		  OutputStream bodyOut = null;
		  InputStream maxInputStream = null;
		  int isNull= 0;
		  try {
			  cloFileName = getNewFileName(EXT_DAT);
			  maxInputStream = ablob.getBinaryStream();
			  // A null stream or an SQLException gives "null"; after other I/O errors the file
			  // name is still returned.
			  if (maxInputStream!=null){
				  _createdFiles.add(cloFileName);
				  bodyOut = new BufferedOutputStream(new FileOutputStream(cloFileName));
				  byte[] buffer = new byte[4096];  
				  int read=0;
				  while ((read = maxInputStream.read(buffer)) != -1)
				  {
					  bodyOut.write(buffer, 0, read);
				  }
			  }
			  else
				  isNull = 1;
		  } catch (FileNotFoundException e) {
			  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		  } catch (SQLException e1) {
			  LOGGER.log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
			  isNull = 1;
		  } catch (IOException e) {
			  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		  } finally {
			  try {if (bodyOut!=null)bodyOut.close();} catch (IOException e) {}
			  try {if (maxInputStream!=null) maxInputStream.close();} catch (IOException e) {}
		  }
		  if (isNull==1)
			  return "null";
		  else
			  return new File(cloFileName).getName();
	  }
	  //if it's xml type
	  else if (obj instanceof OPAQUE){
		  String xmlInStr="";
		  try {
			  OPAQUE xml = ((OPAQUE)obj);
			  // Only SYS.XMLTYPE opaque values are serialized, through their CLOB form.
			  if (xml.getSQLTypeName().trim().equals("SYS.XMLTYPE")){
				  XMLType xType = XMLType.createXML(xml);
				  Clob c = xType.getClobVal();
				  Reader instream = c.getCharacterStream();
				  cloFileName = getNewFileName(EXT_DAT);
				  _createdFiles.add(cloFileName);
				  try {
					  failed = writeFile(cloFileName, instream);
				  } catch (Exception e) {
					  failed = true;
				  } finally {
					  try {instream.close();} catch (Exception e) {}
				  }
			  }
		  } catch (Exception e) {
		     Logger.getLogger(LoaderFormatter.class.getName()).log (
		      Level.WARNING, e.getStackTrace()[0].toString(), e);
		      failed  = true;
		  }
		  if (failed)
			  return "null";
		  else
			  return new File(cloFileName).getName();   	  
	  }
	  // Enclosed character values are passed through enclosureRightDouble(); date and timestamp
	  // values use the LOADER format so they match the masks from getDateFormat().
	  if (_isEnclosed && (colType==Types.VARCHAR || colType==Types.LONGNVARCHAR || colType==Types.LONGVARCHAR || colType==Types.NVARCHAR || colType==Types.NCHAR ||colType == Types.CHAR))
		    return enclosureRightDouble(this.getResultsFormatterWrapper().getValue(obj).toString());
	  else if(obj instanceof DATE || obj instanceof TIMESTAMPTZ ||  obj instanceof TIMESTAMPLTZ || 
		        obj instanceof TIMESTAMP)
			  return this.getResultsFormatterWrapper().getValue(obj, FormatType.LOADER);
	  else
		    return this.getResultsFormatterWrapper().getValue(obj); 
  }
  
  /**
   * True only for OPAQUE values whose SQL type name is SYS.XMLTYPE; any error counts as false.
   */
  private boolean isXMLType(Object obj){
	  if (obj instanceof OPAQUE){
			  try {
				  OPAQUE xml = ((OPAQUE)obj);
				  if (xml.getSQLTypeName().trim().equals("SYS.XMLTYPE")){
					  return true;
				  }
				  else
					  return false;
			  } catch (Exception e) {
				     return false;
			  }	  
	  }
		  return false;
  }

  private String getNewFileName(String extension){
	  // The generated name becomes a data field, so delimiter characters in the GUID are replaced
	  // with "_".
	  return getNewFileName(extension, GuidGen.toString(GuidGen.uuidCreate()).replaceAll("\\"+ldr_delim, "_"));
  }
  /**
   * Strips the extension from the export file name, then appends randomName and, if needed, _1,
   * _2, … until the name is not taken. Example: /tmp/emp.ldr with randomName ABC gives
   * /tmp/empABC.ldr, or /tmp/empABC_1.ldr if that exists.
   */
  private String getNewFileName(String extension, String randomName){
	  String fName = null;
	  String baseFileName = getFileName();
	  String suffix = "";
	  int i = baseFileName.lastIndexOf(".");
	  int j=0;
	  if (i!=-1)
		  baseFileName = baseFileName.substring(0,i);
	  //append a counter until the name is not taken
	  do{
		  fName = baseFileName+randomName+suffix+"."+extension;
		  if (!new File(fName).exists())
			  break;
		  else{
			  j++;
			  suffix ="_"+j;
		  }
	  } while (true);
	  return fName;
  }
  /**
   * Opens a buffered writer in the configured encoding, falling back to the default charset;
   * returns null if the file cannot be created.
   */
  private Writer getNewWriter(String fileName){
      OutputStreamWriter osw = null;
      OutputStream out = null;
      BufferedWriter bufWriter = null;
      try {
		out = new FileOutputStream(fileName);
    	  try {
    		  osw = new OutputStreamWriter(out, getEncode());
    	  } catch (UnsupportedEncodingException e) {
    		  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    		  osw = new OutputStreamWriter(out);
    	  }
    	  bufWriter = new BufferedWriter(osw);
      } catch (FileNotFoundException e) {
    	  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      } 
      return bufWriter;
  }

  /**
   * Returns true on failure. A missing writer, an empty stream or an error before the first read
   * all count as failure; both streams are closed in every case.
   */
  private boolean writeFile(String fileName, Reader instream){
	  char[] buf = new char[4096];
	  int len=0;
	  boolean failed = true;
	  Writer writer=null;
	  writer = getNewWriter(fileName);
	  if (writer!=null){
		  try {
			  while ((len = instream.read(buf)) != -1) {
				  writer.write(buf, 0, len);
				  //at least one chr is confirmed.
				  failed=false;
			  }
		  } catch (FileNotFoundException e) {
			  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		  } catch (IOException e) {
			  LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		  } finally {
			  try { writer.close();} catch(IOException e){}
			  if (instream!=null) try {instream.close();} catch(IOException e){}
		  } 
	  }
	  return failed;
  }

  @Override
public void end() throws IOException {
    // With no rows there is no header, so no control file is written; nor without a file to put it beside (the rows went to a stream)
    if (!rowWritten || getFileName() == null)
        return;
    // With an empty randomName the control file sits beside the export file, e.g. /tmp/emp.ldr
    // gives /tmp/emp.ctl.
    String header_file = getNewFileName(EXT, "");
    // ERRORS is a tenth of the row count above 500 rows, otherwise 50; e.g. 1234 rows give 123.
    if(numRows > 500)
        numRows = numRows/10;
    else
        numRows = 50;
    String optionLine  = "OPTIONS (ERRORS="+numRows.toString()+")"+_ctlEOLChars;

    // Without zipping, the control file is written on its own and registered through
    // addToControllingFile().
    if (_zipper == null) {
      Writer header_out = getNewWriter(header_file);
      this.addToControllingFile(header_file);
      header_out.write(optionLine);
      header_out.write(header.toString());
      header_out.close();
    } else if (_zipper != null) {
      // With zipping, the data entry is closed first, the control text goes into its own entry,
      // and each LOB file is copied into the archive and then deleted from disk.
      _zipper.closeEntry();
      _zipper.openEntry(header_file);
      write(optionLine);
      write(header.toString());
      _zipper.closeEntry();
      //write out the lob files
      for (String file : _createdFiles) {
    	  _zipper.writeFileEntry(file);
    	  //clean up other created data files
          File del = new File(file);
          del.delete();
      }
    }
    //initiate after writing all files in the zipper
    _createdFiles =  new ArrayList<String>();
  }

  /**
   * Tells the export settings to ask for a target table name, which start2() needs for INTO TABLE.
   */
  @Override
  public Boolean getPromptForTable(){
	  return true;
  }
  @Override
  public boolean isLineTerminatorSupported(){
	  return true;
  }
  @Override
  public boolean isTableNameSupported(){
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
  public String getLineTerminatorConfigKey(){
	  return KEY_REC_TERM;
  }
  @Override
  public String getDelimiterConfigKey(){
	  return KEY_DELIMITER;
  }
	
  /**
   * Puts a backslash before each single quote, because the enclosure is placed inside '…' in the
   * OPTIONALLY ENCLOSED clause; e.g. ' becomes \'.
   */
  public String handleSpecialEnclosure(String encl) {
	    StringBuffer retval = new StringBuffer();
	    for (int i = 0; i < encl.length(); i++) {
	      char c = encl.charAt(i);
	      //escape single quotes
	      if (c == '\'' ) { 
	          retval.append('\\');
	          retval.append(c);
	      }else {
	            retval.append(c);
	      }
	    }
	    return retval.toString();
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
  /**
   * Right-enclosure doubling cannot be configured for this format.
   */
  @Override
  public boolean isEnclosureRightDoubleConfigurable(){
	  return false;
  }
  @Override
  public String getEnclosureRightDoubleConfigKey(){
	  return KEY_ENCL_RIGHT_DOUBLE;
  }

  public boolean allowLobs(){
	  return true;
  }
  @Override
  public boolean isTextEditorReadable() {
    return false;
  }

  @Override
  public boolean isSeparateDataFileSupported(){
	  return true;
  }

  @Override
  public String getSeparateDataFileConfigKey(){
	  return KEY_SEPARATE_DATA_FILE;
  }
  
  @Override
  public void isSeparateDataFile(boolean sep){
	  _isSeparateDataFile=sep;
  }

  @Override
  public boolean isSeparateDataFile(){
	  return _isSeparateDataFile;
  }


}
