package oracle.dbtools.db;

import java.awt.FontMetrics;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.commands.BottomTitle;
import oracle.dbtools.raptor.newscriptrunner.commands.SetPause;
import oracle.dbtools.raptor.newscriptrunner.commands.TopTitle;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class SQLPLUSCmdFormatter extends ResultSetFormatter
{
    /**
     * Every width that includes a line end uses this length: 1 for "\n", 2 for "\r\n".
     */
    private static final String m_lineSeparator = System.getProperty("line.separator");

    private int      m_linesize = -1;

    private int      m_pagesize = -1;
    private String   m_scan = "";
    private String   m_colsep = "";
    private String   m_headsep = "";
    private String   m_headsepchar = "";
    private String   m_heading = "";
    private String   m_wrap = "";
    private int      m_numwidth = -1;
    private String   m_numformat = "";
    private int      m_long = -1;
    private String   m_null = "";

    private TopTitle    m_TopTitle = null;
    private BottomTitle m_BottomTitle = null;

    private StringBuffer m_header = new StringBuffer ();
    private StringBuffer m_headerLine = new StringBuffer ();
    private String[] m_columns = null;
    private String[] m_formattedcols = null;
    private Integer[] m_colsizes = null;

    private int      m_delim_lnsize = -1;
    private boolean  m_foldedrows = false;
    private Connection m_conn = null;

    private ArrayList<String> m_breakcolumns = new ArrayList<>();
    private HashMap<String, String> m_column_to_brkcol = new HashMap<>();
    private HashMap<String, Boolean> m_brkcol_to_nodup = new HashMap<>();
    HashMap<Integer, Integer> m_breakcolToSkipLinesForGrp = new HashMap<>();

    @Override
	public int rset2sqlplus (ResultSet rset, Connection conn, Object out,StringBuffer sb)
    throws IOException , SQLException
   {
        int row = 0;
        this.m_conn = conn;

        ResultSetMetaData resultsetMetaData = rset.getMetaData();
        int columnsNumber = resultsetMetaData.getColumnCount();

        // Arrays are sized columnsNumber + 1 so JDBC's 1-based column indexes can be used
        // directly; slot 0 is unused.
        Integer[] cols = new Integer[columnsNumber + 1];
        String[] colNames = new String[columnsNumber + 1];
        m_formattedcols = new String[columnsNumber + 1];
        m_columns = new String[columnsNumber + 1];

        // Values of the last row, handed back to the column map
        String[] array_no = null;

        //Check for COLUMN NAME values
        boolean column_map = this.m_scriptRunnerContext != null && this.m_scriptRunnerContext.getColumnMap () != null
            && this.m_scriptRunnerContext.getColumnMap ().size () > 0;

        StringBuffer fullHeader = new StringBuffer ("");
        StringBuffer val_system = new StringBuffer ();
        boolean computedDone = false;

        ScriptRunnerContext scrc = this.m_scriptRunnerContext;

        HashMap column_formats = scrc.getStoredFormatCmds();
        LinkedHashMap column_breaks = scrc.getStoredBreakCmds();

        // These properties must be set, since unboxing a missing Integer throws
        // NullPointerException.
        this.m_pagesize = (Integer) scrc . getProperty ("script.runner.setpagesize");
        this.m_linesize = (Integer) scrc . getProperty ("script.runner.setlinesize");
        this.m_scan = (String) scrc . getProperty ("sql.scan");
        this.m_colsep = (String) scrc . getProperty ("script.runner.setcolsep");
        this.m_headsep = (String) scrc . getProperty ("script.runner.setheadsep");
        this.m_headsepchar =   (String) scrc . getProperty ("script.runner.setheadsepchar");
        this.m_heading = (String) scrc . getProperty ("script.runner.setheading");
        this.m_wrap = (String) scrc . getProperty ("script.runner.setwrap");
        this.m_long = (Integer) scrc . getProperty ("script.runner.setlong");
        this.m_numwidth = (Integer) scrc . getProperty ("script.runner.setnumwidth");
        this.m_numformat = (String) scrc . getProperty ("script.runner.setnumformat");
        this.m_null = (String) scrc . getProperty ("script.runner.setnull");
        this.m_TopTitle = scrc.getTTitle ();
        this.m_BottomTitle = scrc.getBTitle ();

        //Adds extra character for line separator for default value (limit) validation
        this.m_delim_lnsize = this.m_linesize + m_lineSeparator.length();

        ArrayDeque arrd_obj_values = new ArrayDeque<>();
        Map map = new HashMap <>();
        if (this.m_scriptRunnerContext != null)
            map = this.m_scriptRunnerContext.getColumnMap();

    if (map.size () != 0) {
      for (int k = 1; k < columnsNumber + 1; k++) {
        colNames[k] = resultsetMetaData.getColumnName(k);
      }
    }

    // For an empty result set, isBeforeFirst is false. The "no rows" message is written, the
    // column map gets null values, and 0 is returned.
    if (!rset.isBeforeFirst ()) {
      String noRows = ScriptRunnerDbArb.getString ("NOROWS_SELECTED");
      this.m_scriptRunnerContext.updateColumn (colNames, null);
      write (out, noRows + m_lineSeparator + m_lineSeparator);
      return row;
    }
    ArrayList<Object> data = new ArrayList<Object> ();
    // The first row is read before the header is built and kept in data. It is printed as row 1,
    // so the cursor must not move again for it.
    if (rset.next ()) {
    for (int i = 1; i < columnsNumber + 1; i++) {
      if (rset instanceof OracleResultSet) {
        try {
          data.add (((OracleResultSet) rset).getOracleObject (i));
        }
        catch (SQLException e) {
          data.add (rset.getObject (i));
        }
      }
      else
        data.add (rset.getObject (i));
      }
    }

        boolean hasmultilineHeaders = hasMultiLineHeaders (column_formats, resultsetMetaData);
        // Width still left on the line while the header is built
        int widestColWidth = this.m_linesize;

        // Calculate the width of each column and finish header...
        for (int i = 1; i < columnsNumber + 1; i++){

            String columnNameLower = resultsetMetaData.getColumnName (i).toLowerCase ();

            int col_type = resultsetMetaData.getColumnType (i);

            cols[i] = getColumnSize (conn, rset, i, column_formats);
            String heading = getHeading (columnNameLower, column_formats);
            // The column name is cut to the column width, so a width of 6 turns "DEPARTMENT_ID"
            // into "DEPART".
            m_columns[i] = resultsetMetaData.getColumnName (i).length () > cols[i].intValue () ?
            resultsetMetaData.getColumnName (i).substring (0, cols[i].intValue ()) : resultsetMetaData.getColumnName (i);

            // With WRAP OFF, widestColWidth is the width left on the line, and a column that
            // overruns it is shrunk to what remained. With 5 left, an 8-wide non-last column and
            // colsep 1: 5 - 9 = -4, so the column becomes 8 - 4 + 1 = 5.
            if (m_wrap.equalsIgnoreCase ("OFF")){
              /** If this is the last column in the row */
              if(i == columnsNumber){
                widestColWidth = widestColWidth - cols[i].intValue ();
                if(widestColWidth < 0)
                  cols[i] =  cols[i] + widestColWidth;
               }
               else{
                widestColWidth = widestColWidth - (cols[i] + m_colsep.length ());
                if(widestColWidth < 0)
                cols[i] = cols[i] + widestColWidth + m_colsep.length ();
              }
             }

        if (heading.equals ("")){

        m_columns[i] = resultsetMetaData.getColumnName (i).length () > cols[i].intValue () ?
        resultsetMetaData.getColumnName (i).substring (0, cols[i].intValue ()) : resultsetMetaData.getColumnName (i);

        cols[i] = (cols[i] );
        }

        if (hasmultilineHeaders) {
              String headingText = heading.equals ("") ? m_columns[i] : heading;
              if (displayColumnAttributes (column_formats, columnNameLower))
                convertToMultiLineHeader (cols[i], i, headingText, m_columns);
            }
        else
          if(!heading.equals (""))
            m_columns[i] = heading.length () > cols[i].intValue () ? heading.substring (0, cols[i].intValue ()) : heading;

            if (printColumn (column_formats, columnNameLower)) {
              if (isNumericColumn (col_type)){
                ArrayList cf_list = (ArrayList) column_formats.get (columnNameLower.toLowerCase ());

                if (cf_list != null && displayColumnAttributes (column_formats, columnNameLower.toLowerCase ())
                    && (cf_list.contains ("justify left") || cf_list.contains ("justify right") || cf_list.contains ("justify center"))) {
                  m_formattedcols[i] = justifyHeaders (column_formats,columnNameLower.toLowerCase (), m_columns[i], cols[i]);
                  m_header.append (m_formattedcols[i]);
                }
               else {
                  m_formattedcols[i] = justify_right (m_columns[i], cols[i]);
                  m_header.append (m_formattedcols[i]);
                }
          }
        else {
               // LONG and CLOB headers and dividers are capped at the line width.
               if (isLongColumn (col_type) && cols[i] >= this.m_linesize) {
                m_formattedcols[i] = justifyHeaders (column_formats,columnNameLower.toLowerCase (), m_columns[i], this.m_linesize);
                m_header.append (m_formattedcols[i]);
                font_width_adjustment (m_header, getFontMetrics (), this.m_linesize);
               }
              else {
                m_formattedcols[i] = justifyHeaders (column_formats,columnNameLower.toLowerCase (), m_columns[i], cols[i]);
                m_header.append (m_formattedcols[i]);
              }
            }
      }

        // Create the header dividers...
        char[] cl = new char[cols[i].intValue ()];

        if (isLongColumn (col_type) && cols[i] >= this.m_linesize) {
             cl = new char[this.m_linesize];
             Arrays.fill (cl, '-');
            }
          else
            Arrays.fill (cl, '-');

        if (printColumn (column_formats, columnNameLower)) {
          m_headerLine.append (cl);
          if (isLongColumn (col_type) && cols[i] >= this.m_linesize) {
              font_width_adjustment (m_headerLine, getFontMetrics (), this.m_linesize);
          }

          if (!hasmultilineHeaders) {
              if (i <= columnsNumber && widestColWidth > 0) {
                m_header.append (m_colsep);
                m_headerLine.append (m_colsep);
              }
           }
          else{
            if (i <= columnsNumber && widestColWidth > 0 )
              m_headerLine.append (m_colsep);
          }
        }
        // Columns after the overrun are never sized, so their cols and m_columns entries stay
        // null. The WRAP OFF pass below drops them.
        if(m_wrap.equalsIgnoreCase ("OFF") && widestColWidth < 0)
          break;
      }

        if (hasmultilineHeaders) {
          m_header = multilineHeader(resultsetMetaData,
                    column_formats, cols, m_columns, getFontMetrics(), m_columns, true);
        }
        else if (m_header.length () > 0 && m_colsep.equals (m_header.substring (m_header.length () - 1)) && widestColWidth > 0) {
            m_header.deleteCharAt (m_header.length () - 1);
        }

        fullHeader.append (m_header);
        fullHeader.append (m_lineSeparator);

        if (m_headerLine.length () > 0 && m_colsep.equals (m_headerLine.substring (m_headerLine.length () - 1))
            && widestColWidth > 0) {
            m_headerLine.deleteCharAt (m_headerLine.length () - 1);
        }
        fullHeader.append (m_headerLine);
        fullHeader.append (m_lineSeparator);

        StringBuffer val_List = new StringBuffer ("");
        SetPause pause = null;
        Boolean setpause = (Boolean) scrc.getProperty ("script.runner.set_pause");
        if (setpause != null && setpause.equals (Boolean.TRUE))
          pause = new SetPause ();

        int pageNumber = 1;
        // Set once per page so duplicates of break columns are shown again on a new page
        boolean newPage = true;
        int lastPage = -1;
        ArrayList arrdatasize = new ArrayList<> ();
        ArrayList arrheading = new ArrayList<> ();

        // With wrap off, drop the columns that did not fit on the line
        if (m_wrap.equalsIgnoreCase ("OFF")) {
          // Slot 0 is kept so the remaining arrays stay 1-based. Of 5 columns where 3 fit,
          // arrheading has 4 entries against m_columns length 6, so columns 4 and 5 get the
          // truncated message.
          for (int k = 0; k < cols.length; k++) {
            if (k == 0 || cols[k] != null)
              arrdatasize.add (cols[k]);
          }
          cols = new Integer[arrdatasize.size ()];
          arrdatasize.toArray (cols);
          for (int k = 0; k < m_columns.length; k++) {
            if (k == 0 || m_columns[k] != null)
              arrheading.add (m_columns[k]);
          }
          if (arrheading.size () < m_columns.length) {
            boolean truncatedMsg = false;
            for (int k = 1; k < m_columns.length; k++) {
              if (k >= arrheading.size ()) {
                write (out, MessageFormat.format (ScriptRunnerDbArb.getString ("ROWSTRUNCATED"),
                    resultsetMetaData.getColumnName (k)) + m_lineSeparator);
                truncatedMsg = true;
              }
            }
            if (truncatedMsg)
              write (out, m_lineSeparator);
            m_columns = new String[arrheading.size ()];
            arrheading.toArray (m_columns);
          }
        }
        m_colsizes = cols;

        int cpl = 0;

        if (m_heading.equalsIgnoreCase ("ON")) {
          // With both sizes negative, the header is written once and output is unpaged.
          if (m_pagesize < 0 && this.m_linesize < 0)
            write (out, fullHeader.toString ());
          else{
            // A zero linesize prints a message and ends with 0 rows.
            if (this.m_linesize == 0) {
              String zero_limit = ScriptRunnerDbArb.getString ("ZERO_LNSIZE");
              write (out, zero_limit + m_lineSeparator + m_lineSeparator);
              return row;
            }
                int TotTitleLines = getTotTitleLines ();

                if (hasmultilineHeaders) {
                  adjustHeaderToLineandPageSize (resultsetMetaData, column_formats, m_colsizes, m_columns, val_system, 0);
                        if(val_system.length () == 0)
                            val_system = fullHeader;
                }
                else {
                  if (isAValidLinesize ()) {
                    adjustToLineandPageSize (resultsetMetaData, column_formats, m_colsizes, m_header, m_headerLine, val_system, 0);
                  }
                }

                cpl = getAdjustedPagesize (val_system, TotTitleLines);

                if (m_pagesize >= 0 && !isAValidLinesize ()) {
                  int totalSize = 0;
                  // The header is shown only when the page leaves room: more than 2 lines without
                  // titles, more than 4 with them.
                  if (m_pagesize > 2) {
                    if(!scrc.getBTitleFlag () && !scrc.getTTitleFlag ()) {
                      if(m_pagesize > 2)
                      val_system = fullHeader;
                    }
                    else if(m_pagesize > 4) {
                      val_system = fullHeader;
                    }
                  }

                  // Widths plus separators between columns: 10, 20 and 5 with colsep 1 give 37.
                  for (int m = 1; m < cols.length; m++) {
                    if (m < m_colsizes.length - 1)
                      totalSize = totalSize + m_colsizes[m].intValue () + m_colsep.length ();
                    else
                      totalSize = totalSize + m_colsizes[m].intValue ();
                  }

                  // When the row spans at most ten lines, non-LONG columns wider than the line are
                  // capped to it, and each header line is cut to the linesize.
                  if (this.m_linesize > 0 && totalSize / this.m_linesize <= 10) {
                    for (int n = 1; n < cols.length; n++) {

                      if (!isLongColumn (resultsetMetaData.getColumnType (n)) && this.m_linesize < cols[n].intValue ()) {
                        if (n < m_colsizes.length - 1)
                        cols[n] = this.m_linesize + m_colsep.length ();
                        else
                          cols[n] = this.m_linesize;
                      }
                    }
                    m_delim_lnsize = this.m_linesize + m_lineSeparator.length();
                    StringBuffer headerString2 = new StringBuffer ("");
                    String[] headerData = val_system.toString ().split (m_lineSeparator);
                    for (int m = 0; m < headerData.length; m++) {
                      if (headerData[m].length () > 0){
                        headerString2.append (headerData[m].substring (0, this.m_linesize));
                        headerString2.append (m_lineSeparator);
                      }
                    }
                    val_system = headerString2;
                  }

                  if (totalSize > this.m_linesize)
                    m_delim_lnsize = totalSize + m_lineSeparator.length();
                }
              }
        }
        else {
          cpl = m_pagesize;
        }
        StringBuffer topTitle = getTopTitleAndHeader (pageNumber, val_system);
        if (pause != null)
          pause.mark (scrc,out,val_List);
        val_List.append (topTitle);
        int numOfLines = numberofLines (topTitle);

        // (cpl * pageNumber) - b_len - 1 is the last line number data may use on the current page.
        // With cpl 14, page 2 and a 2-line bottom title, that is 28 - 2 - 1 = 25.
        int b_len = numberofLines (getBottomTitle (pageNumber));
        ArrayList nestedBuffer = new ArrayList<> ();

        // Each slot holds the text a column still has to print for the current row. Slot 0 is
        // unused. "<<DONE>>" marks a column that is finished for this row.
        for (int nb = 0; nb < columnsNumber + 1; nb++) {
          nestedBuffer.add (new StringBuffer ());
        }

        // Text of the last column written, used to replace its column separator
        String lastColText = "";
        HashMap<Integer, String> hm_brkrows = new HashMap<Integer, String>();
        ArrayList computedColumns = new ArrayList<> ();
        HashMap hm_comp_val = new HashMap<>(1000);

        int cmptdRowsSeen = 0;
        int computedRowTotal = 0;
        String[] breakCompKeys = null;
        Object[][] computedRows = null;
        populateBreakCmdInfo();
        while (row < s_maxRows) {
          checkCanProceed();
          boolean isNewRow = false;
          if (row == 0 && data.size () == 0)
            break;
          if (row != 0) {
              // Once every row of a group is read (cmptdRowsSeen equals computedRowTotal),
              // computed rows are emitted instead of reading the result set. isNewRow then stays
              // false and cells come from computedRows.
              if (computedRowTotal > 0 && computedRowTotal == cmptdRowsSeen) {
                if (computedRows == null)
                  computedRows = getComputedRowsForGroup(hm_comp_val, computedColumns, rset, breakCompKeys);
              }
              else
              if ((isNewRow = rset.next()) == false) {
                    //Process any pending footers if any, (most relevant for REPORT case).
                    int skipLines = skipLinesForReport (column_breaks);
                    for (Map.Entry<Integer, Integer> entry : m_breakcolToSkipLinesForGrp.entrySet())
                    {
                     skipLines = skipLines + entry.getValue().intValue();
                    }
                    for (int i2 = 0;  i2 < skipLines &&  numOfLines < (cpl * pageNumber) - b_len - 1; ++i2) {
                      val_List.append (m_lineSeparator);
                      numOfLines++;
                      write (out,val_List.toString ());
                      val_List.setLength (0);
                    }
                break;
              }

              // A fresh group starts after the previous group's computed rows were all printed, so
              // its break keys and row count are computed again.
              if (isNewRow && cmptdRowsSeen == 0 && hm_comp_val.size() > 0 && computedColumns.size() > 1) {
                breakCompKeys = generateBrkComputeColKeys(hm_comp_val, computedColumns,rset );
                computedRowTotal = getFirstCmptdRowCount(hm_comp_val, computedColumns, breakCompKeys[0]);
              }
            }

          // Row 0 with prefetched data counts as a new row even though rset.next() was not called
          // in the loop.
          if (row == 0 && data.size() > 0 ) {
            isNewRow = true;
          }

            if (isNewRow) {
              row = row + 1;
            }
            if (row > 0  && computedDone == false){
              computedData(hm_comp_val, computedColumns);
              computedDone = true;
              if (hm_comp_val.size() > 0 && computedColumns.size() > 0 ) {
                breakCompKeys = generateBrkComputeColKeys(hm_comp_val, computedColumns,rset );
                computedRowTotal = getFirstCmptdRowCount(hm_comp_val, computedColumns, breakCompKeys[0]);
              }
            }

            if (computedRowTotal > 0 && isNewRow) {
              cmptdRowsSeen = cmptdRowsSeen + 1;
            }

            for (int i = 1; i < columnsNumber + 1; i++){
              Object cell = null;

              String colNameLower = resultsetMetaData.getColumnName (i).toLowerCase ();

              // Row 1 takes its values from the prefetched list, later new rows read the cursor,
              // and other passes read computed rows.
              if (row == 1 && isNewRow) {
                cell = data.get (i - 1);
        }
              else if (isNewRow) {

              if (rset instanceof OracleResultSet) {
                try {
                  cell = ((OracleResultSet) rset).getOracleObject (i);
                }
                        catch (SQLException e) {
                          cell = rset.getObject (i);
                        }
                      }
            else
                    cell = rset.getObject (i);
            }
        else {
          // Computed rows are consumed from the front, and the row is dropped after its last
          // column. When none remain, the counter resets to 0 so the next group's count is set
          // when its first row is read.
          if(computedRows.length > 0){
                cell = computedRows[0][i];
              if(i == columnsNumber){
                computedRows = removeRow(computedRows, 0);
                if(computedRows == null)
                        cmptdRowsSeen = 0;
              }
            }
        }

        if (isNewRow && this.m_scriptRunnerContext != null) {
          if (cell == null) {
            String nullText  = (String) this.m_scriptRunnerContext . getProperty ("script.runner.setnull");

            if (nullText != null && !nullText.equals ("")) {
              cell = nullText;
            }
          }
        }

        String op_string = "";

        boolean hasNumFormat = false;

        // First pass only decides whether the column has a numeric FORMAT. "format 999.99" counts,
        // while "format a10" is a character format. An entry starting with "off" as the first item
        // turns formatting off.
        if (column_formats.containsKey (colNameLower) && hasNumFormat == false && ((cell instanceof NUMBER) || (cell instanceof BINARY_DOUBLE) || (cell instanceof BINARY_FLOAT))) {
          ArrayList <String> val_list = (ArrayList <String>) column_formats.get (colNameLower);
          for (int l = 0; l < val_list.size (); l++) {
            // Formatting switched off for this column
            if (l == 0 && ((val_list.get (l)).equalsIgnoreCase ("off") || (val_list.get (l)).startsWith ("off")))
              break;
            String str_cmds[] = (val_list.get (l)).split (" ");
            for (int ycount = 0; ycount < str_cmds.length; ycount++) {
              if (str_cmds[ycount].equalsIgnoreCase ("format")) {
                // Reads the token after "format", so a FORMAT entry must carry its model as the
                // next word.
                if (str_cmds[ycount + 1].charAt (0) != 'a' && str_cmds[ycount + 1].charAt (0) != 'A') {
                  hasNumFormat = true;
                }
              }
            }
          }
        }
        if (column_formats.containsKey (colNameLower) && (hasNumFormat == true) && ((cell instanceof NUMBER) || (cell instanceof BINARY_DOUBLE) || (cell instanceof BINARY_FLOAT))) {
          ArrayList <String> val_lis = (ArrayList <String>) column_formats.get (colNameLower);
          for (int k = 0; k < val_lis.size(); k++) {
            if (k == 0 && ((val_lis.get (k)).equalsIgnoreCase ("off") || (val_lis.get (k)).startsWith ("off"))) {
              String str = DataTypesUtil.stringValue (cell, conn);
              op_string = str;
              break;
            }
            else{
                String str_cmds[] = (val_lis.get (k)).split (" ");
                for (int ycount = 0; ycount < str_cmds.length; ycount++) {
                  if (str_cmds[ycount].equalsIgnoreCase ("format")) {
                    //When format starts with A like a10,not used for Number
                    if (str_cmds[ycount + 1].charAt (0) != 'a' && str_cmds[ycount + 1].charAt (0) != 'A') {
                      String format = str_cmds[ycount + 1];
                      // New rows reread the value as NUMBER, which needs an OracleResultSet.
                      // Computed rows cast the held cell instead.
                      NUMBER number = isNewRow ? ((OracleResultSet) rset).getNUMBER (i) :  (NUMBER) cell;
                      try {
                        op_string = number.toFormattedText (format, null);
                      }
                      catch (SQLException se){
                        // Some models are done here when the driver does not implement them. A
                        // two-character R model gives Roman numerals, lowercase for "rn". An X
                        // model gives hex of the ceiling, so 255 with "xx" gives "ff". A negative
                        // value fills "#" one longer than the model, so -5 with "XXX" gives
                        // "####".
                        if (se.getMessage ().equalsIgnoreCase ("Unimplemented method called")) {
                          if(format.length () == 2 && (format.startsWith ("r") || format.startsWith ("R"))){
                              op_string = RomanUtil.getRomanFmt (number.ceil ().intValue (),cols[i]);
                            if(Character.isLowerCase (format.charAt (0)))
                              op_string = op_string.toLowerCase ();
                          }
                          else if(format.startsWith ("x") || format.startsWith ("X")){
                              if(number.ceil ().intValue ()<0){
                                  char[] c = new char[format.length () + 1];
                                  Arrays.fill (c, '#');
                                  op_string  = String.copyValueOf (c);
                              }
                            else if(Character.isLowerCase (format.charAt (0)))
                              op_string = String.format ("%x",number.ceil ().bigIntegerValue ());
                              else
                                op_string = String.format ("%X",number.ceil ().bigIntegerValue ());
                          }
                         }
                        else if(se.getMessage ().equalsIgnoreCase ("Invalid Oracle Number")){
                          // An unrepresentable value prints as "#" repeated to the formatted width
                          // of the model.
                          char[] c = new char[(formattedNUMBERLength (format))];
                          Arrays.fill (c, '#');
                          op_string = String.copyValueOf (c);
                        }
                        else
                            op_string = DataTypesUtil.stringValue (cell, conn);
                      }
                    }
                  }
                }
              }
            }

            if (op_string.equals (""))
              op_string = DataTypesUtil.stringValue (cell, conn);
          }
        else {
          if (cell instanceof NUMBER) {
            try {
            NUMBER number = isNewRow ? ((OracleResultSet) rset).getNUMBER (i) : (NUMBER) cell;
                // SET NUMFORMAT, when set, takes precedence over NUMWIDTH.
                if (m_numformat.length () > 0) {
                  op_string = formattedNUMBER (conn,number,m_numformat,cols[i]);
                }
            else {
                int num_len = NUMBER.toString (number.toBytes ()).length ();
                    // The default text is wider than NUMWIDTH. Below 7 the value is all "#", e.g.
                    // NUMWIDTH 5 gives "#####". Otherwise scientific form is used, except for
                    // negatives when NUMWIDTH is under 8.
                    if (num_len > this.m_numwidth){
                      // set m_numwidth is less than 7, no matter what type of value don't allow to print it,
                       if(this.m_numwidth < 7){
                          char[] c = new char[this.m_numwidth];
                          Arrays.fill (c, '#');
                          op_string  = String.copyValueOf (c);
                       }
                      // In case of negative number numwidth must be at least 8,
                      // otherwise it shows '#########'
                      else{
                        if((number.sign () > 0) || (number.sign () < 0 && this.m_numwidth >= 8))
                          op_string = formattedNUMBER (conn,number,"9.9EEEE",cols[i]);
                        else{
                          char[] c = new char[this.m_numwidth];
                          Arrays.fill (c, '#');
                          op_string  = String.copyValueOf (c);
                          }
                       }
                    }
            else {
                      // The value fits, so it is rounded to NUMWIDTH digits, one fewer when a
                      // decimal point takes a place. A leading zero is then dropped, turning "0.5"
                      // into ".5".
                      int pageForTestWidth = this.m_numwidth;
                      String flootpoint_value = number.floatingPointRound (pageForTestWidth).stringValue ();
                      if(flootpoint_value.contains (".") && this.m_numwidth > 1)
                          pageForTestWidth = this.m_numwidth - 1;
                          op_string = DataTypesUtil.stringValue (number.floatingPointRound (pageForTestWidth), conn);
                          //Eliminating Leading zero, '0' before '.' not required.
                          if(flootpoint_value.startsWith ("0.") && op_string.length () > 2)
                            op_string = op_string.substring (1);
                  }
            }
          }
        catch (SQLException ex) {}
        }
        else
          if (cell instanceof INTERVALDS) {
              op_string = ((INTERVALDS) cell).stringValue ();
              // With precision 0, the ".0" fraction of a DAY TO SECOND interval is removed.
              if (resultsetMetaData.getPrecision (i) == 0 && op_string.endsWith (".0"))
                op_string = op_string.split ("\\.0")[0];
        }
      else
        if (cell instanceof Clob && this.m_scriptRunnerContext != null
        && this.m_scriptRunnerContext . getProperty ("script.runner.setlong") != null)
          op_string = DataTypesUtil.stringValue (cell, conn, ((Integer) this.m_scriptRunnerContext
            .getProperty ("script.runner.setlong")).intValue ());
        else{
          if (cell instanceof BINARY_FLOAT || cell instanceof BINARY_DOUBLE) {
              if (cell instanceof BINARY_FLOAT) {
              BINARY_FLOAT bf = (BINARY_FLOAT) cell;
              op_string = formattedFLOAT (conn,bf.floatValue (),m_numformat,cols[i]);
                }
                else{
                  // BINARY_DOUBLE is narrowed to float through its text, so it is printed with
                  // float precision.
                  op_string = formattedFLOAT (conn,
                    Float.parseFloat (String.valueOf (((BINARY_DOUBLE) cell).doubleValue ())),m_numformat,cols[i]);
                }
              }
          else
                op_string = DataTypesUtil.stringValue (cell, conn);
          }
        }
        // OBJECT data types are shown as TYPE(attr, attr, ...)
        if (cell instanceof STRUCT) {
          Struct obj = (Struct) cell;
          StructDescriptor.createDescriptor (obj.getSQLTypeName ().toUpperCase (), conn).getMetaData ();
          String strct_string = obj.getSQLTypeName ().toUpperCase () + "(";
          Object[] fields = obj.getAttributes ();
           for (int u = 0; u < fields.length; u++){
            Object field = fields[u];

            if (field == null)
              field = m_null;

            strct_string += DataTypesUtil.stringValue (field, conn, ((Integer) this.m_scriptRunnerContext
              .getProperty ("script.runner.setlong")).intValue (), false, 3,FormatType.DEFAULT);

            if (u < fields.length - 1)
              strct_string += ", ";
           }
          op_string = strct_string + ")";
         }

          StringBuffer cl_colv = new StringBuffer ();
         // CRLF in values becomes the platform separator so the line splitting below finds it.
         if (op_string != null) {
          if (cell instanceof Clob && (this.m_scriptRunnerContext != null
            && this.m_scriptRunnerContext.getProperty ("script.runner.setlong") != null)){
              op_string = DataTypesUtil.stringValue (op_string, rset.getStatement ().getConnection (),
                ((Integer) this.m_scriptRunnerContext . getProperty ("script.runner.setlong")).intValue ());
              cl_colv = new StringBuffer (op_string.replace ("\r\n", m_lineSeparator));
            }
          else {
            op_string = DataTypesUtil.stringValue (op_string, rset.getStatement ().getConnection ());
            cl_colv = new StringBuffer (op_string.replace ("\r\n", m_lineSeparator));
          }
        }

        // After the column loop, array_no holds the values of the last row read. It is handed to
        // the column map at the end.
        if (this.m_scriptRunnerContext != null && column_map) {
        if (array_no == null)
          array_no = new String[columnsNumber + 1];
         array_no[i] = cl_colv.toString ();
        }


        nestedBuffer.set (i, cl_colv);
         }

        // A column value held a line break and goes on in the next line
        boolean string_fold = false;
        boolean fold_active = false;
        // Columns that did not fit on the line are still to be printed
        boolean foldPending = false;
        FontMetrics fontMtrcs = getFontMetrics ();
        ArrayList dataClipped = new ArrayList<> ();
        boolean breakFold = false;
        int pendingSkipLines = 0;
        // A copy taken before folding consumes nestedBuffer, so duplicate checks see the full
        // values of the row.
        ArrayList tmp_nl_data_buffer = new ArrayList<> ();
        for (int h = 0; h < nestedBuffer.size ();h++){
           tmp_nl_data_buffer.add (new StringBuffer((CharSequence) nestedBuffer.get (h)));
        }
        // newPage is true only for the first row on a page, so NODUPLICATES repeats break values
        // at the top of each page.
        if(isNewRow) {
          if (lastPage < pageNumber) {
            lastPage = pageNumber;
            newPage = true;
          }
          else
            newPage = false;
          breakFold = hasDuplicates (column_breaks, resultsetMetaData, tmp_nl_data_buffer, arrd_obj_values, newPage);
        }

        // Each pass of this loop emits one printed line of the current row. It repeats while any
        // column still holds text, either from an embedded line break or because the column did
        // not fit and was moved to the next line.
        while (fold_active == false) {
           int avlsize = this.m_linesize;
           fold_active = true;

          for (int col_len = 1; col_len < columnsNumber + 1 && col_len < cols.length; col_len++) {
            StringBuffer tempBuf = new StringBuffer ();

        boolean display_flag = printColumn (column_formats, resultsetMetaData.getColumnName (col_len).toLowerCase ());

          if(!display_flag && getBreakColumn(column_breaks, resultsetMetaData.getColumnName (col_len)) == null ){
            nestedBuffer.set (col_len, new StringBuffer("<<DONE>>"));
          }
          else{
            int type = resultsetMetaData.getColumnType (col_len);

            if (display_flag) {
                  Datum cell;
                  // Get the value and make a string out of the data
                  try {
                    cell = ((OracleResultSet) rset).getOracleObject (col_len);
                  }
                  catch (Exception e) {
                    cell = null;
                  }

          // A finished column prints blanks of its full width so later columns keep their
          // alignment. It is skipped when a fold is pending, so the moved columns start at the
          // left edge.
          if(((StringBuffer) nestedBuffer.get (col_len)).toString ().equals ("<<DONE>>")){
            if(foldPending)
              continue;
            tempBuf.append (justify_left(" ", cols[col_len].intValue ()));
          }
          else {
            if (dataClipped.contains (col_len))
              tempBuf = (StringBuffer) nestedBuffer.get (col_len);
            else {
              tempBuf = checkFormatOptions (resultsetMetaData, col_len, column_formats, cols, nestedBuffer);
              if (tempBuf.length() == 0 && cell != null
                  && (cell instanceof NUMBER || cell instanceof BINARY_DOUBLE || cell instanceof BINARY_FLOAT)) {
               tempBuf = (StringBuffer) nestedBuffer.get (col_len);
              }
            }
            if(tempBuf.length () == 0){
              if (isLongColumn (type)){
                if (cols[col_len].intValue () <= m_long) {
                    if(m_wrap.equalsIgnoreCase ("ON")){
                      StringBuffer tempnestedBuf = truncate (type, m_long, (StringBuffer) nestedBuffer.get (col_len));
                      tempBuf = wrap (type, cols[col_len], tempnestedBuf);
                      }
                    else
                      tempBuf = truncate (type, cols[col_len], (StringBuffer) nestedBuffer.get (col_len));
                      } else {
                      if(m_wrap.equalsIgnoreCase ("ON"))
                          tempBuf = wrap (type, cols[col_len], (StringBuffer) nestedBuffer.get (col_len));
                          else
                            tempBuf = truncate (type, cols[col_len], (StringBuffer) nestedBuffer.get (col_len));
                          }
                    } else {
                      if(m_wrap.equalsIgnoreCase ("ON"))
                        tempBuf = wrap (type, cols[col_len], (StringBuffer) nestedBuffer.get (col_len));
                      else
                         tempBuf = truncate (type, cols[col_len], (StringBuffer) nestedBuffer.get (col_len));
                    }

            }
         }

                  // On Windows, turn bare \n into the platform line separator
                  int citbrk = tempBuf.indexOf ("\n");
                  int citbrk1 = tempBuf.indexOf (m_lineSeparator);

                if(citbrk != citbrk1 && System.getProperty ("os.name").startsWith ("Windows")){

                  // On Windows a bare \n becomes the platform separator. "a\nb" gives citbrk 1 and
                  // citbrk1 -1, so it is replaced. "a\r\nb" gives citbrk 2 and citbrk1 1, so the
                  // \n already follows a \r and is left alone.
                  if((citbrk >= 0 && citbrk1 == -1) || (citbrk != citbrk1+1))
                    tempBuf = new StringBuffer(tempBuf.toString ().replaceAll ("\\n",m_lineSeparator));
                }

                int indx_for_tmpbuf = tempBuf.indexOf (m_lineSeparator);
                // Check for line break character (newline) in column values
                if (indx_for_tmpbuf != -1  && (tempBuf.lastIndexOf (m_lineSeparator) != indx_for_tmpbuf || col_len > 1)) {
                  string_fold  = true;
                  dataClipped.add(Integer.valueOf (col_len));
                  StringBuffer rmn_str = tempBuf;
                  tempBuf = new StringBuffer (tempBuf.substring (0, indx_for_tmpbuf));
                  StringBuffer rest;
                  // The remainder is empty when nothing follows the separator. For "ab\r\n", the
                  // index is 2 and the length is 4, so rest is substring(4), which is "".
                  if(rmn_str.length () - 1 > indx_for_tmpbuf ){
                          rest = new StringBuffer(rmn_str.substring (indx_for_tmpbuf + m_lineSeparator.length ()));
                        }
                  else{
                    rest = new StringBuffer("");
                  }
                  nestedBuffer.set (col_len, rest);
                  fold_active = false;
                }
                else{
                  nestedBuffer.set (col_len, new StringBuffer("<<DONE>>"));
                  fold_active = true;
                }

            // For computed rows, purely numeric text is right-justified and other text is adjusted
            // to the column width.
            if (!isLongColumn (type)) {
              if(isNewRow){
                font_width_adjustment (tempBuf, fontMtrcs, cols[col_len]);
              }
                else{
                String cls_colv = tempBuf.toString ();
                if (cls_colv.trim ().matches ("\\d+(\\.\\d+)?"))
                  tempBuf = new StringBuffer(justify_right(cls_colv.trim (), cols[col_len].intValue ()));
                else
                  font_width_adjustment (tempBuf, fontMtrcs, cols[col_len]);
              }
            }

            if((cell != null && cell instanceof NUMBER) || isNumericColumn (type)){
              String cls_colv = tempBuf.toString ();
              if(!isNewRow && !(cls_colv.trim ().matches ("\\d+(\\.\\d+)?"))) {
                font_width_adjustment (tempBuf, fontMtrcs, cols[col_len]);
              }
              else {
                    // A numeric value wider than the whole line stops all output. The message is
                    // written and 0 is returned, and lines written before stay in the output.
                    if(cls_colv.length () > this.m_linesize ){
                        write (out, MessageFormat.format (ScriptRunnerDbArb.getString ("LINESIZELIMIT"), String.valueOf (col_len),
                        m_columns[col_len]) + m_lineSeparator);
                        return 0;
                    }
                tempBuf = new StringBuffer(justify_right(cls_colv.trim (), cols[col_len].intValue ()));
              }
            }
          }

        if ((m_pagesize >= 0 && this.m_linesize >= 0) || !display_flag) {

          // With a two-line header and no valid linesize, a page break is only taken at the start
          // of a row, before its first column.
          if (numberofLines (val_system) == 2  && !isAValidLinesize () && display_flag) {
              // Starts new row at top of page, i.e. after top of page processing specified
              if ((numOfLines >= (cpl * pageNumber) - b_len - 1) && col_len == 1){
                pageNumber = pageNumber + 1;
                val_List.append (m_lineSeparator);
                numOfLines ++;
                val_List.append (val_system.toString ());
                numOfLines = numOfLines + numberofLines (val_system);
                  }
              //The last column should be without the column separator
              if (col_len < columnsNumber)
                  tempBuf.append (m_colsep);

              lastColText = tempBuf.toString ();
              val_List.append (lastColText);
            }
          else if (m_pagesize >= 0 || this.m_linesize > 0) {

          // Whether a column separator still fits after this column
          boolean display = true;

          if (display_flag) {
                if(avlsize <= cols[col_len].intValue ()) {
                  avlsize = avlsize - cols[col_len].intValue ();
                }
                else if(avlsize < (cols[col_len].intValue () + m_colsep.length ())){
                    avlsize -= cols[col_len].intValue ();
                    display = false;
                  }
                  else{
                    avlsize = avlsize - (cols[col_len].intValue () + m_colsep.length ());
                    display = true;
                  }
              }

              // On overflow, the separator after the previous column text is replaced and trailing
              // blanks are stripped. The column text is then pushed back into nestedBuffer, so the
              // next pass prints it first.
              if (avlsize < 0) {
                if(display_flag){
                  if(m_colsep.length () > 0 && !m_colsep.equals (" ")){
                    String lastfindindex_char = lastColText;
                    int lastfindindex = val_List.lastIndexOf (lastfindindex_char);
                    String colNameWithSeparator = replaceColSep (lastfindindex_char);
                    if (lastfindindex > -1) {
                    val_List.replace (lastfindindex,lastfindindex + colNameWithSeparator.length (),
                      colNameWithSeparator);
                      String val_List1 = val_List.toString ().replaceAll ("\\s+$","");
                      val_List.setLength (0);
                      val_List.append (val_List1);
                    }
                  }

                  // The column is printed on the next line
                  StringBuffer rmn_str = new StringBuffer(tempBuf.toString ().trim ());
                  if(((StringBuffer) nestedBuffer.get (col_len)).toString ().equals ("<<DONE>>"))
                    nestedBuffer.set (col_len,rmn_str);
                  else {
                    if(string_fold)
                        rmn_str.append (m_lineSeparator);
                      rmn_str.append ((StringBuffer) nestedBuffer.get (col_len));
                      nestedBuffer.set (col_len, rmn_str);
                  }
                  foldPending = true;
                  m_foldedrows = true;
                }
              }
              else {

                String f_dt = "";
                if (display_flag) {
                  if(col_len == cols.length - 1)
                    f_dt =   tempBuf.toString ();
                  else
                    if(display){

                      if(avlsize > 0)
                          f_dt =   tempBuf.toString () + m_colsep;
                          else
                            f_dt =   tempBuf.toString ();
                        }
                        else
                          f_dt =   tempBuf.toString ().replaceAll ("\\s+$","");

                    if (m_pagesize < 3 && m_pagesize <= cpl && col_len == 1 && row > 1)
                        pageNumber = pageNumber + 1;
                }
                    // Break handling runs once per row, on the first column. When a break column
                    // value changes, SKIP n adds blank lines up to the page limit, and lines that
                    // do not fit are carried in pendingSkipLines.
                    if (m_breakcolumns.size () > 0) {
                      if(isNewRow && col_len == 1){
                      pendingSkipLines = 0;
                        for (int p = 1; p < columnsNumber + 1; p++) {
                          String h_string = m_column_to_brkcol.get (m_columns[p]);

                         if(h_string != null) {
                            if (skippedLines (column_breaks,h_string) > 0) {
                              String prevValue = hm_brkrows.get (p);
                              if ((prevValue != null && prevValue.length () != 0) || row != 1) {
                                if (prevValue != null
                                    && !prevValue.equals (p == 1 && f_dt.trim ().length () > 0 ? f_dt.trim () :
                                    ((StringBuffer) nestedBuffer.get (p)).toString ().length () > 0 ? ((StringBuffer) nestedBuffer.get (p)).toString () : prevValue)) {
                                  hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());
                                  m_breakcolToSkipLinesForGrp.put(p, skippedLines (column_breaks,h_string));
                                  // Skip what fits on the page, the rest is written later
                                  int in_skiplin = skippedLines (column_breaks,h_string);
                                  int in_cpl = ((cpl * pageNumber) - b_len - 1);

                                  while (in_skiplin > 0 && numOfLines < in_cpl) {
                                       --in_skiplin;
                                       ++numOfLines;
                                       val_List.append (m_lineSeparator);
                                    }

                                  if(in_skiplin > 0)
                                    pendingSkipLines += in_skiplin;
                                }
                              }
                              else
                                hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());
                            }
                            // SKIP PAGE moves numOfLines to the page limit, so the full-page check
                            // below starts a new page.
                            if (skippedPage (column_breaks,h_string) == 1 ) {
                              String prevValue = hm_brkrows.get (p);
                              if ((prevValue != null && prevValue.length () != 0) || row != 1) {
                                if (prevValue != null && !prevValue.equals (p == 1 ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ())) {
                                  hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());

                                  if(numOfLines < (cpl * pageNumber) - b_len - 1 )
                                    numOfLines = (cpl * pageNumber) - b_len - 1;
                                }
                              }
                              else
                                hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());
                            }
                          }
                          if (!display_flag)
                            nestedBuffer.set (col_len, new StringBuffer("<<DONE>>"));
                        }
                        // The skip count for the breaks as a whole is applied before every row
                        // after the first.
                        if (row > 1) {
                          int in_skiplin = skippedLines (column_breaks);
                          int in_cpl = ((cpl * pageNumber) - b_len - 1);
                          while (in_skiplin > 0 && numOfLines < in_cpl) {
                            --in_skiplin;
                            ++numOfLines;
                            val_List.append (m_lineSeparator);
                          }
                          if (in_skiplin > 0)
                            pendingSkipLines += in_skiplin;
                        }
                        if (skippedPage (column_breaks) == 1 && row > 1 && numOfLines < (cpl * pageNumber) - b_len - 1)
                          numOfLines = (cpl * pageNumber) - b_len - 1;
                      }
                      else if (!isNewRow && !display_flag)
                        nestedBuffer.set (col_len, new StringBuffer("<<DONE>>"));
                    }

                    if (!display && (row > 1 || col_len > 1) && numOfLines < (cpl * pageNumber) - b_len - 1) {
                      val_List.append (m_lineSeparator);
                      numOfLines ++;
                    }

                    // Page is full: bottom title, then a new page with its top title and header
                    if (display_flag && cpl > 0 && numOfLines >= (cpl * pageNumber) - b_len - 1) {
                        if(b_len > 0) {
                           val_List.append (getBottomTitle (pageNumber));
                           numOfLines = numOfLines + b_len;
                        }
                        val_List.append (m_lineSeparator);
                        numOfLines ++;
                        pageNumber = pageNumber + 1;

                        topTitle = getTopTitleAndHeader (pageNumber, val_system);
                        int addNxtPgtOpBy = numberofLines (topTitle);
                        if (pause != null) {
                            pause.mark(scrc,out,val_List);
                          }
                        val_List.append (topTitle);
                        numOfLines = numOfLines + addNxtPgtOpBy;
                    }

                    // Pending skip lines are written only if all of them fit before the page
                    // limit; otherwise they wait.
                    if (pendingSkipLines > 0 && numOfLines + pendingSkipLines < (cpl * pageNumber) - b_len - 1) {
                      for (int v = 0; v < pendingSkipLines; v++)
                        val_List.append (m_lineSeparator);
                      numOfLines = numOfLines + pendingSkipLines;
                      pendingSkipLines = 0;
                    }

                    // On a page change, duplicates are checked again so the first row on the new
                    // page shows its break value.
                    if (isNewRow && tempBuf.length () > 0 && m_column_to_brkcol.get (m_columns[col_len]) != null) {
                      if (lastPage < pageNumber) {
                        newPage = true;
                        lastPage = pageNumber;
                        breakFold = hasDuplicates (column_breaks, resultsetMetaData, tmp_nl_data_buffer, arrd_obj_values, newPage);
                      }
                      String brkcol = m_column_to_brkcol.get (m_columns[col_len]);
                      if (display_flag) {
                        // NODUPLICATES: repeated break values are printed as blanks
                        if (breakFold && m_brkcol_to_nodup.get (brkcol).booleanValue ()) {
                          char[] blanks = new char[f_dt.length ()];
                          Arrays.fill (blanks, ' ');
                          val_List.append (blanks);
                        }
                        else if (m_brkcol_to_nodup.get (brkcol).booleanValue ()) {
                          if (hasDuplicates (column_breaks, resultsetMetaData, tmp_nl_data_buffer, arrd_obj_values, col_len, newPage)) {
                            char[] blanks = new char[f_dt.length ()];
                            Arrays.fill (blanks, ' ');
                            val_List.append (blanks);
                          }
                          else
                            val_List.append (f_dt);
                        }
                        else
                          val_List.append (f_dt);
                        if (newPage && col_len == cols.length - 1)
                          newPage = false;
                      }
                    }
                    else if (display_flag) {
                      val_List.append (f_dt);
                      lastColText = f_dt;
                      // A single folded column ends the pass here, so the rest of its text goes on
                      // the next pass.
                      if (col_len == cols.length - 1 && columnsNumber == 1 && string_fold) {
                        string_fold = false;
                        break;
                      }
                    }
              }

                if (col_len == cols.length - 1) {
                   if(foldPending) {
                  if (val_List.toString ().endsWith (m_lineSeparator) == false)
                    val_List.append (m_lineSeparator);

                    if (m_pagesize > 0) {
                      // Lines are counted from the last column text, since a multi-line value
                      // takes more than one line on the page.
                      int t_cnt1 = lastColText.split (m_lineSeparator).length;
                      if (t_cnt1 > 1)
                        numOfLines = numOfLines + t_cnt1;
                       else
                        numOfLines = numOfLines + 1;
                      }
                    }
                 else{
                   int t_line =  lastColText.split (m_lineSeparator).length;
                   if(!string_fold && !m_foldedrows && t_line > 1){
                      for (int v = 1; v < t_line; v++){
                        if (numOfLines < (cpl * pageNumber) - b_len - 1) {
                            val_List.append (m_lineSeparator);
                            numOfLines ++;
                        }
                        }
                   }
                 }
                 // Text still left in any column forces another pass for the same row.
                 if(isDataCached (nestedBuffer)){
                     fold_active = false;
                }
                else{
                    if(m_foldedrows){
                     if(numOfLines < (cpl * pageNumber) - b_len - 1) {
                       val_List.append (m_lineSeparator);
                      numOfLines ++;
                      }
                      foldPending = false;
                      string_fold = false;
                    }
                  if((cpl == m_pagesize) && (m_pagesize <= 2)) {
                      val_List.append (m_lineSeparator);
                      numOfLines ++;
                  }
                }
              }
          }
      } //m_pagesize check
      else {
          if(m_colsep.equals (" ")){
            tempBuf.append (m_colsep);
          } else if(col_len < columnsNumber){
            tempBuf.append (m_colsep);
          }
          lastColText = tempBuf.toString ();
          val_List.append (lastColText);
        }
      }
        } //column loop
        // The last column's trailing separator is replaced on every printed line.
        if(m_colsep.length () > 0 && !m_colsep.equals (" ")){

        int lastfindindex = val_List.lastIndexOf (lastColText);

        if (lastfindindex > -1) {
        String colNameWithSeparator = replaceColSep (lastColText);
        val_List.replace (lastfindindex,lastfindindex + colNameWithSeparator.length (),
          colNameWithSeparator);
        }
      }

        if (!(m_foldedrows)) {
      if(numOfLines <= (cpl * pageNumber) - b_len - 1){
        val_List.append (m_lineSeparator);
          numOfLines ++;
      }
}
} // fold_active while loop

        if (string_fold && !foldPending && val_List.toString ().endsWith (m_lineSeparator + m_lineSeparator) == false) {
          val_List.append (m_lineSeparator);
          numOfLines ++;
        }

         // With SET PAUSE the row goes through the pause handler; otherwise it is written
         // directly. val_List is cleared per row, so only one row's text is held.
         boolean pause_status = false;
        if (pause != null) {
            pause_status = pause.writeOut (scrc,out,val_List);
        }
        if (pause_status == false) {
              write (out,val_List.toString ());
        }

        // Clear out the string builder...
        val_List.setLength (0);
        }
        // On the last page, blank lines pad to pagesize * pageNumber - b_len before the bottom
        // title. Pagesize 14, page 1, a 1-line title and numOfLines 9 give lines 9 to 13, that is
        // 5 blanks.
        if(b_len > 0 && scrc.getBTitleFlag ()){
          for(; numOfLines <= m_pagesize * pageNumber - b_len; numOfLines++)
          {
            write (out,m_lineSeparator.toString ());
          }
          write (out,getBottomTitle (pageNumber).toString ());
      }

        // The line and page numbers are stored so later output continues on the same page count.
        scrc . putProperty ("script.runner.lno", new Integer (numOfLines));
        scrc . putProperty ("script.runner.pno", new Integer (pageNumber));

        // One extra next() tells whether rows were left unread at the limit. The message goes to
        // sb when one is given, else to out.
        if ((row == s_maxRows) && (rset.next () == true)) {
          if (sb == null)
            logMaxReached (out);
          else
            logMaxReached (sb);
        }

        // The column map receives null values when no row was printed.
        if (this.m_scriptRunnerContext != null && column_map) {
          if (row == 0) {
            this.m_scriptRunnerContext.updateColumn (colNames, null);
          }
          else {
            this.m_scriptRunnerContext.updateColumn (colNames, array_no);
          }

        }
        return row;
        }
}
