package oracle.dbtools.db;

import java.awt.FontMetrics;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import oracle.jdbc.OracleResultSet;
import oracle.sql.NUMBER;

public class SQLPLUSCmdFormatter extends ResultSetFormatter {

  /**
   * Headings and wrapped values are built with this separator, and the split and indexOf calls in
   * this class search for it.
   */
  private static final String m_lineSeparator = System.getProperty("line.separator"); 

  
  /**
   * A value of -1 means the setting has not been given.
   */
  private int m_linesize = -1;

  private String m_colsep = "";
  
  private String m_headsepchar = "";
  
  private String m_wrap ="";

  private int  m_numwidth = -1;

  private String m_numformat = "";

  private int m_long = -1;
  
  /**
   * Returns the display width of a column. Precedence is explicit format, then NUMFORMAT/NUMWIDTH,
   * then metadata, and the result is limited by the SET LONG cap and the line size.
   */
  private int getColumnSize(Connection db, ResultSet rset, int col, HashMap<String, ArrayList<String>> formatColumns) throws SQLException {
    
    ResultSetMetaData metaData = rset.getMetaData();
    int columnSize = metaData.getColumnDisplaySize(col);
    String lowerCaseColumnName = metaData.getColumnName(col).toLowerCase();

    int formatCount =-1;
    int columnType = metaData.getColumnType(col);

    if (formatColumns.containsKey(lowerCaseColumnName)) {
      ArrayList formatOptions = formatColumns.get(lowerCaseColumnName);
      if (displayColumnAttributes(formatColumns, lowerCaseColumnName)) {
        for (int k = 0; k < formatOptions.size(); k++) {
          String[] option = ((String)formatOptions.get(k)).split(" ");
          if (option[0].equalsIgnoreCase("format") && option[option.length - 1] != null) {

            if ((option[option.length - 1].charAt(0) == 'A') || (option[option.length - 1].charAt(0) == 'a')) {
              // A character format such as A20 gives a width of 20.
              formatCount = Integer.parseInt(option[option.length - 1].substring(1, option[option.length - 1].length()));
            } else {
              if (isNumericColumn(columnType)) {
                formatCount = formattedNUMBERLength(option[option.length - 1]);
                String heading = getHeading(lowerCaseColumnName, formatColumns);

                // A non-empty heading at least as wide as the numeric format wins. With no
                // heading, a longer column name wins.
                if ((heading.length() > 0) && (heading.length() >= formatCount)) {
                  formatCount = heading.length();
                } else if ((heading.length() == 0) && (lowerCaseColumnName.length() > formatCount)) {
                  formatCount = lowerCaseColumnName.length();
                }

              } else {
                formatCount = -1;
              }
            }
          }
        }
      }

    }
    int width = columnSize;
    if (isNumericColumn(columnType)) {
      int precision = metaData.getPrecision(col);

      if (m_numformat.length() > 0) {
        // A NUMFORMAT of up to 3 characters still gets width 4. A longer one gets one extra
        // position, so "9999" gives 5.
        if (m_numformat.length() <=3) {
          width = 4;
        } else {
          width = m_numformat.length()+1;
        }
      } else if (m_numwidth > 1) {
        // NUMWIDTH values of 2 or 3 are raised to 4.
        if (m_numwidth <= 3) {
          width = 4;
        } else {
          width =m_numwidth;
        }
      } else if (precision == 126) {
        width = columnSize;
      } else {
        if (precision == 0) {
          // With no declared precision, the width comes from the current row's value, so the
          // result set must be positioned on a row.
          precision = NUMBER.toString(((OracleResultSet)rset).getNUMBER(col).toBytes()).length();
        }
        width = precision>metaData.getColumnName(col).length()?precision:metaData.getColumnName(col).length();
      }
    } else if (columnType == Types.ROWID) {
      width = 18;
    }
    // A non-zero date/time display size replaces the width computed above.
    int max_width = getDateTimeDisplaySize(db, columnType)==0?width:getDateTimeDisplaySize(db, columnType);
    if (metaData.getColumnType(col) == -3) { // raw of 2000 will give column
      // size of 4000
      max_width = max_width * 2;
    }
    if (isLongColumn(columnType)) {
      max_width = m_long;
    }
    // The cap defaults to 4000 and is raised only when SET LONG asks for more.
    int LONG_COLUMN_SIZE = 4000; 
    // make sure we can handle maximal column size here
    // 4000 is the default maximum unless SET LONG asks for more
    if ( m_scriptRunnerContext != null && m_scriptRunnerContext.getProperty("script.runner.setlong") != null &&
        (Integer)m_scriptRunnerContext.getProperty("script.runner.setlong") > LONG_COLUMN_SIZE ){  
      LONG_COLUMN_SIZE = (Integer)m_scriptRunnerContext.getProperty("script.runner.setlong");
    }
    
    // Zero becomes 1. A negative width, such as an unset SET LONG of -1, falls to the cap below.
    if (max_width == 0) {
      max_width = 1;
    }
    
    if (max_width > LONG_COLUMN_SIZE || max_width <= 0) { // long
                                                          // columns
                                                          // this is set
      max_width = LONG_COLUMN_SIZE;
    }
    
    // LONG-type columns take the smaller of the line size and the capped width.
    if (isLongColumn(columnType)) {
      if (m_linesize <= max_width) {
        columnSize = m_linesize;
      } else {
        columnSize = max_width;
      }
    } else if (max_width > columnSize) { // when there is a value bigger
                                         // than column width
      // should increase the column size
      // according
      if (max_width < metaData.getColumnName(col).length()) {
        columnSize = metaData.getColumnName(col).length(); // longer column name
                                                 // than data width
      } else {
        columnSize = max_width;
      }
    }
    // An explicit column format width overrides every width computed above.
    if (formatCount != -1) {
      columnSize = formatCount;
    }
    // Only non-LONG columns are clamped to the line size, because LONG columns were already
    // limited to the line size above.
    if ((m_linesize>0) && (columnSize > m_linesize ) && (!isLongColumn(columnType))) {
      columnSize = m_linesize;
    }

    // Numeric columns return max_width here whenever no format applies and the name fits. The
    // linesize clamp above therefore does not affect them.
    if (isNumericColumn(columnType) && (metaData.getColumnName(col).length() <= max_width) && (formatCount < 0)) {
      return max_width;
    }
    
    return columnSize;
  }

  /*
   * Parse out the heading for just the column.
   */
  private String getHeading(String column, HashMap<String, ArrayList<String>> formatColumns) {
    String heading = "";
    if ((displayColumnAttributes(formatColumns, column)) && formatColumns.containsKey(column)) {
      ArrayList formatOptions = formatColumns.get(column);

      for (int cnt = 0; cnt < formatOptions.size(); cnt++) {
        // Words after "heading" are rejoined with single spaces. When a column has several heading
        // entries, they are concatenated with no separator.
        String[] headerValue = ((String)formatOptions.get(cnt)).split("\\s");
        if (headerValue[0].equalsIgnoreCase("heading")) {
          for (int k = 1; k < headerValue.length; k++) {
            if (k == headerValue.length - 1) {
              heading += headerValue[k];
            } else {
              heading += headerValue[k] + " ";
            }
          }
        }
      }
    }
    
    return heading;
  }

  /*
   * Checks whether any column heading contains the heading separator character.
   */
  private boolean hasMultiLineHeaders(HashMap<String, ArrayList<String>> formatColumns, ResultSetMetaData md) throws IOException, SQLException {

    for (int i = 1; i < md.getColumnCount() + 1; i++) {                            
      ArrayList optionsList = formatColumns.get(md.getColumnName(i).toLowerCase());
      if (optionsList != null) {
        for (int k = 0; k < optionsList.size(); k++) {              
          // When a column's first option is "off", its headings are ignored.
          if ((k == 0) && ((String)optionsList.get(k)).matches("(?i:off)")) {
            break;
          }
          if (((String)optionsList.get(k)).matches("(?i:heading\\s+.+)")) {
            String[] headingValue = ((String)optionsList.get(k)).split(" ");
            // Only the first word after "heading" is checked for the separator.
            if (headingValue.length > 1 && (headingValue[1].indexOf(m_headsepchar)>-1)) {
              return true;
            }          
          }
        }
      }
    }
    return false; 
  }

  /*
   * Helper function for multi-line headers. Breaks out the value using headsep string. Appends values to lines array and trims to the max length
   * for the margin.
   */
  private void convertToMultiLineHeader(int pack_len_for_margin, int headerSizeAdjust, String thisColumn, String[] lines) {

    // The script.runner.setheadsep property must be set here. When it is "on", each character of
    // the heading separator string starts a new line.
    if (!thisColumn.equals("")
        && ((String)m_scriptRunnerContext.getProperty("script.runner.setheadsep")).equalsIgnoreCase("on")) {
      lines[headerSizeAdjust] = "";
      String[] lineBreaks = thisColumn.split("[\\" + m_headsepchar + "]");
      if (lineBreaks.length > 0) {
        for (int k = 0; k < lineBreaks.length; k++) {
          String line = lineBreaks[k];
          if (line.length() > pack_len_for_margin) {
            // Each piece is cut to the margin length, so a long heading never widens the column.
            line = line.substring(0, pack_len_for_margin);
          }
          lines[headerSizeAdjust] += line;
          if (k != lineBreaks.length - 1) {
            lines[headerSizeAdjust] += m_lineSeparator;
          }
        }
      }
    } else if (thisColumn.length() > 0) { // normal column length
      String line = thisColumn;
      if (line.length() > pack_len_for_margin) {
        line = line.substring(0, pack_len_for_margin);
      }
      lines[headerSizeAdjust] = line;
    }

  }

  /*
   * This handles multi-line headers. Headings containing line breaks are split over several rows, and headings with
   * fewer rows are moved down so that they end on the last header row.
   * 
   * Returns the printed string containing the full multi-row populated query header.
   */
  private StringBuffer multilineHeader(ResultSetMetaData metaData, HashMap<String, ArrayList<String>> formatColumns,
                                                     Integer[] columnWidth, String[] displayColumnNames, FontMetrics fontMetrics, 
                                                     String[] metaDataDisplayColNames, boolean serialNumberIsDisplayed) throws SQLException {       
    // Determine number of rows
    StringBuffer sb = new StringBuffer("");
    boolean wasLineResetQuery = false;
    ArrayList<StringBuffer> sbArray  = new ArrayList<StringBuffer>();
    // sbArray holds the unprinted remainder of each heading. null means not started, and an empty
    // buffer means fully printed.
    for (int indx = 0; indx < displayColumnNames.length; indx++) {
      sbArray.add(indx, null);
    }
    // each pass appends one row of header text to sb.
    while (!wasLineResetQuery) {
      wasLineResetQuery = true;
      boolean linefeedEncountered = false;
      // Index 0 is skipped because columns are numbered from 1.
      for (int columnIndex = 1; columnIndex < displayColumnNames.length; columnIndex++) {
        if (displayColumnNames[columnIndex]==null){
          continue;
        }
        int datatype = -99;
        String lcColname = metaData.getColumnName(columnIndex).toLowerCase();
        if (serialNumberIsDisplayed && !printColumn(formatColumns, lcColname)){
          continue;  
        }
        StringBuffer current_sb = null;  
        if (sbArray.get(columnIndex) != null) {
          current_sb = sbArray.get(columnIndex);
        } else {
          current_sb = new StringBuffer(displayColumnNames[columnIndex]);
          sbArray.add(columnIndex,new StringBuffer(displayColumnNames[columnIndex]));
        }
        // Identify if we have to stop here because we have found some new lines.
        if (current_sb.indexOf(m_lineSeparator) != -1) {
          linefeedEncountered = true;
          int index = current_sb.indexOf(m_lineSeparator);
          StringBuffer full_sb = current_sb;
          current_sb = new StringBuffer(current_sb.substring(0, index));
          // keep the rest of the heading for the next row.
          StringBuffer sb_next = null;
          // A separator at the very end of the heading leaves an empty remainder.
          if (full_sb.length()-1 > index) {
            sb_next = new StringBuffer(full_sb.substring(index + m_lineSeparator.length()));
          } else {
            sb_next = new StringBuffer("");
          }
          sbArray.set(columnIndex,sb_next);
          wasLineResetQuery = false;
        } else {
          sbArray.set(columnIndex,new StringBuffer(""));
        }        
        font_width_adjustment(current_sb, fontMetrics, columnWidth[columnIndex]);

        // This compares array identity. When the display names differ from the metadata names, the
        // type is found by matching the name.
        if (displayColumnNames!= metaDataDisplayColNames){
          for (int k = 1; k < metaDataDisplayColNames.length; k++) { 
            if (displayColumnNames[columnIndex].equals(metaDataDisplayColNames[k])) {
              // found column
              datatype = metaData.getColumnType(k);
              break;
            }
          }
        } else {
          datatype = metaData.getColumnType(columnIndex);
        }
        // NUMERIC headings are right-aligned. All others follow the column's justify option.
        if (datatype == Types.NUMERIC) {
          current_sb = new StringBuffer(String.format("%1$" + current_sb.toString().length() + "s", current_sb.toString().trim()));          
        } else {
          current_sb = new StringBuffer(justifyHeaders(formatColumns, metaData.getColumnName(columnIndex).toLowerCase(),  current_sb.toString().trim(), current_sb.toString().length())); // non-numeric
        }
        if (columnIndex < displayColumnNames.length - 1) {
          current_sb.append(m_colsep);
        }        
        sb.append(current_sb.toString());
        
      }
      // A trailing column separator is removed only when the separator is exactly one character.
      String lastCharString = sb.substring(sb.length() - 1);     
      if (m_colsep.equals(lastCharString)) {
        sb.deleteCharAt(sb.length() - 1);      
      }
      if (linefeedEncountered) {
        sb.append(m_lineSeparator);        
      }

    }
    int linecounter = sb.toString().split(m_lineSeparator).length; 
    if (linecounter > 1) {
      // Row offsets assume every header row has the same length as the first, so row r starts at r
      // times this value. For example, a 20-character first row with separator "\n" gives 21, so
      // row 2 starts at 42.
      int newLineCharLength = sb.indexOf(m_lineSeparator) + m_lineSeparator.length();      
      for (int columnNumber = 1; columnNumber < displayColumnNames.length; columnNumber++) {
        if (displayColumnNames[columnNumber]==null){
          continue;
        }
        String lcColname = metaData.getColumnName(columnNumber).toLowerCase();
        if (serialNumberIsDisplayed && !printColumn(formatColumns, lcColname)){
          continue;  
        }   

        // does not have a line separator

        if (displayColumnNames[columnNumber].indexOf(m_lineSeparator) == -1) {          
          // just substitute in spaces for value on top row                    
          int substitutionIndex = sb.indexOf(displayColumnNames[columnNumber]);
          if (substitutionIndex != -1) {
            String replaceString = "";
            String replaceInString = String.format("%1$-" + new Integer(displayColumnNames[columnNumber].length()).toString() + "s", replaceString);
            sb.replace(substitutionIndex, substitutionIndex + displayColumnNames[columnNumber].length(), replaceInString);
            
            // replace in last row.            
            int ind = substitutionIndex + (linecounter-1) * newLineCharLength; 
            sb.replace(ind, ind + displayColumnNames[columnNumber].length(), displayColumnNames[columnNumber]);
          }
        } else {
          // column breaks up on multiple lines.
          String [] parts = displayColumnNames[columnNumber].split(m_lineSeparator);
          int partsCount = parts.length; 
          // process multi-line headers in column that are not full value
          if (partsCount<linecounter){                      
            // ind is the position of the first part in sb
            int ind = -1; 
            int case_indx;
            for (int k = 0; k < parts.length; k++) {
              String part = parts[k];
              case_indx = k;
              int partIndex;
   
              if (ind > -1) {
                partIndex = ind + (case_indx) * newLineCharLength;    
              } else {
                partIndex = sb.indexOf(part, ind);
              }
              if (partIndex >= 0) {
                // replace original string with spaces of the same length                  
                String replaceString="";
                String replaceInString = String.format("%1$-" + new Integer(part.length()).toString() + "s", replaceString);
                
                sb.replace(partIndex, partIndex + part.length(), replaceInString);
                if (ind == -1) {
                  ind = partIndex;
                }
              }
            }
            // replace string by starting on out line place
            int beginningIndex = linecounter-partsCount;
            for (int k = 0; k < parts.length; k++) {
              String part = parts[k];
              case_indx = beginningIndex+k;
              if (ind > -1 && beginningIndex <= linecounter - 1) {
                int partIndex = ind + (case_indx) * newLineCharLength;  
                sb.replace(partIndex, partIndex + part.length(), part);
              }
            }            
          }        
        }        
      }
    }
    return sb;
  }
  
  /*
   * This wraps just a character stream at word boundaries.
   */
  private StringBuffer wordwrap(int sqlType, int columnWidth, StringBuffer str_sb) {
    // This edits the caller's buffer in place.
    StringBuffer sb = str_sb;
    int index = 0;
    int next_index = -1; // first actual is 0
    int placeToStart = 0;
    // Only the listed LOB types are wrapped at a fixed width, and XML goes to xmlWordWrap. Either
    // happens only when the value is wider than the column.
    if ((sqlType == Types.BLOB || sqlType == -13) && columnWidth < str_sb.length()) { // LOB
      return wrap(sqlType, columnWidth, str_sb);
    }
    if (sqlType == Types.SQLXML && columnWidth < str_sb.length()) { // LOB
      return xmlWordWrap(columnWidth, str_sb);

    }
    if (columnWidth < str_sb.length()) {
      // word_wrap
      for (index = 0; index < sb.length(); index++) {
        if (sb.charAt(index) == ' ') {
          if (index + 1 < sb.length()) {
            if (sb.charAt(index + 1) != ' ') {              
              // Remembers the last space that is followed by a non-space, as the preferred break
              // point.
              next_index = (index);
            }            
          }
        }
        if (m_lineSeparator.length() > 0) {
          // Only the first character of the separator is compared. Reaching it starts a new line
          // count.
          if (sb.charAt(index) == m_lineSeparator.toCharArray()[0]) {
            next_index = -1; // a new line starts here
            placeToStart = index + 1;
          }
        }

        // When the line is too long, the remembered space is replaced by a line break. With no
        // such space, a break is inserted at the current position.
        if (index > placeToStart + columnWidth - 1) {
          if (next_index != -1) {
            sb.delete(next_index, next_index + 1);
            sb.insert(next_index, m_lineSeparator.toCharArray());
            placeToStart = next_index + 1;
            next_index = -1;
          } else {
            sb.insert(index, m_lineSeparator.toCharArray());
            placeToStart = index + 1;
          }
        }
      }
    }
    return sb;
  }

  /* 
   * This truncates just a character stream.
   */
  private StringBuffer truncate(int columnType, int columnWidth, StringBuffer str_sb) {
    StringBuffer ret_sb = new StringBuffer("");
    if (columnWidth < str_sb.length()) {
      String tempstring = str_sb.toString();
      // If the text without line breaks fits in the width, it is kept whole with its existing
      // breaks.
      if (str_sb.toString().replaceAll(m_lineSeparator, "").length() <= columnWidth) {
        ret_sb.append(tempstring);
      } else {
        ret_sb.append(tempstring.substring(0, columnWidth));
      }
    } else {
      // A value that already fits is returned as the same buffer, not a copy.
      ret_sb = str_sb;
    }
    return ret_sb;
  }

  /*
   * This will handle wrapping a character stream.
   */
  private StringBuffer wrap(int columnType, int columnWidth, StringBuffer str_sb) {
    StringBuffer ret_sb = new StringBuffer("");
    int index = 0;
    int placeToStart = 0;
    String approxString = "";
    StringBuffer wrapableStr_sb = new StringBuffer("");
    // Bare \n characters are converted to the system separator only when the text has no system
    // separator yet.
    if (str_sb.indexOf(m_lineSeparator) == -1) {
      wrapableStr_sb.append(str_sb.toString().replaceAll("\\n", m_lineSeparator));
    } else {
      wrapableStr_sb.append(str_sb.toString());
    }
    int linecounter = wrapableStr_sb.toString().split(m_lineSeparator).length;      
    for (; index < wrapableStr_sb.length(); index++) {
      // Characters are cut every columnWidth characters. An embedded CRLF or LF restarts the count
      // below.
      if (index > placeToStart + columnWidth - 1) {
        ret_sb.append(wrapableStr_sb.substring(placeToStart, placeToStart + columnWidth));
        // For column type -10, no break is appended after a cut piece.
        if (linecounter >= 1 && columnType != -10) {
          ret_sb.append(m_lineSeparator);
        }
        placeToStart = index;
        approxString = "" + wrapableStr_sb.charAt(index);
      } else {

        if (wrapableStr_sb.charAt(index) == '\r' && index + 1 < wrapableStr_sb.length()
            && wrapableStr_sb.charAt(index + 1) == '\n') {
          ret_sb.append(wrapableStr_sb.substring(placeToStart, index));
          ret_sb.append(wrapableStr_sb.charAt(index));
          index++;
          ret_sb.append(wrapableStr_sb.charAt(index)); // appends \n
          index++;
          placeToStart = index;
          approxString = "";
        } else if (wrapableStr_sb.charAt(index) == '\n') {
          ret_sb.append(wrapableStr_sb.substring(placeToStart, index));
          ret_sb.append(wrapableStr_sb.charAt(index));
          index++;
          placeToStart = index;
          approxString = "";
        }
        if (index < wrapableStr_sb.length())
          approxString += wrapableStr_sb.charAt(index); // characters not yet appended
      }
    }
    // Appends the tail that is still shorter than a full line.
    if (approxString.length() > 0) {
      ret_sb.append(approxString); // non-placed string
    }
    // An empty result falls back to the original buffer.
    if (ret_sb.length() == 0) {
      ret_sb = str_sb;
    }
    return ret_sb;
  }

  /*
   * This will handle wrapping a xml stream. It drops blank lines and leading whitespace and cuts the result to the LONG setting.
   */
  private StringBuffer xmlWordWrap(int columnWidth, StringBuffer str_sb) {
    String result = null;
    StringBuffer bufStr_buf = null;
    String line;
    StringBuilder trimedstr_sb = new StringBuilder();
    String[] lines;

    // Wrapping is done as for VARCHAR first, then lines are cleaned.
    result = wordwrap(Types.VARCHAR, columnWidth, str_sb).toString();
    try {

      if (result != null && result.trim().length() != 0) {
        lines = result.trim().split(m_lineSeparator);
        for (int indx = 0; indx < lines.length; indx++) {
          if (lines[indx] != null && lines[indx].trim().length() != 0) {

            line = lines[indx];
            line = line.replaceAll("^\\s+", "");
            trimedstr_sb.append(line + m_lineSeparator);
          }
        }
        // The result includes the added separators and is cut to SET LONG characters.
        if (m_long < trimedstr_sb.length()) {
          bufStr_buf = new StringBuffer(trimedstr_sb.toString().substring(0, m_long));
        } else {
          bufStr_buf = new StringBuffer(trimedstr_sb.toString());
        }

      } else {
        bufStr_buf = str_sb;
      }

      return bufStr_buf;
    } catch (Exception e) {
      // Failures are rethrown unchecked, so callers need no extra throws clause.
      throw new RuntimeException(e);
    }

  }


  /*
   * Adjusts string buffer for columns with diff fonts in header.
   */
  private void font_width_adjustment(StringBuffer str_sb, FontMetrics fontMetrics, int colSize) {
    int spaceStringLength = SwingUtilities.computeStringWidth(fontMetrics, " ");
    int formatStringLength = SwingUtilities.computeStringWidth(fontMetrics, str_sb.toString());

    // Pads with spaces until the pixel width reaches colSize spaces. For example, with a 4px
    // space, colSize 10 and 28px of text, (40-28)/4 = 3 spaces are added.
    if (formatStringLength < colSize * spaceStringLength) {
      str_sb.append(justify_left(" ", (colSize * spaceStringLength - formatStringLength) / spaceStringLength));
    }
  }

  private String justify_left(String str, int colSize) {
    if (colSize <= 0) {
      return "";
    }
    return String.format("%1$-" + colSize + "s", str);
  }

  private String justify_right(String str, int colSize) {
    if (colSize <= 0) {
      return "";
    }
    return String.format("%1$" + colSize + "s", str);
  }

  private String justify_center(String str, int colSize) {
    String str2 = str.trim();
    int centeringSize = 0;

    // Text wider than the column is returned untrimmed.
    if (colSize < str2.length()) {
      return str;
    } else {
      // For example, colSize 10 and "abc" give (10-3)/2+3 = 6, so the result is "   abc    ".
      centeringSize = (colSize - str2.length()) / 2 + str2.length();
      str2 = String.format("%1$" + centeringSize + "s", str2);
      return String.format("%1$-" + colSize + "s", str2);
    }
  }

  /*
   * Justifies a column heading by the column's justify [left|right|center] option; left is the default.
   */

  private String justifyHeaders(HashMap<String, ArrayList<String>> formatColumns, String col, String value, int columnWidth) {
    
    ArrayList arr = formatColumns.get(col);
    if ((arr!=null) && displayColumnAttributes(formatColumns, col)){
      // The first justify option wins. An unknown justify value falls back to left.
      for (int k = 0; k < arr.size(); k++) {

        if (((String)arr.get(k)).equalsIgnoreCase("justify right")) {
          return justify_right(value, columnWidth);
        } else if (((String)arr.get(k)).equalsIgnoreCase("justify center")) {
          return justify_center(value, columnWidth);
        } else if (((String)arr.get(k)).toLowerCase().startsWith("justify")) {
          return justify_left(value, columnWidth);
        }
      }
    }
                
    return justify_left(value, columnWidth);
  }
  
  /*
   *  Returns false when the column's format options are switched off.
   */

  private boolean displayColumnAttributes(HashMap<String, ArrayList<String>> formatColumns, String col) {
    ArrayList arr = formatColumns.get(col);
    int k = 0;
    if (arr != null) {
      for (; k < arr.size(); k++) {
        // Only the first option can switch a column off. Any entry starting with "off" counts.
        if (k == 0 && (((String)arr.get(k)).equalsIgnoreCase("off") || ((String)arr.get(k)).startsWith("off"))) {
          return false;
        } 
        return true;
      }
    }
    return true;
  }  

  /*
   * Applies the column's format options (truncated, word_wrapped, wrapped, null) to the column value. Heading, format and justify
   * options are skipped here. Returns an empty buffer when the column has no format options or they are switched off.
   */

  private StringBuffer checkFormatOptions(ResultSetMetaData metaData, int columnNumber, HashMap<String, ArrayList<String>> formatColumns, Integer [] columnWidth,
                                                        ArrayList<StringBuffer> colArrayList) throws SQLException  {
    boolean behaviourFormatSet = false;
    StringBuffer strBuf = new StringBuffer("");
    String colName = metaData.getColumnName(columnNumber).toLowerCase();
    int columnType = metaData.getColumnType(columnNumber);

    boolean isLongColumn= isLongColumn(columnType);

    if (formatColumns.containsKey(colName)) {
      ArrayList arr = formatColumns.get(colName);      
      StringBuffer tempStrBuf= new StringBuffer("");


      // LONG-type values are first cut to the SET LONG length, before any width-based formatting.
      if (isLongColumn){
        tempStrBuf = truncate(columnType,m_long,colArrayList.get(columnNumber));
      } else {
        tempStrBuf = colArrayList.get(columnNumber);
      }

      // Options are applied in list order, and each wrap or truncate starts again from tempStrBuf,
      // so the last behaviour option wins. If a column has only heading, format or justify
      // entries, the result is an empty buffer.
      for (int k = 0; k < arr.size(); k++) {
        String value = (String)arr.get(k);
        if (k==0 && (value.equalsIgnoreCase("off") ||  value.startsWith("off"))){
          return strBuf;
        } else if (value.startsWith("heading") || value.startsWith("format") || value.startsWith("justify")){
          continue;
        } else if (value.indexOf("truncated")>-1){
          strBuf = truncate(columnType,columnWidth[columnNumber].intValue(), tempStrBuf); 
          behaviourFormatSet = true;
        } else if (value.indexOf("word_wrapped")>-1){      
          strBuf = wordwrap(columnType,columnWidth[columnNumber].intValue(), tempStrBuf);
          behaviourFormatSet = true;
        } else if (value.indexOf("wrapped")>-1) {
          strBuf = wrap(columnType,columnWidth[columnNumber].intValue(), tempStrBuf);
          behaviourFormatSet = true;

        } else if (value.indexOf("null")>-1) {
          // The null text replaces only an empty or single-space value, and only when the option
          // has exactly two words.
          if ( tempStrBuf.toString()==null || tempStrBuf.toString().equals("") || tempStrBuf.toString().equals(" ")){ 
            String[] fields = value.split("\\s+");
            if (fields.length==2){
              strBuf = new StringBuffer(fields[1]);
            } 
          }

        } else if (!behaviourFormatSet) {
          if (m_wrap.equalsIgnoreCase("ON")){
            strBuf = wrap(columnType,columnWidth[columnNumber].intValue(), tempStrBuf);
          } else { 
            strBuf = truncate(columnType,columnWidth[columnNumber].intValue(), tempStrBuf); 
          }
        }
      }
      return strBuf;
    } 

    return  strBuf;
  }

}
