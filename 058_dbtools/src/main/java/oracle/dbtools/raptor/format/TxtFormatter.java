/*
 * Writes query results as tab-separated text. start() optionally emits a header row; then, for
 * each row, the startRow/printColumn/endRow calls write values separated by a fixed tab and end
 * the row with the line terminator. Character and CLOB columns are wrapped in the left and right
 * enclosures, which start() may first replace from the script context, so start() must run before
 * any row. CLOB values are read into a string, capped by a script-set length when one is present.
 * The remaining overrides report which export options apply and the preference keys those options
 * are stored under.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Types;

import oracle.dbtools.raptor.utils.DataTypesUtil;

public class TxtFormatter extends ResultsFormatter
{
  public final static String TYPE = "TEXT";
  public final static String EXT = "tsv";
  public final static String DEFAULT_DELIMITER = "\t";
  
  public final static String KEY_HEADER = "EXPORT_TXT_HEADER";
  public final static String KEY_DELIMITER = "EXPORT_TXT_DELIMITER";
  public final static String KEY_REC_TERM = "EXPORT_TXT_REC_TERM";
  public final static String KEY_ENCLOSURES = "EXPORT_TXT_ENCLOSURES";
  public final static String KEY_ENCL_LEFT = "EXPORT_TXT_ENCL_LEFT";
  public final static String KEY_ENCL_RIGHT = "EXPORT_TXT_ENCL_RIGHT";
  public final static String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_TXT_ENCL_RIGHT_DOUBLE";
  
  private boolean _isHeader;


  public TxtFormatter()
  {
    super(TYPE, Messages.getString("TxtFormatter.0"), EXT);
  }
  public void start() throws IOException
  {
   if (getScriptContext() != null) {
     // Index 3 and 4 of this array replace the left and right enclosures; a shorter array keeps
     // the inherited values, so a length-4 array changes only the left one.
     String[] formatterOptions = (String[])getScriptContext().getProperty("sql.format.full");
     if(formatterOptions != null && formatterOptions.length > 3){
       _enclosureLeft = formatterOptions[3];  
     }
     if(formatterOptions != null && formatterOptions.length > 4){
       _enclosureRight = formatterOptions[4];  
     }
   }
   if (isHeader())
    {
      // Export header with column names
      int size = getColumnCount();
      for (int i = 0; i < size; i++)
      {
        String name = getColumnName(i);
        
        // Every name except the last is followed by the tab, so columns a and b with enclosure "
        // give "a"\t"b", followed by the terminator.
        if (i < size - 1)
          write(getEnclosureLeft() + name + getEnclosureRight() + getDefaultDelimiter());
        else
          write(getEnclosureLeft() + name + getEnclosureRight());
      }
      write(getLineTerminator());
    }
  }

  public void startRow() throws IOException
  {
  }

  public void printColumn(Object col, int viewIndex, int modelIndex) throws IOException
  {
    String colm = "";
    String lEncl = null;
    String rEncl = null;
    int type = getDataType(viewIndex);
    // Only character and CLOB types get enclosures; numbers, dates and all other types are written
    // bare.
    if (type == Types.VARCHAR 
        || type == Types.NVARCHAR
        || type == Types.LONGNVARCHAR
        || type == Types.LONGVARCHAR
        || type == Types.CHAR
        || type == Types.NCHAR
        || type == Types.CLOB
        ) {
      lEncl = getEnclosureLeft();
      rEncl = getEnclosureRight();
    } else {
      lEncl = "";
      rEncl = "";
    }
        
    // Position decides the leading tab: column 0 has none and every later column is prefixed with
    // one, so a row never needs a trailing tab removed. A null still writes its enclosures, so a
    // null VARCHAR at index 2 with enclosure " writes a tab followed by "".
    if (col != null && viewIndex == 0) {
      colm = lEncl + cleanString(getValueClobCheck(col)) + rEncl;
    } else if (col == null && viewIndex == 0) {
      colm = lEncl + rEncl;
    } else if (col != null && viewIndex > 0) {
      colm = getDefaultDelimiter() + lEncl + cleanString(getValueClobCheck(col)) + rEncl;
    } else if (col == null && viewIndex > 0) {
      colm = getDefaultDelimiter() + lEncl + rEncl;
    }
	  write(colm);
  }
  
  String getValueClobCheck(Object obj) {
    String val = null;
    if(obj instanceof Clob){
      Integer size = null;
      if(getScriptContext() != null){
        // The length cap comes from the script runner's long setting; when that setting is absent,
        // the CLOB is read without a length argument.
        size = (Integer) getScriptContext().getProperty("script.runner.setlong");
      }
      if(size != null){
        val = DataTypesUtil.stringValue(obj, getConnection(), size.intValue());
      }else{
        val =  DataTypesUtil.stringValue(obj, getConnection());
      }
    }else{
      val = getValue(obj).toString();
    }
    return val;
  }
  
  public void endRow() throws IOException
  {
    // Rows end with the same terminator that closes the header, so header and data lines match.
    write(getLineTerminator());
  }

  public void end() throws IOException
  {
  }
  
  public void setTableName(String tName){
    
  }

  // Capabilities
  @Override
  public boolean allowsLobs()
  {
    return true;
  }

  @Override
  public boolean isHeaderOptionSupported()
  {
    return true;
  }
  
  @Override
  public void isHeader(boolean isHeader)
  {
    _isHeader = isHeader;
  }

  @Override
  public boolean isHeader()
  {
    return _isHeader;
  }
  
  @Override
  public boolean isLineTerminatorSupported()
  {
    return true;
  }

  @Override
  public boolean isDelimiterSupported()
  {
    return true;
  }
  
  @Override
  public boolean isDelimiterConfigurable()
  {
    // The separator stays fixed at the tab even though delimiters are reported as supported.
    return false;
  }
  
  @Override
  public String getDefaultDelimiter()
  {
    return DEFAULT_DELIMITER;
  }
  
  @Override
  public boolean isEnclosuresSupported()
  {
    return true;
  }

  // Preferences Text Exports
  @Override
  public String getHeaderConfigKey()
  {
    return KEY_HEADER;
  }

  @Override
  public String getLineTerminatorConfigKey()
  {
    return KEY_REC_TERM;
  }
  @Override
  public String getDelimiterConfigKey()
  {
    return KEY_DELIMITER;
  }
  
  @Override
  public String getEnclosuresConfigKey()
  {
    return KEY_ENCLOSURES;
  }

  @Override
  public String getEnclosureLeftConfigKey()
  {
    return KEY_ENCL_LEFT;
  }
  
  @Override
  public String getEnclosureRightConfigKey()
  {
    return KEY_ENCL_RIGHT;
  }
  @Override
  public String getEnclosureRightDoubleConfigKey()
  {
      return KEY_ENCL_RIGHT_DOUBLE;
  }

    public Boolean isCandidateForSpoolMax() {
        return true;
    }

}
