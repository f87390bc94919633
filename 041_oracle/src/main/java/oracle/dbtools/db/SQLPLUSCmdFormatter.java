/*
 * Renders a JDBC result set as SQL*Plus-style text. rset2sqlplus first reads the SET options (line
 * size, page size, column separator, wrap, heading, number width and format, LONG, NULL) and the
 * top and bottom titles from the ScriptRunnerContext. It then sizes each column from metadata and
 * stored COLUMN commands, builds the heading and dash lines, and walks the rows. Each value is
 * formatted into a per-column buffer, and the buffers are folded into output lines that respect
 * line size, page size, BREAK skips, duplicate suppression and titles. COMPUTE output comes from a
 * GROUPING SETS query that is generated from the query text given to setSQL; its rows are keyed by
 * concatenated break values and spliced in as summary lines when a group's row count has been
 * printed. Instance fields carry header text, column widths and lazily filled break and compute
 * maps between these stages, and the break and compute helpers parse m_sql through SqlRecognizer.
 */
package oracle.dbtools.db;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.BottomTitle;
import oracle.dbtools.raptor.newscriptrunner.commands.TopTitle;
import java.awt.FontMetrics;
import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Struct;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.commands.SetPause;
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
import java.sql.Types;
import javax.swing.SwingUtilities;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.raptor.newscriptrunner.commands.Compute;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.sql.CHAR;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Objects;
import oracle.dbtools.raptor.newscriptrunner.commands.Break;

/**
 * Holds SQL*Plus SET, BREAK, COMPUTE and title state used when formatting result sets.
 */public class SQLPLUSCmdFormatter extends ResultSetFormatter {
  

  /**
   * Cache from JDBC type code to the display width of that type's NLS date or time format, filled
   * by getDateTimeDisplaySize so each type's width is worked out once per formatter instance.
   */
  private HashMap<Integer, Integer> m_nls_formats = new HashMap<Integer, Integer>();
  
  //following variables are used in calculating the display size
  private final static String m_lineSeparator = System.getProperty("line.separator");
  /**
   * Copy of SET LINESIZE taken at the start of rset2sqlplus; -1 until then, and several branches
   * treat a negative value as no line limit and 0 as an error that stops output.
   */
  private int m_linesize = -1;
  /**
   * Copy of SET PAGESIZE; a negative value together with a negative line size means the header is
   * written once and no pagination is done.
   */
  private int m_pagesize  = -1;
  private String m_scan = "";
  /**
   * Text placed between printed columns; it is removed again from the end of header and data lines
   * so that the last column has no trailing separator.
   */
  private String m_colsep = "";

  /**
   * SET HEADSEP state; convertToMultiLineHeader only splits headings when this property reads
   * "on".
   */
  private String m_headsep = "";
  /**
   * Character that marks a line break inside a COLUMN HEADING; hasMultiLineHeaders looks for it
   * and convertToMultiLineHeader splits on it.
   */
  private String m_headsepchar = "";
  
  /**
   * The header block is only printed when this equals "ON", compared without regard to case.
   */
  private String m_heading = "";
  /**
   * SET WRAP value: "ON" makes over-wide values wrap onto further lines, "OFF" truncates them and
   * drops columns that do not fit on the line.
   */
  private String m_wrap = "";
  /**
   * SET NUMWIDTH; used as the column width for numbers without a format and as the limit beyond
   * which numbers turn into scientific notation or hash marks.
   */
  private int m_numwidth =-1;
  /**
   * SET NUMFORMAT mask; when not empty it formats every NUMBER value that has no COLUMN FORMAT of
   * its own and sets the width of numeric columns.
   */
  private String m_numformat = "";
  /**
   * SET LONG; the most characters shown for LOB, LONG and XML columns, and their column width.
   */
  private int m_long =-1;
  /** sqlplus set null option, default ''*/
  private String m_null = "";
  
  //sqlplus top and bottom title settings
  private TopTitle m_TopTitle = null;
  /**
   * Bottom title for the current run, copied from the context together with the top title.
   */
  private BottomTitle m_BottomTitle = null;
  
  //Current resltset table display header
  private StringBuffer m_header = new StringBuffer();
  /**
   * Dash line under the heading, one run of '-' per printed column joined by the column separator.
   */
  private StringBuffer m_headerLine = new StringBuffer(); // used when a BRK happens
  /**
   * Display heading per column, indexed from 1 like JDBC columns; each entry is cut to the column
   * width, and with WRAP OFF the array is rebuilt without the columns that did not fit.
   */
  private String[] m_columns = null;
  /**
   * Justified heading text per column, kept so adjustToLineandPageSize can print one heading per
   * line when even the first two columns are wider than the line.
   */
  private String[] m_formattedcols = null;
  /**
   * Final column widths, indexed like m_columns; read by the paging, compute and break helpers
   * after rset2sqlplus has set it.
   */
  private Integer[] m_colsizes = null;
  /**
   * Line size plus the length of the line separator, used as the budget when multi-line headers
   * are split over several lines; for example line size 80 with "\r\n" gives 82.
   */
  private int m_delim_lnsize = -1;
  private StringBuffer m_empty_page = null;
  
  /**
   * Set once any value has had to move to a following line for lack of width; after that, row
   * endings add a blank line and multi-line values are no longer padded with extra newlines.
   */
  private boolean m_foldedrows = false;
  /**
   * Text of the query being formatted, parsed by SqlRecognizer for select columns, tables,
   * predicates and ORDER BY when BREAK and COMPUTE output is built.
   */
  private String m_sql = "";
  /**
   * Connection kept for the compute query and for DataTypesUtil conversions in the helpers.
   */
  private Connection m_conn = null;
  /**
   * Marker put into a column's pending buffer once all of its text has been printed; isDataCached
   * treats a buffer holding anything else as still pending, and the rendering code also uses the
   * literal text.
   */
  private static final String DONE = "<<DONE>>";

  
  //sqlplus Break specific variables
  private ArrayList<String> m_breakcolumns = new ArrayList<String>();
  /** key is column, value is its break column which may be composite */
  private HashMap<String, String> m_column_to_brkcol = new HashMap<String, String>();
  /**
   * Per BREAK column, whether its options list contains "nodup", which makes repeated values print
   * as blanks.
   */
  private HashMap<String,Boolean> m_brkcol_to_nodup = new HashMap<String,Boolean>();
  /**
   * 1-based position of each BREAK column among the stored BREAK commands; hasDuplicates compares
   * all break values up to this rank.
   */
  private HashMap<String,Integer> m_brkcol_to_rank = new HashMap<String,Integer>();
  /**
   * Set by breakColandSelColOrderMatch; chooses how hasDuplicates indexes the saved break values
   * and which form of compute SQL is generated.
   */
  private boolean m_breakandselorderMatch = true;
  /**
   * Select-column index to the SKIP count of its last break change; the counts are added to the
   * lines written after the last row so pending footers still appear.
   */
  HashMap<Integer,Integer> m_breakcolToSkipLinesForGrp = new HashMap<Integer,Integer>();
  
  //sqlplus compute specific variables
  private ArrayList<String> m_brkcmptcolumns = null;
  /**
   * Columns that COMPUTE functions are applied to, filled by computedData from getComputeColumns.
   */
  private ArrayList<String> m_computecolumns = null;
  /** key is column, value is its compute break column which may be composite */
  private HashMap<String,String> m_column_to_brkcmptcol  = new HashMap<String,String>();
  /** brk column to compute label map */
  private HashMap<String,String> m_brkcol_to_cmplbl  = new HashMap<String,String>();
  /**
   * Break column to the name of a compute function defined on it; generateBrkComputeColKeys sorts
   * its keys to order the compute group keys.
   */
  private HashMap<String, String> m_brkcol_to_cmpfn = new HashMap<String,String>();
  /**
   * Break column to a map of compute function name to label text, with quotes removed;
   * getComputedRowsForReport looks up the report entry.
   */
  private HashMap<String, HashMap> m_brkcol_to_cmpfnlbl = new HashMap<String, HashMap>();
  /** key is column with compute function, value is break column */
  private TreeMap<String,String> m_column_to_cmpcol = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
  /** key is concatenated key of break columns, value is break column */
  private HashMap<String, String> m_brkcmpkey_to_col = new HashMap<String, String>();
  /**
   * Summary line last built by getSummaryLines, reused while rows for the same break column are
   * collected.
   */
  private Object[] m_summaryLines = null;
  /**
   * Cache of summary lines per break column so each column's marker line is built once.
   */
  private HashMap<String,Object[]> m_column_to_summaryLines = new HashMap<String,Object[]>();

  /**
   * Builds a formatter with a ScriptRunnerContext of its own, so all SET values and stored
   * commands come from that new context.
   */
  public SQLPLUSCmdFormatter() {
    super(new ScriptRunnerContext());
  }

  /**
   * Builds a formatter that reads SET values, titles and stored COLUMN, BREAK and COMPUTE commands
   * from the given context.
   */
  public SQLPLUSCmdFormatter(ScriptRunnerContext ctx) {
    super(ctx);
  }









    /**
     * Writes the whole result set to out and returns the number of data rows written, or 0 when a
     * value is wider than the line. The cursor is moved one row ahead before widths are computed,
     * because getColumnSize may read the current row's NUMBER. After that, each loop iteration
     * either reads the next row or, when a compute group is complete, emits one computed summary
     * row instead. Every row is formatted into nestedBuffer and then printed in one or more passes
     * until no column has pending text.
     */
    @Override
	public int rset2sqlplus (ResultSet rset, Connection conn, Object out,StringBuffer sb)
    throws IOException , SQLException
   {
        // Counts data rows taken from the cursor; it bounds the loop with s_maxRows and is
        // returned to the caller.
        int row = 0;
        // Kept in a field so the compute query and the helper conversions can use the same
        // connection.
        this.m_conn = conn;

        ResultSetMetaData resultsetMetaData = rset.getMetaData();
        int columnsNumber = resultsetMetaData.getColumnCount();

        // Arrays are sized one larger than the column count so JDBC's 1-based column index can be
        // used directly; index 0 stays empty.
        Integer[] cols = new Integer[columnsNumber + 1];
        String[] colNames = new String[columnsNumber + 1];
        m_formattedcols = new String[columnsNumber + 1];
        m_columns = new String[columnsNumber + 1];

        // Values of the last row, handed back to the column map
        String[] array_no = null;

        //Check for COLUMN NAME values
        boolean column_map = this.m_scriptRunnerContext != null && this.m_scriptRunnerContext.getColumnMap () != null
            && this.m_scriptRunnerContext.getColumnMap ().size () > 0;

        // Holds the heading line and the dash line, each ending in the line separator, as printed
        // when no resizing is needed.
        StringBuffer fullHeader = new StringBuffer ("");
        // Header text as written at the top of each page; filled by the line-size adjusters or
        // replaced by fullHeader depending on the page and line settings.
        StringBuffer val_system = new StringBuffer ();
        // Makes sure the compute query is run only once, after the first row has been counted.
        boolean computedDone = false;

        ScriptRunnerContext scrc = this.m_scriptRunnerContext;

        // COLUMN settings keyed by lowercase column name; each value is a list of option strings
        // such as "format a10", "heading Pay", "justify right", "noprint", with "off" as first
        // entry switching them off.
        HashMap column_formats = scrc.getStoredFormatCmds();
        // BREAK settings keyed by break column in the order they were entered; the values are
        // option strings such as "skip 2", "page" or "nodup".
        LinkedHashMap column_breaks = scrc.getStoredBreakCmds();

        // These properties are cast and unboxed directly, so the context has to hold a value for
        // each of them before this method runs.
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

        // History of break-value arrays, newest first, that hasDuplicates uses to decide whether a
        // row repeats the previous row's break values.
        ArrayDeque arrd_obj_values = new ArrayDeque<>();
        Map map = new HashMap <>();
        if (this.m_scriptRunnerContext != null)
            map = this.m_scriptRunnerContext.getColumnMap();

    // Column names are collected only when the context has a column map, so updateColumn can be
    // given the names together with the last row's values.
    if (map.size () != 0) {
      for (int k = 1; k < columnsNumber + 1; k++) {
        colNames[k] = resultsetMetaData.getColumnName(k);
      }
    }

    // JDBC's isBeforeFirst returns false for a result with no rows, so this path prints the
    // no-rows message, clears the column map values and returns 0.
    if (!rset.isBeforeFirst ()) {
      String noRows = ScriptRunnerDbArb.getString ("NOROWS_SELECTED");
      this.m_scriptRunnerContext.updateColumn (colNames, null);
      write (out, noRows + m_lineSeparator + m_lineSeparator);
      return row;
    }
    // The first row is read now and its cells are kept in data, because the cursor must sit on a
    // row while column widths are computed; the main loop takes row 1 from this list instead of
    // the cursor.
    ArrayList<Object> data = new ArrayList<Object> ();
    if (rset.next ()) {
    for (int i = 1; i < columnsNumber + 1; i++) {
      // getOracleObject returns the oracle.sql types (NUMBER, INTERVALDS, STRUCT, BINARY_FLOAT and
      // so on) that the formatting branches test for; plain getObject is the fallback when it
      // fails.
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

        // Decides once whether any heading contains the heading separator, which switches the
        // header build to the multi-line path.
        boolean hasmultilineHeaders = hasMultiLineHeaders (column_formats, resultsetMetaData);
        // Width still left on the line while the header is built
        int widestColWidth = this.m_linesize;

        // Calculate the width of each column and finish header...
        for (int i = 1; i < columnsNumber + 1; i++){

            String columnNameLower = resultsetMetaData.getColumnName (i).toLowerCase ();

            int col_type = resultsetMetaData.getColumnType (i);

            // Width comes from metadata, COLUMN FORMAT, NUMWIDTH or NUMFORMAT, LONG and the line
            // size, as worked out in getColumnSize.
            cols[i] = getColumnSize (conn, rset, i, column_formats);
            String heading = getHeading (columnNameLower, column_formats);
            // The column name is cut to the column width, so a 15-character name in a 10-wide
            // column shows only its first 10 characters.
            m_columns[i] = resultsetMetaData.getColumnName (i).length () > cols[i].intValue () ?
            resultsetMetaData.getColumnName (i).substring (0, cols[i].intValue ()) : resultsetMetaData.getColumnName (i);

            // With WRAP OFF the column is narrowed to the remaining line width; the last column
            // does not need room for a separator, other columns do.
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

        // Without a COLUMN HEADING the name is cut again, because the width may just have been
        // narrowed.
        if (heading.equals ("")){

        m_columns[i] = resultsetMetaData.getColumnName (i).length () > cols[i].intValue () ?
        resultsetMetaData.getColumnName (i).substring (0, cols[i].intValue ()) : resultsetMetaData.getColumnName (i);

        cols[i] = (cols[i] );
        }

        // In multi-line mode the heading is split at the separator character and each piece cut to
        // the width; the joined header is built later by multilineHeader.
        if (hasmultilineHeaders) {
              String headingText = heading.equals ("") ? m_columns[i] : heading;
              if (displayColumnAttributes (column_formats, columnNameLower))
                convertToMultiLineHeader (cols[i], i, headingText, m_columns);
            }
        else
          if(!heading.equals (""))
            m_columns[i] = heading.length () > cols[i].intValue () ? heading.substring (0, cols[i].intValue ()) : heading;

            // NOPRINT columns add nothing to the heading or the dash line.
            if (printColumn (column_formats, columnNameLower)) {
              // Numeric headings are right-justified unless the column has an explicit justify
              // option, in which case justifyHeaders applies it.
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
               // A LOB or LONG column as wide as the line gets a heading padded to the line size,
               // with pixel-width padding from the font metrics.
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

        // LOB or LONG columns as wide as the line get a dash run of exactly the line size.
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

          // A separator follows each printed column while line space remains; the trailing one is
          // removed after the loop.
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
        // With WRAP OFF, once the line is used up the remaining columns are skipped, leaving their
        // entries in cols and m_columns null so they can be dropped below.
        if(m_wrap.equalsIgnoreCase ("OFF") && widestColWidth < 0)
          break;
      }

        // The multi-line header is rebuilt as a whole, with headings of fewer lines moved down to
        // end on the last header line.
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
        // With SET PAUSE on, a SetPause object is asked to mark and write output at page breaks.
        Boolean setpause = (Boolean) scrc.getProperty ("script.runner.set_pause");
        if (setpause != null && setpause.equals (Boolean.TRUE))
          pause = new SetPause ();

        // 1-based page counter; the page limit used throughout is cpl * pageNumber - b_len - 1
        // lines.
        int pageNumber = 1;
        // Set once per page so duplicates of break columns are shown again on a new page
        boolean newPage = true;
        // Page number of the last row that reset break history; a row on a higher page sets
        // newPage.
        int lastPage = -1;
        ArrayList arrdatasize = new ArrayList<> ();
        ArrayList arrheading = new ArrayList<> ();

        // With wrap off, drop the columns that did not fit on the line
        if (m_wrap.equalsIgnoreCase ("OFF")) {
          // With WRAP OFF the arrays are compacted, keeping index 0 and dropping the null entries
          // of columns that did not fit; for example five columns with the last two dropped leave
          // a widths array of length 4.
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
          // For each column position past the kept headings, a truncation message naming that
          // column is written before the data.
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
        // From here on m_colsizes holds the widths of the columns actually printed.
        m_colsizes = cols;

        // Lines per page used in every page-break test; adjusted from the page size so that titles
        // and header fit.
        int cpl = 0;

        if (m_heading.equalsIgnoreCase ("ON")) {
          // Both sizes negative means no line or page limits: the header is written once as built.
          if (m_pagesize < 0 && this.m_linesize < 0)
            write (out, fullHeader.toString ());
          else{
            // A line size of 0 writes an error message and stops before any row is printed.
            if (this.m_linesize == 0) {
              String zero_limit = ScriptRunnerDbArb.getString ("ZERO_LNSIZE");
              write (out, zero_limit + m_lineSeparator + m_lineSeparator);
              return row;
            }
                // Lines used by the top and bottom titles on page 1, passed on to
                // getAdjustedPagesize.
                int TotTitleLines = getTotTitleLines ();

                // The header is reflowed to the line size; with multi-line headings, the unchanged
                // full header is used when the reflow produced nothing.
                if (hasmultilineHeaders) {
                  adjustHeaderToLineandPageSize (resultsetMetaData, column_formats, m_colsizes, m_columns, val_system, 0);
                        if(val_system.length () == 0)
                            val_system = fullHeader;
                }
                else {
                  // The single-line header is reflowed only when every column fits within the line
                  // size.
                  if (isAValidLinesize ()) {
                    adjustToLineandPageSize (resultsetMetaData, column_formats, m_colsizes, m_header, m_headerLine, val_system, 0);
                  }
                }

                // Page size is raised if needed so a page can hold the titles and header plus
                // rows.
                cpl = getAdjustedPagesize (val_system, TotTitleLines);

                // When some column is wider than the line, the header is not reflowed; this block
                // chooses the header and cuts it to the line size instead.
                if (m_pagesize >= 0 && !isAValidLinesize ()) {
                  int totalSize = 0;
                  // The plain header is used when the page has more than 2 lines, or more than 4
                  // when a top or bottom title is on.
                  if (m_pagesize > 2) {
                    if(!scrc.getBTitleFlag () && !scrc.getTTitleFlag ()) {
                      if(m_pagesize > 2)
                      val_system = fullHeader;
                    }
                    else if(m_pagesize > 4) {
                      val_system = fullHeader;
                    }
                  }

                  // Total printed width: each column plus a separator, except the last; widths 10
                  // and 30 with a one-character separator give 41.
                  for (int m = 1; m < cols.length; m++) {
                    if (m < m_colsizes.length - 1)
                      totalSize = totalSize + m_colsizes[m].intValue () + m_colsep.length ();
                    else
                      totalSize = totalSize + m_colsizes[m].intValue ();
                  }

                  // When the total is at most ten line widths, over-wide non-LOB columns are
                  // clamped to the line size and each header line is cut to the line size.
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

                  // A total wider than the line widens the reflow budget to the total plus the
                  // separator length.
                  if (totalSize > this.m_linesize)
                    m_delim_lnsize = totalSize + m_lineSeparator.length();
                }
              }
        }
        else {
          // With headings off no header lines are counted, so the page size is used as is.
          cpl = m_pagesize;
        }
        // Top title and header for page 1; empty when the line or page settings do not allow
        // titles.
        StringBuffer topTitle = getTopTitleAndHeader (pageNumber, val_system);
        if (pause != null)
          pause.mark (scrc,out,val_List);
        val_List.append (topTitle);
        // Running count of output lines across all pages, compared against cpl * pageNumber to
        // find page ends.
        int numOfLines = numberofLines (topTitle);

        // Lines taken by the bottom title, kept free at the end of every page.
        int b_len = numberofLines (getBottomTitle (pageNumber));
        // Pending text per column for the current row: the formatted value at first, then what is
        // left after each printed pass, or "<<DONE>>" once it is used up.
        ArrayList nestedBuffer = new ArrayList<> ();

        for (int nb = 0; nb < columnsNumber + 1; nb++) {
          nestedBuffer.add (new StringBuffer ());
        }

        // Text of the last column written, used to replace its column separator
        String lastColText = "";
        // Last value seen per break column index, used to notice value changes that trigger SKIP n
        // or SKIP PAGE.
        HashMap<Integer, String> hm_brkrows = new HashMap<Integer, String>();
        // Column names of the compute query result, including the *_CMPFN label columns and
        // ROW_CNT, filled by executeComputeSQL.
        ArrayList computedColumns = new ArrayList<> ();
        // Compute query rows keyed by the concatenated break values of their group, or by "report"
        // for the grand total.
        HashMap hm_comp_val = new HashMap<>(1000);

        // cmptdRowsSeen counts data rows printed in the current compute group and computedRowTotal
        // is that group's ROW_CNT; when they are equal, the group's summary rows are printed
        // before the next data row is read.
        int cmptdRowsSeen = 0;
        int computedRowTotal = 0;
        String[] breakCompKeys = null;
        Object[][] computedRows = null;
        // Break maps are built only now, because they match against m_columns and m_colsizes as
        // finalized above.
        populateBreakCmdInfo();
        while (row < s_maxRows) {
          // checkCanProceed is called once per row.
          checkCanProceed();
          boolean isNewRow = false;
          // Nothing was prefetched, so there is nothing to print.
          if (row == 0 && data.size () == 0)
            break;
          if (row != 0) {
              // The current group is complete: its computed rows are built once, and this
              // iteration prints the first of them instead of reading the cursor.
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

              // A new group starts with this row, so the group keys and their ROW_CNT are taken
              // again from the current row's break values.
              if (isNewRow && cmptdRowsSeen == 0 && hm_comp_val.size() > 0 && computedColumns.size() > 1) {
                breakCompKeys = generateBrkComputeColKeys(hm_comp_val, computedColumns,rset );
                computedRowTotal = getFirstCmptdRowCount(hm_comp_val, computedColumns, breakCompKeys[0]);
              }
            }

          // The first iteration uses the row read before the widths were computed.
          if (row == 0 && data.size() > 0 ) {
            isNewRow = true;
          }

            if (isNewRow) {
              row = row + 1;
            }
            // The compute query runs once, after the first row is counted, because key generation
            // reads break values from the current cursor row.
            if (row > 0  && computedDone == false){
              computedData(hm_comp_val, computedColumns);
              computedDone = true;
              if (hm_comp_val.size() > 0 && computedColumns.size() > 0 ) {
                breakCompKeys = generateBrkComputeColKeys(hm_comp_val, computedColumns,rset );
                computedRowTotal = getFirstCmptdRowCount(hm_comp_val, computedColumns, breakCompKeys[0]);
              }
            }

            // Only real data rows count toward the group total; computed rows do not.
            if (computedRowTotal > 0 && isNewRow) {
              cmptdRowsSeen = cmptdRowsSeen + 1;
            }

            for (int i = 1; i < columnsNumber + 1; i++){
              Object cell = null;

              String colNameLower = resultsetMetaData.getColumnName (i).toLowerCase ();

              // Row 1 comes from the prefetched list, later data rows from the cursor, and
              // computed rows from computedRows[0], whose slot i matches column i.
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
          if(computedRows.length > 0){
                cell = computedRows[0][i];
              // After the last column, the printed computed row is removed; when none are left,
              // removeRow returns null and the group counter restarts at 0.
              if(i == columnsNumber){
                computedRows = removeRow(computedRows, 0);
                if(computedRows == null)
                        cmptdRowsSeen = 0;
              }
            }
        }

        // For data rows, a SQL NULL is replaced by the SET NULL text when that text is not empty.
        if (isNewRow && this.m_scriptRunnerContext != null) {
          if (cell == null) {
            String nullText  = (String) this.m_scriptRunnerContext . getProperty ("script.runner.setnull");

            if (nullText != null && !nullText.equals ("")) {
              cell = nullText;
            }
          }
        }

        String op_string = "";

        // Becomes true when a COLUMN option has "format" followed by a mask not starting with A or
        // a, which marks a numeric mask; an "off" first option skips the search.
        boolean hasNumFormat = false;

        if (column_formats.containsKey (colNameLower) && hasNumFormat == false && ((cell instanceof NUMBER) || (cell instanceof BINARY_DOUBLE) || (cell instanceof BINARY_FLOAT))) {
          ArrayList <String> val_list = (ArrayList <String>) column_formats.get (colNameLower);
          for (int l = 0; l < val_list.size (); l++) {
            // Formatting switched off for this column
            if (l == 0 && ((val_list.get (l)).equalsIgnoreCase ("off") || (val_list.get (l)).startsWith ("off")))
              break;
            String str_cmds[] = (val_list.get (l)).split (" ");
            for (int ycount = 0; ycount < str_cmds.length; ycount++) {
              if (str_cmds[ycount].equalsIgnoreCase ("format")) {
                if (str_cmds[ycount + 1].charAt (0) != 'a' && str_cmds[ycount + 1].charAt (0) != 'A') {
                  hasNumFormat = true;
                }
              }
            }
          }
        }
        // A numeric COLUMN FORMAT mask is applied with NUMBER.toFormattedText; for data rows the
        // NUMBER is read again from the cursor, for computed rows the cell itself is used.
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
                      NUMBER number = isNewRow ? ((OracleResultSet) rset).getNUMBER (i) :  (NUMBER) cell;
                      try {
                        op_string = number.toFormattedText (format, null);
                      }
                      catch (SQLException se){
                        // Masks that toFormattedText does not implement are handled here: a
                        // two-character RN mask gives a right-justified Roman numeral, lowercase
                        // for "rn", and an X mask gives hexadecimal, for example 255 with "XX"
                        // gives "FF" and with "xx" gives "ff"; negative values with an X mask
                        // become hash marks one longer than the mask.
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

            // When no mask produced text, the default conversion is used.
            if (op_string.equals (""))
              op_string = DataTypesUtil.stringValue (cell, conn);
          }
        else {
          // Without a COLUMN mask, NUMBER values use SET NUMFORMAT when set, otherwise the
          // NUMWIDTH rules below.
          if (cell instanceof NUMBER) {
            try {
            NUMBER number = isNewRow ? ((OracleResultSet) rset).getNUMBER (i) : (NUMBER) cell;
                if (m_numformat.length () > 0) {
                  op_string = formattedNUMBER (conn,number,m_numformat,cols[i]);
                }
            else {
                // num_len is the length of the NUMBER's plain text. If it exceeds NUMWIDTH, widths
                // under 7 give all hash marks, and other widths give scientific notation through
                // the "9.9EEEE" mask, except negative numbers with widths under 8, which give hash
                // marks.
                int num_len = NUMBER.toString (number.toBytes ()).length ();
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
                      // A value that fits is rounded to NUMWIDTH significant digits, one fewer
                      // when the rounded text holds a decimal point, and a leading zero before the
                      // point is dropped, so 0.5 prints as ".5".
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
        catch (SQLException ex) { op_string = DataTypesUtil.stringValue (cell, conn); }
        }
        else
          if (cell instanceof INTERVALDS) {
              // Day-to-second intervals with fractional precision 0 lose a trailing ".0".
              op_string = ((INTERVALDS) cell).stringValue ();
              if (resultsetMetaData.getPrecision (i) == 0 && op_string.endsWith (".0"))
                op_string = op_string.split ("\\.0")[0];
        }
      else
        if (cell instanceof Clob && this.m_scriptRunnerContext != null
        && this.m_scriptRunnerContext . getProperty ("script.runner.setlong") != null)
          op_string = DataTypesUtil.stringValue (cell, conn, ((Integer) this.m_scriptRunnerContext
            .getProperty ("script.runner.setlong")).intValue ());
        else{
          // BINARY_FLOAT and BINARY_DOUBLE values are shown in scientific notation by
          // formattedFLOAT; a double is narrowed to float by parsing its text.
          if (cell instanceof BINARY_FLOAT || cell instanceof BINARY_DOUBLE) {
              if (cell instanceof BINARY_FLOAT) {
              BINARY_FLOAT bf = (BINARY_FLOAT) cell;
              op_string = formattedFLOAT (conn,bf.floatValue (),m_numformat,cols[i]);
                }
                else{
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
          // An object value is printed as its uppercase type name followed by its attributes in
          // parentheses, separated by ", ".
          Struct obj = (Struct) cell;
          StructDescriptor.createDescriptor (obj.getSQLTypeName ().toUpperCase (), conn).getMetaData ();
          String strct_string = obj.getSQLTypeName ().toUpperCase () + "(";
          Object[] fields = obj.getAttributes ();
           for (int u = 0; u < fields.length; u++){
            Object field = fields[u];

            // Null attributes print as the SET NULL text.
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
         // The text is passed through DataTypesUtil once more, with the LONG limit for CLOBs, and
         // CRLF pairs are replaced by the platform line separator so later line splitting finds
         // them.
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

        // The text of every column is kept in array_no; it ends up holding the last row printed
        // and is handed to updateColumn at the end.
        if (this.m_scriptRunnerContext != null && column_map) {
        if (array_no == null)
          array_no = new String[columnsNumber + 1];
         array_no[i] = cl_colv.toString ();
        }


        // The formatted text becomes the column's pending buffer, which the print passes below
        // consume.
        nestedBuffer.set (i, cl_colv);
         }

        // A column value held a line break and goes on in the next line
        boolean string_fold = false;
        // Set false by any column that still has text for another line; the outer while loop
        // repeats the column pass until a pass leaves it true.
        boolean fold_active = false;
        // Columns that did not fit on the line are still to be printed
        boolean foldPending = false;
        // Font metrics used to pad values by pixel width, so columns line up in proportional
        // fonts.
        FontMetrics fontMtrcs = getFontMetrics ();
        // Columns already cut at a line break; on later passes their remaining buffer is printed
        // as it is, without reformatting.
        ArrayList dataClipped = new ArrayList<> ();
        // True when the row's NODUP break values equal those of the previous row, so repeated
        // break values print as blanks.
        boolean breakFold = false;
        // SKIP lines that did not fit on the current page; they are written once there is room.
        int pendingSkipLines = 0;
        // Snapshot of the formatted values before the passes consume nestedBuffer, used for
        // break-value comparison.
        ArrayList tmp_nl_data_buffer = new ArrayList<> ();
        for (int h = 0; h < nestedBuffer.size ();h++){
           tmp_nl_data_buffer.add (new StringBuffer((CharSequence) nestedBuffer.get (h)));
        }
        // The first row of a page sets newPage, which clears the break history so break values
        // print again at the top of each page.
        if(isNewRow) {
          if (lastPage < pageNumber) {
            lastPage = pageNumber;
            newPage = true;
          }
          else
            newPage = false;
          breakFold = hasDuplicates (column_breaks, resultsetMetaData, tmp_nl_data_buffer, arrd_obj_values, newPage);
        }

        // Each pass writes one output line: every column prints the next piece of its pending
        // text, or blanks once it is done.
        while (fold_active == false) {
           // Line width still free in this pass, reduced by each printed column and its separator.
           int avlsize = this.m_linesize;
           fold_active = true;

          for (int col_len = 1; col_len < columnsNumber + 1 && col_len < cols.length; col_len++) {
            StringBuffer tempBuf = new StringBuffer ();

        boolean display_flag = printColumn (column_formats, resultsetMetaData.getColumnName (col_len).toLowerCase ());

          // NOPRINT columns that are not break columns are marked done at once and print nothing.
          if(!display_flag && getBreakColumn(column_breaks, resultsetMetaData.getColumnName (col_len)) == null ){
            nestedBuffer.set (col_len, new StringBuffer("<<DONE>>"));
          }
          else{
            int type = resultsetMetaData.getColumnType (col_len);

            if (display_flag) {
                  Datum cell;
                  // Get the value and make a string out of the data
                  try {
                    // The cell is read again from the cursor for its type checks; any failure
                    // gives null.
                    cell = ((OracleResultSet) rset).getOracleObject (col_len);
                  }
                  catch (Exception e) {
                    cell = null;
                  }

          // A column already finished prints blanks of its width, or nothing while columns are
          // being moved to the next line.
          if(((StringBuffer) nestedBuffer.get (col_len)).toString ().equals ("<<DONE>>")){
            if(foldPending)
              continue;
            tempBuf.append (justify_left(" ", cols[col_len].intValue ()));
          }
          else {
            // Otherwise the value goes through its COLUMN options; an unformatted number falls
            // back to its pending buffer text.
            if (dataClipped.contains (col_len))
              tempBuf = (StringBuffer) nestedBuffer.get (col_len);
            else {
              tempBuf = checkFormatOptions (resultsetMetaData, col_len, column_formats, cols, nestedBuffer);
              if (tempBuf.length() == 0 && cell != null
                  && (cell instanceof NUMBER || cell instanceof BINARY_DOUBLE || cell instanceof BINARY_FLOAT)) {
               tempBuf = (StringBuffer) nestedBuffer.get (col_len);
              }
            }
            // With no COLUMN options, LOB and LONG values are cut to SET LONG and wrapped when
            // WRAP is ON, and other values are wrapped or truncated to the width according to SET
            // WRAP.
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

                // On Windows, bare "\n" characters are rewritten to "\r\n" so the separator search
                // below finds every break.
                if(citbrk != citbrk1 && System.getProperty ("os.name").startsWith ("Windows")){

                  if((citbrk >= 0 && citbrk1 == -1) || (citbrk != citbrk1+1))
                    tempBuf = new StringBuffer(tempBuf.toString ().replaceAll ("\\n",m_lineSeparator));
                }

                // A value containing a line break prints only its first line now and keeps the
                // rest for the next pass. In column 1, a value with exactly one break is not split
                // here.
                int indx_for_tmpbuf = tempBuf.indexOf (m_lineSeparator);
                // Check for line break character (newline) in column values
                if (indx_for_tmpbuf != -1  && (tempBuf.lastIndexOf (m_lineSeparator) != indx_for_tmpbuf || col_len > 1)) {
                  string_fold  = true;
                  dataClipped.add(Integer.valueOf (col_len));
                  StringBuffer rmn_str = tempBuf;
                  tempBuf = new StringBuffer (tempBuf.substring (0, indx_for_tmpbuf));
                  StringBuffer rest;
                  // For "ab" + separator + "cd", "ab" prints now and "cd" is kept as the column's
                  // pending text; a value ending with the separator keeps an empty remainder.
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

            // Non-LOB values are padded to the column width; on computed rows, plain decimal text
            // is right-justified instead.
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

            // Numbers are right-justified; a number whose text is longer than the line writes a
            // line-size error for that column and makes the method return 0.
            if((cell != null && cell instanceof NUMBER) || isNumericColumn (type)){
              String cls_colv = tempBuf.toString ();
              if(!isNewRow && !(cls_colv.trim ().matches ("\\d+(\\.\\d+)?"))) {
                font_width_adjustment (tempBuf, fontMtrcs, cols[col_len]);
              }
              else {
                    if(cls_colv.length () > this.m_linesize ){
                        write (out, MessageFormat.format (ScriptRunnerDbArb.getString ("LINESIZELIMIT"), String.valueOf (col_len),
                        m_columns[col_len]) + m_lineSeparator);
                        return 0;
                    }
                tempBuf = new StringBuffer(justify_right(cls_colv.trim (), cols[col_len].intValue ()));
              }
            }
          }

        // The page-aware path runs when both sizes are set, or for NOPRINT columns so their break
        // bookkeeping still happens; otherwise the simple path at the end of the loop appends
        // columns directly.
        if ((m_pagesize >= 0 && this.m_linesize >= 0) || !display_flag) {

          // Special case of a two-line header with a column wider than the line: values are
          // appended with separators, and a new page with the header starts at column 1 once the
          // page line limit is reached.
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

          // Width accounting per column. For line size 20, separator length 1 and width 8: 20
          // leaves 11 and the separator is kept, 11 leaves 2, and 2 is not more than 8, so it goes
          // to -6 and the column overflows. When the free width covers the column but not its
          // separator, the separator is left out and the next column starts a new line.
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

              // On overflow, the separator after the previous column is blanked, trailing spaces
              // are trimmed, and this column's text is pushed back into its pending buffer so it
              // prints at the start of the next line.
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

                // Text to print for the column: the value plus a separator unless it is the last
                // column, the line is exactly used up, or no separator fits.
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

                    // With page sizes below 3, each new row counts as a new page.
                    if (m_pagesize < 3 && m_pagesize <= cpl && col_len == 1 && row > 1)
                        pageNumber = pageNumber + 1;
                }
                    // On the first column of each new row, every break column is checked for a
                    // changed value; a change emits that break's SKIP n lines or moves to the page
                    // end for SKIP PAGE.
                    if (m_breakcolumns.size () > 0) {
                      if(isNewRow && col_len == 1){
                      pendingSkipLines = 0;
                        for (int p = 1; p < columnsNumber + 1; p++) {
                          String h_string = m_column_to_brkcol.get (m_columns[p]);

                         if(h_string != null) {
                            if (skippedLines (column_breaks,h_string) > 0) {
                              String prevValue = hm_brkrows.get (p);
                              // The first row never counts as a change: a change needs a previous
                              // value, or a row number other than 1.
                              if ((prevValue != null && prevValue.length () != 0) || row != 1) {
                                // Column 1 is compared by its printed text, other columns by their
                                // pending text; an empty pending value is compared as the previous
                                // value, so it is never a change.
                                if (prevValue != null
                                    && !prevValue.equals (p == 1 && f_dt.trim ().length () > 0 ? f_dt.trim () :
                                    ((StringBuffer) nestedBuffer.get (p)).toString ().length () > 0 ? ((StringBuffer) nestedBuffer.get (p)).toString () : prevValue)) {
                                  hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());
                                  // The skip count of this change is remembered so that it can be
                                  // written after the last row.
                                  m_breakcolToSkipLinesForGrp.put(p, skippedLines (column_breaks,h_string));
                                  // Skip what fits on the page, the rest is written later
                                  int in_skiplin = skippedLines (column_breaks,h_string);
                                  // Last line usable for data on this page, leaving room for the
                                  // bottom title.
                                  int in_cpl = ((cpl * pageNumber) - b_len - 1);

                                  while (in_skiplin > 0 && numOfLines < in_cpl) {
                                       --in_skiplin;
                                       ++numOfLines;
                                       val_List.append (m_lineSeparator);
                                    }

                                  // Skip lines beyond the page limit are carried over to the next
                                  // page.
                                  if(in_skiplin > 0)
                                    pendingSkipLines += in_skiplin;
                                }
                              }
                              else
                                hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());
                            }
                            if (skippedPage (column_breaks,h_string) == 1 ) {
                              String prevValue = hm_brkrows.get (p);
                              if ((prevValue != null && prevValue.length () != 0) || row != 1) {
                                if (prevValue != null && !prevValue.equals (p == 1 ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ())) {
                                  hm_brkrows.put (Integer.valueOf (p), p == 1 && display_flag ? f_dt.trim () : ((StringBuffer) nestedBuffer.get (p)).toString ());

                                  // SKIP PAGE moves the line count to the page limit, so the
                                  // page-full block below starts a new page.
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
                        // BREAK ON ROW SKIP n adds n blank lines before each row after the first,
                        // as far as the page allows.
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
                        // BREAK ON ROW SKIP PAGE starts a new page before each row after the
                        // first.
                        if (skippedPage (column_breaks) == 1 && row > 1 && numOfLines < (cpl * pageNumber) - b_len - 1)
                          numOfLines = (cpl * pageNumber) - b_len - 1;
                      }
                      else if (!isNewRow && !display_flag)
                        nestedBuffer.set (col_len, new StringBuffer("<<DONE>>"));
                    }

                    // When the separator did not fit, a line break is written before the next
                    // column; the first column of the first row is exempt.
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

                    // Carried-over skip lines are written as soon as they fit on the current page.
                    if (pendingSkipLines > 0 && numOfLines + pendingSkipLines < (cpl * pageNumber) - b_len - 1) {
                      for (int v = 0; v < pendingSkipLines; v++)
                        val_List.append (m_lineSeparator);
                      numOfLines = numOfLines + pendingSkipLines;
                      pendingSkipLines = 0;
                    }

                    // Break column values may be blanked: on NODUP breaks, a row whose break
                    // values repeat the previous row prints spaces of the same length.
                    if (isNewRow && tempBuf.length () > 0 && m_column_to_brkcol.get (m_columns[col_len]) != null) {
                      if (lastPage < pageNumber) {
                        newPage = true;
                        lastPage = pageNumber;
                        // Reaching a new page mid-row clears the break history, so break values
                        // are shown again.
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
                          // Without a full-row repeat, the column is blanked when the break values
                          // up to this column's rank match the previous row.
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
                        // newPage stays set until the last column of the first row on the page has
                        // been printed.
                        if (newPage && col_len == cols.length - 1)
                          newPage = false;
                      }
                    }
                    else if (display_flag) {
                      val_List.append (f_dt);
                      lastColText = f_dt;
                      // A single folded column ends the pass at once, so its next line starts a
                      // new pass.
                      if (col_len == cols.length - 1 && columnsNumber == 1 && string_fold) {
                        string_fold = false;
                        break;
                      }
                    }
              }

                // At the end of a line the newline is added and lines are counted: a moved-over
                // row counts the lines held by the last column text, at least one.
                if (col_len == cols.length - 1) {
                   if(foldPending) {
                  if (val_List.toString ().endsWith (m_lineSeparator) == false)
                    val_List.append (m_lineSeparator);

                    if (m_pagesize > 0) {
                      int t_cnt1 = lastColText.split (m_lineSeparator).length;
                      if (t_cnt1 > 1)
                        numOfLines = numOfLines + t_cnt1;
                       else
                        numOfLines = numOfLines + 1;
                      }
                    }
                 else{
                   // Without folding, a last value spanning several lines adds one counted line
                   // break per extra line, within the page limit.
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
                 // Any column with pending text forces another pass for the same row.
                 if(isDataCached (nestedBuffer)){
                     fold_active = false;
                }
                else{
                    // Once folding has happened, each finished row is followed by a blank line,
                    // and the fold flags are cleared.
                    if(m_foldedrows){
                     if(numOfLines < (cpl * pageNumber) - b_len - 1) {
                       val_List.append (m_lineSeparator);
                      numOfLines ++;
                      }
                      foldPending = false;
                      string_fold = false;
                    }
                  // With page sizes of 2 or less that were not adjusted, an extra line break ends
                  // the row.
                  if((cpl == m_pagesize) && (m_pagesize <= 2)) {
                      val_List.append (m_lineSeparator);
                      numOfLines ++;
                  }
                }
              }
          }
      } //m_pagesize check
      else {
          // Simple path without pagination: a space separator is added after every column, other
          // separators only between columns.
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
        // After each pass, the separator trailing the last printed column is overwritten with
        // spaces.
        if(m_colsep.length () > 0 && !m_colsep.equals (" ")){

        int lastfindindex = val_List.lastIndexOf (lastColText);

        if (lastfindindex > -1) {
        String colNameWithSeparator = replaceColSep (lastColText);
        val_List.replace (lastfindindex,lastfindindex + colNameWithSeparator.length (),
          colNameWithSeparator);
        }
      }

        // The line break for this pass, unless folding is active or the page limit has been
        // passed.
        if (!(m_foldedrows)) {
      if(numOfLines <= (cpl * pageNumber) - b_len - 1){
        val_List.append (m_lineSeparator);
          numOfLines ++;
      }
}
} // fold_active while loop

        // A value that was split at a line break ends with a blank line, unless one is already
        // there.
        if (string_fold && !foldPending && val_List.toString ().endsWith (m_lineSeparator + m_lineSeparator) == false) {
          val_List.append (m_lineSeparator);
          numOfLines ++;
        }

         // With SET PAUSE, SetPause may take over writing the buffered text; otherwise it is
         // written directly.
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
        // After the last row, with a bottom title on, empty lines fill the page before the bottom
        // title is written.
        if(b_len > 0 && scrc.getBTitleFlag ()){
          for(; numOfLines <= m_pagesize * pageNumber - b_len; numOfLines++)
          {
            write (out,m_lineSeparator.toString ());
          }
          write (out,getBottomTitle (pageNumber).toString ());
      }

        // Final line and page numbers are stored in the context.
        scrc . putProperty ("script.runner.lno", new Integer (numOfLines));
        scrc . putProperty ("script.runner.pno", new Integer (pageNumber));

        // When the row limit is reached, one more row is read to decide whether the limit message
        // is needed.
        if ((row == s_maxRows) && (rset.next () == true)) {
          if (sb == null)
            logMaxReached (out);
          else
            logMaxReached (sb);
        }

        // The column map gets the names and the last row's values, or no values when no rows were
        // printed.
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




  

  
  



  
  /**
   * Works out a column's printed width. It starts from the metadata display size, and a COLUMN
   * FORMAT An sets n. A numeric mask sets the mask's width, raised to the heading or name length.
   * Numeric columns otherwise use NUMFORMAT, NUMWIDTH or precision, ROWID uses 18, date and time
   * types their NLS format width, RAW twice the size, and LOB or LONG types SET LONG. The result
   * is kept between 1 and max(4000, LONG) and, except for LOB and LONG types, within the line
   * size.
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
          // Only options whose first word is "format" count; the mask is the last word of the
          // option.
          if (option[0].equalsIgnoreCase("format") && option[option.length - 1] != null) {

            if ((option[option.length - 1].charAt(0) == 'A') || (option[option.length - 1].charAt(0) == 'a')) {
              // An A mask gives its number as the width, so "a20" gives 20.
              formatCount = Integer.parseInt(option[option.length - 1].substring(1, option[option.length - 1].length()));
            } else {
              if (isNumericColumn(columnType)) {
                // A numeric mask's width comes from formattedNUMBERLength, raised to the heading
                // length when there is a longer heading, or to the name length when there is no
                // heading.
                formatCount = formattedNUMBERLength(option[option.length - 1]);
                String heading = getHeading(lowerCaseColumnName, formatColumns);

                if ((heading.length() > 0) && (heading.length() >= formatCount)) {
                  formatCount = heading.length();
                } else if ((heading.length() == 0) && (lowerCaseColumnName.length() > formatCount)) {
                  formatCount = lowerCaseColumnName.length();
                }

              } else {
                // A non-A mask on a non-numeric column sets no width.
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

      // NUMFORMAT masks of up to 3 characters give width 4, longer masks their length plus 1; so
      // "999" gives 4 and "99999" gives 6.
      if (m_numformat.length() > 0) {
        if (m_numformat.length() <=3) {
          width = 4;
        } else {
          width = m_numformat.length()+1;
        }
      } else if (m_numwidth > 1) {
        if (m_numwidth <= 3) {
          width = 4;
        } else {
          width =m_numwidth;
        }
      } else if (precision == 126) {
        width = columnSize;
      } else {
        // Precision 0 takes the length of the current row's value, which needs the cursor on a
        // row; otherwise the precision is raised to the name length.
        if (precision == 0) {
          precision = NUMBER.toString(((OracleResultSet)rset).getNUMBER(col).toBytes()).length();
        }
        width = precision>metaData.getColumnName(col).length()?precision:metaData.getColumnName(col).length();
      }
    } else if (columnType == Types.ROWID) {
      width = 18;
    }
    // Date and time types use their NLS format width when getDateTimeDisplaySize returns a
    // non-zero value.
    int max_width = getDateTimeDisplaySize(db, columnType)==0?width:getDateTimeDisplaySize(db, columnType);
    if (metaData.getColumnType(col) == Types.VARBINARY) { // raw of 2000 will give column
      // size of 4000
      max_width = max_width * 2;
    }
    if (isLongColumn(columnType)) {
      max_width = m_long;
    }
    // The upper limit is 4000, or SET LONG when that is larger.
    int LONG_COLUMN_SIZE = 4000; 
    // make sure we can handle maximal column size here
    // 4000 is the default maximum unless SET LONG asks for more
    if ( m_scriptRunnerContext != null && m_scriptRunnerContext.getProperty("script.runner.setlong") != null &&
        (Integer)m_scriptRunnerContext.getProperty("script.runner.setlong") > LONG_COLUMN_SIZE ){  
      LONG_COLUMN_SIZE = (Integer)m_scriptRunnerContext.getProperty("script.runner.setlong");
    }
    
    // A zero width is raised to 1 so that every column takes at least one character.
    if (max_width == 0) {
      max_width = 1;
    }
    
    if (max_width > LONG_COLUMN_SIZE || max_width <= 0) { // long
                                                          // columns
                                                          // this is set
      max_width = LONG_COLUMN_SIZE;
    }
    
    // LOB and LONG columns take the smaller of the line size and their width.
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
    // A width from COLUMN FORMAT overrides what was computed above.
    if (formatCount != -1) {
      columnSize = formatCount;
    }
    // Non-LOB columns are cut to the line size when it is positive.
    if ((m_linesize>0) && (columnSize > m_linesize ) && (!isLongColumn(columnType))) {
      columnSize = m_linesize;
    }

    // Numeric columns without a format whose name fits return the computed width directly,
    // skipping the name and line-size adjustments.
    if (isNumericColumn(columnType) && (metaData.getColumnName(col).length() <= max_width) && (formatCount < 0)) {
      return max_width;
    }
    
    return columnSize;
  }

  /*
   * Parse out the heading for just the column.
   */
  private String getHeading(String column, HashMap<String, ArrayList<String>> formatColumns) {
    // Joins the words after "heading" with single spaces, so the option "heading Total Pay" gives
    // "Total Pay". Several heading options are concatenated, and an "off" first option gives an
    // empty string.
    String heading = "";
    if ((displayColumnAttributes(formatColumns, column)) && formatColumns.containsKey(column)) {
      ArrayList formatOptions = formatColumns.get(column);

      for (int cnt = 0; cnt < formatOptions.size(); cnt++) {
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
      // Returns true when some column's heading option has the heading separator character in its
      // second word; an "off" first option skips that column.
      ArrayList optionsList = formatColumns.get(md.getColumnName(i).toLowerCase());
      if (optionsList != null) {
        for (int k = 0; k < optionsList.size(); k++) {              
          if ((k == 0) && ((String)optionsList.get(k)).matches("(?i:off)")) {
            break;
          }
          if (((String)optionsList.get(k)).matches("(?i:heading\\s+.+)")) {
            String[] headingValue = ((String)optionsList.get(k)).split(" ");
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

    // With HEADSEP on, the heading is split at the separator character and each piece cut to the
    // column width before the pieces are joined with line separators; otherwise it is only cut to
    // the width. For width 4, "Dept|Name" becomes "Dept" and "Name" on two lines.
    if (!thisColumn.equals("")
        && ((String)m_scriptRunnerContext.getProperty("script.runner.setheadsep")).equalsIgnoreCase("on")) {
      lines[headerSizeAdjust] = "";
      String[] lineBreaks = thisColumn.split("[\\" + m_headsepchar + "]");
      if (lineBreaks.length > 0) {
        for (int k = 0; k < lineBreaks.length; k++) {
          String line = lineBreaks[k];
          if (line.length() > pack_len_for_margin) {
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
    // Builds a multi-line header. Each pass of the while loop takes, from every column, the text
    // up to its next line separator, pads it to the column width, justifies it and appends one
    // header line; the loop stops after a pass in which no column had a separator left.
    // Afterwards, headings with fewer lines than the header are moved down so they end on the last
    // line; for example headings "A|B|C" and "X" give the lines "A X", "B", "C" and then "A", "B",
    // "C X".
    boolean wasLineResetQuery = false;
    ArrayList<StringBuffer> sbArray  = new ArrayList<StringBuffer>();
    for (int indx = 0; indx < displayColumnNames.length; indx++) {
      sbArray.add(indx, null);
    }
    // each pass appends one row of header text to sb.
    while (!wasLineResetQuery) {
      wasLineResetQuery = true;
      boolean linefeedEncountered = false;
      for (int columnIndex = 1; columnIndex < displayColumnNames.length; columnIndex++) {
        // Null entries belong to columns that did not fit on the line and are skipped.
        if (displayColumnNames[columnIndex]==null){
          continue;
        }
        int datatype = -99;
        String lcColname = metaData.getColumnName(columnIndex).toLowerCase();
        // NOPRINT columns are skipped when building the full header; calls from the line-size
        // adjuster pass false and include every given column.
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
          // Text up to the separator is printed on this header line; the rest is kept for the next
          // pass, which wasLineResetQuery forces.
          linefeedEncountered = true;
          int index = current_sb.indexOf(m_lineSeparator);
          StringBuffer full_sb = current_sb;
          current_sb = new StringBuffer(current_sb.substring(0, index));
          // keep the rest of the heading for the next row.
          StringBuffer sb_next = null;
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
        // Each header piece is padded to the column width by pixel width.
        font_width_adjustment(current_sb, fontMetrics, columnWidth[columnIndex]);

        // When only a subset of headings is passed, the column type is found by matching the
        // heading text against the full list.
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
        // Numeric headings are right-aligned within their padded width, other headings follow the
        // column's justify option.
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
      // The separator after the last column of each header line is removed.
      String lastCharString = sb.substring(sb.length() - 1);     
      if (m_colsep.equals(lastCharString)) {
        sb.deleteCharAt(sb.length() - 1);      
      }
      if (linefeedEncountered) {
        sb.append(m_lineSeparator);        
      }

    }
    // The realignment relies on every header line being as long as the first, so a position on the
    // last line is the first-line position plus one line length for each line below.
    int linecounter = sb.toString().split(m_lineSeparator).length; 
    if (linecounter > 1) {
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
    // Word-wraps text to the column width, editing the passed buffer in place: a line that runs
    // past the width breaks at the last space that precedes a non-space, or exactly at the width
    // when there is none. With a one-character separator, "aa bb cc" at width 5 becomes "aa bb"
    // and "cc". BLOB and BFILE values go to wrap and XML values to xmlWordWrap instead.
    StringBuffer sb = str_sb;
    int index = 0;
    int next_index = -1; // first actual is 0
    int placeToStart = 0;
    if ((sqlType == Types.BLOB || sqlType == oracle.jdbc.OracleTypes.BFILE) && columnWidth < str_sb.length()) { // LOB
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
              next_index = (index);
            }            
          }
        }
        // An existing line break starts a new line and forgets the last break point.
        if (m_lineSeparator.length() > 0) {
          if (sb.charAt(index) == m_lineSeparator.toCharArray()[0]) {
            next_index = -1; // a new line starts here
            placeToStart = index + 1;
          }
        }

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
    // Returns the value cut to the column width. A value whose text without line separators fits
    // is kept whole, and a value no longer than the width is returned as the same buffer; so
    // "abcdef" at width 3 gives "abc".
    StringBuffer ret_sb = new StringBuffer("");
    if (columnWidth < str_sb.length()) {
      String tempstring = str_sb.toString();
      if (str_sb.toString().replaceAll(m_lineSeparator, "").length() <= columnWidth) {
        ret_sb.append(tempstring);
      } else {
        ret_sb.append(tempstring.substring(0, columnWidth));
      }
    } else {
      ret_sb = str_sb;
    }
    return ret_sb;
  }

  /*
   * This will handle wrapping a character stream.
   */
  private StringBuffer wrap(int columnType, int columnWidth, StringBuffer str_sb) {
    // Hard-wraps text to the column width while keeping existing line breaks; with "\n" as
    // separator, "abcdefghij" at width 4 gives "abcd", "efgh" and "ij". Bare "\n" breaks are first
    // converted to the platform separator when the text contains no platform separator. CURSOR
    // values get no added separators, and empty input returns the original buffer.
    StringBuffer ret_sb = new StringBuffer("");
    int index = 0;
    int placeToStart = 0;
    String approxString = "";
    StringBuffer wrapableStr_sb = new StringBuffer("");
    if (str_sb.indexOf(m_lineSeparator) == -1) {
      wrapableStr_sb.append(str_sb.toString().replaceAll("\\n", m_lineSeparator));
    } else {
      wrapableStr_sb.append(str_sb.toString());
    }
    int linecounter = wrapableStr_sb.toString().split(m_lineSeparator).length;      
    for (; index < wrapableStr_sb.length(); index++) {
      if (index > placeToStart + columnWidth - 1) {
        ret_sb.append(wrapableStr_sb.substring(placeToStart, placeToStart + columnWidth));
        if (linecounter >= 1 && columnType != oracle.jdbc.OracleTypes.CURSOR) {
          ret_sb.append(m_lineSeparator);
        }
        placeToStart = index;
        approxString = "" + wrapableStr_sb.charAt(index);
      } else {

        // A CRLF pair or a bare "\n" copies the text up to and including the break and starts
        // counting the width again after it.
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
    // Characters after the last full line are appended at the end.
    if (approxString.length() > 0) {
      ret_sb.append(approxString); // non-placed string
    }
    if (ret_sb.length() == 0) {
      ret_sb = str_sb;
    }
    return ret_sb;
  }

  /*
   * This will handle wrapping a xml stream. It drops blank lines and leading whitespace and cuts the result to the LONG setting.
   */
  private StringBuffer xmlWordWrap(int columnWidth, StringBuffer str_sb) {
    // Word-wraps XML text to the column width, then drops empty lines and leading whitespace, and
    // cuts the result to SET LONG characters; blank input is returned unchanged.
    String result = null;
    StringBuffer bufStr_buf = null;
    String line;
    StringBuilder trimedstr_sb = new StringBuilder();
    String[] lines;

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
      throw new RuntimeException(e);
    }

  }


  /*
   * Adjusts string buffer for columns with diff fonts in header.
   */
  private void font_width_adjustment(StringBuffer str_sb, FontMetrics fontMetrics, int colSize) {
    // Pads the buffer with spaces until its pixel width reaches colSize space widths. For example,
    // with spaces 5 pixels wide, text 30 pixels wide and a width of 10, it adds (50 - 30) / 5 = 4
    // spaces; text already as wide gets nothing.
    int spaceStringLength = SwingUtilities.computeStringWidth(fontMetrics, " ");
    int formatStringLength = SwingUtilities.computeStringWidth(fontMetrics, str_sb.toString());

    if (formatStringLength < colSize * spaceStringLength) {
      str_sb.append(justify_left(" ", (colSize * spaceStringLength - formatStringLength) / spaceStringLength));
    }
  }

  /**
   * Pads on the right to colSize characters; a width of zero or less gives an empty string, and
   * longer text is not cut.
   */
  private String justify_left(String str, int colSize) {
    if (colSize <= 0) {
      return "";
    }
    return String.format("%1$-" + colSize + "s", str);
  }

  /**
   * Pads on the left to colSize characters; a width of zero or less gives an empty string.
   */
  private String justify_right(String str, int colSize) {
    if (colSize <= 0) {
      return "";
    }
    return String.format("%1$" + colSize + "s", str);
  }

  /**
   * Centers the trimmed text: "ab" in width 6 is right-padded to 4 as "  ab" and then
   * left-justified to "  ab  "; text longer than the width is returned unchanged, untrimmed.
   */
  private String justify_center(String str, int colSize) {
    String str2 = str.trim();
    int centeringSize = 0;

    if (colSize < str2.length()) {
      return str;
    } else {
      centeringSize = (colSize - str2.length()) / 2 + str2.length();
      str2 = String.format("%1$" + centeringSize + "s", str2);
      return String.format("%1$-" + colSize + "s", str2);
    }
  }

  /*
   * Justifies a column heading by the column's justify [left|right|center] option; left is the default.
   */

  private String justifyHeaders(HashMap<String, ArrayList<String>> formatColumns, String col, String value, int columnWidth) {
    
    // The first option starting with "justify" decides; "justify right" and "justify center" are
    // matched whole without regard to case, and any other justify option left-justifies.
    ArrayList arr = formatColumns.get(col);
    if ((arr!=null) && displayColumnAttributes(formatColumns, col)){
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
    // Only the first option is checked: an entry starting with "off" (case-sensitive for the
    // prefix form) gives false, and any other first entry, an empty list or no entry gives true.
    ArrayList arr = formatColumns.get(col);
    int k = 0;
    if (arr != null) {
      for (; k < arr.size(); k++) {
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
    // Options are applied in list order, so a later behaviour option replaces the result of an
    // earlier one; "word_wrapped" is tested before "wrapped" because it also contains "wrapped".
    // LOB and LONG values are cut to SET LONG first. A "null text" option replaces an empty or
    // single-space value with its second word, and any other option falls back to SET WRAP while
    // no behaviour option has been seen.
    boolean behaviourFormatSet = false;
    StringBuffer strBuf = new StringBuffer("");
    String colName = metaData.getColumnName(columnNumber).toLowerCase();
    int columnType = metaData.getColumnType(columnNumber);

    boolean isLongColumn= isLongColumn(columnType);

    if (formatColumns.containsKey(colName)) {
      ArrayList arr = formatColumns.get(colName);      
      StringBuffer tempStrBuf= new StringBuffer("");


      if (isLongColumn){
        tempStrBuf = truncate(columnType,m_long,colArrayList.get(columnNumber));
      } else {
        tempStrBuf = colArrayList.get(columnNumber);
      }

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






    /**
     * Options are compared whole and without regard to case; an entry of only "off" before any
     * "noprint" leaves the column printed.
     */
    private boolean printColumn(HashMap<String, ArrayList<String>> _COLUMNSPRM, String colname) {
        // 1. by default, print
        // 2. if NOTHING IN _COLUMNSPRM, print
        // 3. if so, then go thru the hashmap
        boolean bret = true;
        ArrayList<String> strarry = _COLUMNSPRM.get(colname);
        if (strarry != null) {
            // the first "off" or "noprint" found decides
            for (int i = 0; i < strarry.size(); i++) {
                if (strarry.get(i).equalsIgnoreCase("off")) {
                    return true;
                }
                if (strarry.get(i).equalsIgnoreCase("noprint")) {
                    return false;
                }
            }
        }
        return bret;
    }
    /*
     * Display size of the NLS format for date, time and timestamp columns, cached per column type
     */
    private int getDateTimeDisplaySize(Connection connection, int ctype) {
        // Zero results are cached too, so types without an NLS format are only checked once.
        if (m_nls_formats.containsKey(ctype)) {
            return m_nls_formats.get(ctype).intValue();
        }

        String DateTimeDisplay = "";
        if (ctype == Types.DATE) {
            // DATE, TIMESTAMP and TIMESTAMP WITH TIME ZONE use the session's NLS masks; TIME uses
            // a fixed mask and TIMESTAMP WITH LOCAL TIME ZONE a fixed width of 35.
            DateTimeDisplay = NLSProvider.getProvider(connection).getDateFormat(FormatType.DEFAULT);
        } else if (ctype == Types.TIME) {
            DateTimeDisplay = "HH.MI.SSXFF am";
        } else if (ctype == Types.TIMESTAMP) {
            DateTimeDisplay = NLSProvider.getProvider(connection).getTimeStampFormat(FormatType.DEFAULT);
        } else if (ctype == oracle.jdbc.OracleTypes.TIMESTAMPTZ) {
            DateTimeDisplay = NLSProvider.getProvider(connection).getTimeStampWithTimeZoneFormat(FormatType.DEFAULT);
        } else if (ctype == oracle.jdbc.OracleTypes.TIMESTAMPLTZ) {
            m_nls_formats.put(ctype, 35);
            return 35;
        }

        // Any other type leaves the mask empty, which gives width 0, and the caller then keeps its
        // own width.
        int DEFAULTFORMATSIZE = queryFormatLength(connection, DateTimeDisplay);
        m_nls_formats.put(ctype, DEFAULTFORMATSIZE);
        return DEFAULTFORMATSIZE;
    }


    /**
     * Estimates the printed width of a date mask as its length with adjustments: +7 when it holds
     * XFF, -2 for HH24 and +3 for TZR. For example "DD-MON-RR HH24.MI.SSXFF" is 23 characters,
     * giving 23 + 7 - 2 = 28. A null connection or an empty mask gives 0.
     */
    private int queryFormatLength(final Connection connection, String format) {
        String fmt = "";
        if (connection != null) {
            if (!format.equals("")) {
                fmt = format.toLowerCase();
            }
        }
        // check XFF, HH24 and TZR
        int addlen = 0;
        if (fmt.contains("xff")) { addlen += 7; }
        if (fmt.contains("hh24")) { addlen += -2;}

        if (fmt.contains("tzr")) { addlen += 2+1; }
        return fmt.length() + addlen;
    }

    // Formats the number with TO_CHAR in the database; falls back to DataTypesUtil when the query fails
    private String getFormattedNumber(Connection connection, NUMBER data, String numfmt) {
        // Binds the value as NUMVAL and the mask as FMT and keeps the text of the last result row;
        // a null connection returns an empty string.
        String text = "";
        ResultSet r = null;
        HashMap vals = new HashMap();
        vals.put("NUMVAL", data.stringValue());
        vals.put("FMT", numfmt);
        String query = "SELECT TO_CHAR(:NUMVAL, :FMT) FROM DUAL";

        if (connection != null && !query.equals("")) {
            try {
                r = DBUtil.getInstance(connection).executeOracleQuery(query, vals);
                while (r.next()) { // iterate over results
                    text = r.getString(1);
                }
            } catch (Exception exc) {
                text = DataTypesUtil.stringValue(data, connection);
            } finally {
                try {
                    if (r != null) { r.close(); }
                } catch (Exception e) { }
            }
        }
        return text;
    }


    /**
     * Returns the top title followed by the header for the given page, or an empty buffer when the
     * line size is not positive or the page size is negative. With TTITLE on, the header is added
     * only when title and header together fit in the page size; without it, the header is used for
     * page sizes above 2.
     */
    private StringBuffer getTopTitleAndHeader(final int pageno, StringBuffer header) {
        int toptitlelines = 0;
        int headerlines = 0;
        StringBuffer toptitle = new StringBuffer("");
        StringBuffer _ttitle  = new StringBuffer("");
        StringBuffer _lhead   = new StringBuffer("");

        if (m_linesize > 0 && m_pagesize >= 0) {
            // top title
            if (m_TopTitle != null && m_scriptRunnerContext.getTTitleFlag() && (m_pagesize > 0)) {
                StringBuffer ttitle = m_TopTitle.getTitle(m_scriptRunnerContext, pageno);
                toptitle = ttitle;
            }

            // header
            if (m_scriptRunnerContext.getTTitleFlag()) {
                if (m_pagesize <= numberofLines(header)) { // no room for the header, only the top title
                    _lhead = _lhead.append(toptitle);
                } else {
                 _lhead = _lhead.append(toptitle);
                 int lines = numberofLines(toptitle) + numberofLines(header);
                    if (m_pagesize >= lines) {
                        _lhead = _lhead.append(header);
                    }
                }
            } else if (m_pagesize > 2) {
                _lhead = _lhead.append(header);
            }
        }
        return _lhead;
    }


    /**
     * Returns a blank line of line-size width followed by the bottom title, when BTITLE is on and
     * the page size is positive; otherwise an empty buffer.
     */
    private StringBuffer getBottomTitle(final int pageno) {
        StringBuffer bfile = null;
        StringBuffer _btitle  = new StringBuffer("");

        if (m_linesize > 0 && m_pagesize >= 0) {
            // bottom title
            if (m_BottomTitle != null && m_scriptRunnerContext.getBTitleFlag() && (m_pagesize > 0)) {

                StringBuffer btitle = m_BottomTitle.getTitle(m_scriptRunnerContext, pageno);

                // blank line of line size width before the bottom title
                String empty = justify_left(" " , m_linesize);
                StringBuffer lbtitle = new StringBuffer("");
                lbtitle.append(empty);
                lbtitle.append(m_lineSeparator);
                lbtitle.append(btitle);
                bfile = lbtitle;
            }

            if (m_scriptRunnerContext.getBTitleFlag() && (m_pagesize > 0)) {
                _btitle = _btitle.append(bfile);
            }
        }
        return _btitle;
    }


    /**
     * Counts the lines of the page-1 top and bottom titles, or 0 when the page size is not
     * positive; it reads the title objects whenever their flags are on.
     */
    private int getTotTitleLines() {
        int toptitlelines = 0;
        if (m_pagesize > 0) {
            if (m_scriptRunnerContext.getTTitleFlag()) {
                toptitlelines += numberofLines(m_TopTitle.getTitle(m_scriptRunnerContext, 1));
            }

            if (m_scriptRunnerContext.getBTitleFlag()) {
                toptitlelines += numberofLines (m_BottomTitle.getTitle(m_scriptRunnerContext, 1));
            }
        }
        return toptitlelines;
    }


    /**
     * Counts the lines of the page-1 top title, or 0 when the page size is not positive or TTITLE
     * is off.
     */
    private int getTopTitleLength() {
        int toptitlelines = 0;
        if ( (m_pagesize > 0)) {
            if (m_scriptRunnerContext.getTTitleFlag()) {
                toptitlelines += numberofLines(m_TopTitle.getTitle(m_scriptRunnerContext, 1));
            }
        }
        return toptitlelines;
    }


    /**
     * Splits the one-line header and dash line into several lines that fit the line size,
     * appending them to lineformattedcols and returning the updated line count. When the first two
     * columns plus a separator are wider than the line, each heading goes on its own line,
     * followed by its dash segment. Otherwise printed columns are packed left to right until the
     * line is full; the dash segment for that batch is then written and the overflowing column is
     * processed again as the start of the next batch.
     */
    private Integer adjustToLineandPageSize(final ResultSetMetaData rsmd, HashMap<String, ArrayList<String>> _COLUMNSPRM, Integer[] colsizes,
                                            StringBuffer columnsp, StringBuffer line, StringBuffer lineformattedcols, Integer jrnl_count) throws SQLException {
        int rindx = 0;
        int lnsize = 0;
        int cnt = 0;
        int _lnsize = 0;
        int _rindx = 0;
        int linesize = m_linesize;
        int dc = 0; // set once the last column has been handled
        int len = 0;
        String data = "";
        int preline_total_size = 0;
        // The separator is quoted with \Q and \E so that split treats it as literal text.
        String colsep = "\\Q" + m_colsep + "\\E";
        String[] cols  = columnsp.toString().split(colsep);
        String[] _cols = line.toString().split(colsep);

        if (columnsp != null || columnsp.length() > 0) {
            if (m_columns.length > 2) {
                for (int j = 1; j < 3; j++) { // if the first two columns do not fit, every column goes on its own line
                    preline_total_size += colsizes[j];
                    if (j < 2) // only first two columns and m_colsep
                        preline_total_size += m_colsep.length();
                }
            }

            // For three or more columns, the first two widths and one separator set the minimum
            // line; a line size below that prints one heading per line.
            if (m_linesize < preline_total_size) {
                for (int _k = 1; _k < m_formattedcols.length; _k++) {
                    if (m_formattedcols[_k] != null) {
                        lineformattedcols.append(m_formattedcols[_k].replaceAll("\\s+$", ""));
                        lineformattedcols.append(m_lineSeparator);
                        jrnl_count++;
                        if (_cols.length == m_formattedcols.length - 1) {
                            if (_cols[_k - 1].length() > 0) {
                                lineformattedcols.append(_cols[_k-1]);
                                lineformattedcols.append(m_lineSeparator);
                                jrnl_count++;
                            }
                        }
                    }
                }
            } else {
                boolean _colsp = false;
                for (int k = 1; k < colsizes.length; k++) {
                    _colsp = printColumn(_COLUMNSPRM, rsmd.getColumnName(k).toLowerCase());
                    if (_colsp) {
                        if (k == colsizes.length-1) {
                            linesize -= colsizes[k];
                        } else {
                            linesize -= colsizes[k] + m_colsep.length();
                        }
                    } else {
                        if (k == colsizes.length-1) {
                            dc = 1;
                        }
                    }

                    // Columns are taken while the line still has room, counting the separator;
                    // data is the heading slice for the column, with its separator except on the
                    // last column.
                    if (((linesize + m_colsep.length()) >= 0) && dc == 0) {
                        if (_colsp) {
                            int endindx = rindx + colsizes[k];
                            if (k == colsizes.length-1) {
                                if (endindx > columnsp.length()) {
                                    endindx = columnsp.length();
                                }
                                data = columnsp.substring(rindx, endindx);
                            } else {
                                data = columnsp.substring(rindx, endindx) + m_colsep;
                            }

                            lnsize = rindx + data.length() - 1;
                            if ((cnt) < (m_linesize * jrnl_count)) { cnt = m_linesize * jrnl_count; }
                            lineformattedcols.append(data); cnt += data.length();
                            _rindx = lnsize + 1; rindx = lnsize + 1;
                        }

                        if (k == colsizes.length-1) {
                            if (_colsp)
                                k--;
                            dc = 1;
                        }
                    } else {
                        // Once a column overflows, the separator after the previous column is
                        // blanked and the column is processed again for the next line (k--).
                        int indx = lineformattedcols.indexOf(data);
                        if (indx > -1) { // find if the string is present in the processed data
                            if (k > 1 && k <= colsizes.length-1) {
                                if (dc == 0) {
                                    k--; // reprocess the current column
                                    data = replaceColSep(data);
                                    lineformattedcols.replace(indx, indx + data.length(), data); // replace the processed data with the new data
                                    String line_sep = lineformattedcols.toString().replaceAll("\\s+$", ""); // trim at end
                                    lineformattedcols.setLength(0);
                                    lineformattedcols.append(line_sep);
                                }
                            }
                            jrnl_count++;
                            if (line != null) {
                                if (lineformattedcols != null && lineformattedcols.length() != 0) {
                                    if (m_colsep.equals(lineformattedcols.substring(lineformattedcols.length() - 1))) {
                                        lineformattedcols = lineformattedcols.deleteCharAt(lineformattedcols.length() - 1);
                                    }
                                }
                                lineformattedcols.append(m_lineSeparator);
                                String ldata = "";
                                // The dash segment under the finished batch is cut from the dash
                                // line using the offsets of that batch.
                                if (_colsp && line.lastIndexOf(m_colsep) > -1) {
                                    if (dc == 0) {
                                        ldata = replaceColSep(line.substring(_lnsize, _rindx));
                                    } else {
                                        ldata = line.substring(_lnsize, _rindx);
                                    }
                                } else if (dc != 0) {
                                    if (line.length() > _rindx) {
                                        ldata = line.substring(_lnsize, _rindx);
                                    } else {
                                        ldata = line.substring(_lnsize, line.length());
                                    }
                                }

                                try {
                                    if ((cnt) < (this.m_linesize* jrnl_count)) { cnt = this.m_linesize * jrnl_count; } else if ((cnt) == (this.m_linesize * jrnl_count)) { cnt = cnt + 1; }
                                    lineformattedcols.append(ldata);
                                    String line_sep = lineformattedcols.toString().replaceAll("\\s+$", ""); lineformattedcols.setLength(0); lineformattedcols.append(line_sep);
                                    lineformattedcols.append(m_lineSeparator);
                                    cnt += ldata.length();
                                    _lnsize = lnsize + 1;
                                    jrnl_count += 1;
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                            // The budget restarts at the full line size for the next batch.
                            linesize = m_linesize; // reset to the default line size
                        }
                    }
                }
            }
        }

        // A single reflowed line without a separator gets one at the end, so the header always
        // ends in a line break.
        if (lineformattedcols.length() > 0 && (numberofLines(lineformattedcols) == 1 && lineformattedcols.indexOf(m_lineSeparator)==-1)) {
            lineformattedcols.append(m_lineSeparator);
        }
        return jrnl_count;
    }


    /**
     * Multi-line version of the header reflow. It collects printed columns and their dash runs
     * while their widths plus separators fit in m_delim_lnsize, then renders that batch with
     * multilineHeader, appends the header lines and the dash line, and starts the next batch with
     * the column that did not fit. Index 0 of the collected lists holds a placeholder so column
     * positions stay 1-based.
     */
    private Integer adjustHeaderToLineandPageSize(final ResultSetMetaData rsmd, HashMap<String, ArrayList<String>> _COLUMNSPRM, Integer[] colsizes,
                                                  String[] _columns, StringBuffer lineformattedcols, Integer jrnl_count) throws SQLException {
        boolean _colsp = false;
        int crindx = 0;
        int rindx = 0;
        int lnsize = 0;
        int _rindx = 0;
        int ctr = 0;
        int linesize = m_delim_lnsize;
        int dc = 0; // set once the last column has been added
        ArrayList<String> fcols = null;
        ArrayList<Integer> fsize = null;
        StringBuffer line = new StringBuffer("");
        String data = "";

        for (int k = 1; k < colsizes.length; k++) {
            _colsp = printColumn(_COLUMNSPRM, rsmd.getColumnName(k).toLowerCase());
            if (_colsp) {
                linesize -= colsizes[k] + m_colsep.length();
                if (linesize >= 0 && dc == 0) {
                    if (fcols == null) { fcols = new ArrayList<String>(); fcols.add(""); } // index zero is ignored
                    if (fsize == null) { fsize = new ArrayList<Integer>(); fsize.add(0); } // index zero is ignored
                    fcols.add(_columns[k]);

                    fsize.add(colsizes[k]);
                    char[] c = new char[colsizes[k]];
                    Arrays.fill(c, '-');
                    line.append(String.copyValueOf(c));
                    line.append(m_colsep);
                    // After the last column fits, k is stepped back once so the loop reaches the
                    // flush branch for the final batch.
                    if (k == colsizes.length - 1) { // last column: go round once more to flush the header
                        k--;
                        dc = 1;
                    }

                } else {
                    if (k <= colsizes.length-1) {
                        if (dc == 0) { k--; }
                    }

                    StringBuffer sline = new StringBuffer("");
                    sline.append(line.toString().trim());
                    String[] scols = new String[fcols.size()];
                    for (int i = 0; i < fcols.size(); i++) {
                        scols[i] = fcols.get(i);
                    }
                    fcols = new ArrayList<String>();
                    fcols.add("");
                    Integer[] intt = new Integer[fsize.size()];
                    for (int i = 0; i < fsize.size(); i++) {
                        intt[i] = fsize.get(i);
                    }
                    fsize = new ArrayList<Integer>();
                    fsize.add(0);
                    StringBuffer mtxt = multilineHeader(rsmd, _COLUMNSPRM, intt, scols, getFontMetrics(), _columns, false);
                    String[] s = mtxt.toString().split(m_lineSeparator);
                    for (int i = 0; i < s.length; i++) {
                        ctr = m_delim_lnsize *jrnl_count;

                        lineformattedcols.append(s[i]);
                        lineformattedcols.append(m_lineSeparator);
                        jrnl_count++;
                    }
                    ctr = m_delim_lnsize * jrnl_count;

                    if (sline.substring(sline.length()-1, sline.length()).equals(m_colsep)){
                        sline.delete(sline.length()-1, sline.length());
                    }
                    lineformattedcols.append(sline.toString());
                    lineformattedcols.append(m_lineSeparator);
                    jrnl_count += 1;
                    line = new StringBuffer("");
                    linesize = m_delim_lnsize;
                }
            }
        }
        return jrnl_count;
    }

    /**
     * Replaces the trailing separator of a column text with spaces of the same length, so "SAL
     * |" with "|" gives "SAL    ". Text without the separator gives an empty string.
     */
    private String replaceColSep(final String str) {
        String line = "";
        int ln = 0;
        if (str.length() > 0 && str.indexOf(m_colsep)>-1) {
            line = str.substring(0, str.length() - m_colsep.length());
            for (int s = 0; s < m_colsep.length(); s++) {
                line += (" ");
            }
        }
        return line;
    }

    /**
     * True for LONGVARCHAR, BLOB, BFILE, CLOB, OPAQUE and SQLXML, the types sized by SET LONG.
     */
    private boolean isLongColumn(final int coltype) {
        if (coltype == Types.LONGVARCHAR ||
                coltype == Types.BLOB ||
                coltype == oracle.jdbc.OracleTypes.BFILE ||
                coltype == Types.CLOB ||
                coltype == oracle.jdbc.OracleTypes.OPAQUE ||
                coltype == Types.SQLXML) {
            return true;
        }
        return false;
    }

    /**
     * True for NUMERIC, INTEGER, FLOAT, BINARY_FLOAT and BINARY_DOUBLE, the types formatted and
     * right-justified as numbers.
     */
    private boolean isNumericColumn(final int coltype) {
        if (coltype == Types.NUMERIC ||
                coltype == Types.INTEGER ||
                coltype == Types.FLOAT ||
                coltype == oracle.jdbc.OracleTypes.BINARY_FLOAT ||
                coltype == oracle.jdbc.OracleTypes.BINARY_DOUBLE) {
            return true;
        }
        return false;
    }


    /**
     * Null widths, from dropped columns, are skipped in the check.
     */
    private boolean isAValidLinesize() { // every column has to fit in the line size
        for (int j = 1; j < m_colsizes.length; j++) {
            if (m_colsizes[j] != null) {
                if (m_linesize < m_colsizes[j]) { return false;}
            }
        }
        return true;
    }

    /**
     * StringTokenizer treats each character of the separator as a delimiter and skips empty
     * tokens, so blank lines are not counted; "a\n\nb\n" counts 2 and an empty or null buffer
     * counts 0.
     */
    private int numberofLines(final StringBuffer text) {
        if (text != null && text.length() > 0) {
            StringTokenizer tokens = new StringTokenizer(text.toString(), m_lineSeparator);
            return tokens.countTokens();
        }
        return 0;
    }

    /**
     * Returns the lines per page used for paging. A page size of 1 becomes 2 plus the title lines;
     * a page size up to the title lines becomes 2 plus the title lines; otherwise, when header and
     * titles together take 2 lines or more and do not leave 2 free lines, the size grows to make
     * room. For page size 5 with 4 header and title lines and 2 bottom title lines, the result is
     * 8. Zero and negative sizes are returned unchanged.
     */
    private Integer getAdjustedPagesize(final StringBuffer lineformattedcols, final int fwriteln) {
        // calculate the line rows in the PageSize
        StringBuffer _tileheader = getTopTitleAndHeader(0, lineformattedcols);
        int header_title_lines = numberofLines(_tileheader);
        StringBuffer _btitle = getBottomTitle(0);
        int tbitle = numberofLines(_btitle);
        int pagesize = m_pagesize;
        if (m_pagesize > 0) {
            if (m_pagesize == 1) {
                pagesize = m_pagesize + 1 + fwriteln;
            } else if (m_pagesize > 1) {
                if (m_pagesize <= fwriteln) {
                    pagesize = 2 + fwriteln;
                } else {
                    if (header_title_lines + tbitle >= 2) {
                        if (m_pagesize < (header_title_lines + tbitle + 2)) {
                            pagesize = 2 + header_title_lines + tbitle;
                        }
                    }
                }
            }
        }
        return pagesize;
    }

    /**
     * Counts the characters of key that equal patt; a patt longer than one character finds no
     * match and gives 0.
     */
    private int strCount(String patt, String key) {
        int count = 0;
        for (int k = 0; k < key.length(); k++) {
            if (patt.equals(key.substring(k, k + 1))) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Converts integers to Roman numerals for number masks that toFormattedText does not
     * implement.
     */
    static class RomanUtil {
        private static LinkedHashMap<Integer, String> m_int_to_roman = new LinkedHashMap<Integer, String>();

        /**
         * Greedy conversion: the map is refilled in descending order on every call, and each value
         * is subtracted as often as it fits, so 1994 gives "MCMXCIV". Values outside 1 to 3999
         * give an empty string.
         */
        private static String getRomanValue(Integer num) {
            if (num > 3999 || num < 1) {
                return "";
            }

            m_int_to_roman.put(1000, "M");
            m_int_to_roman.put(900, "CM");
            m_int_to_roman.put(500, "D");
            m_int_to_roman.put(400, "CD");
            m_int_to_roman.put(100, "C");
            m_int_to_roman.put(90, "XC");
            m_int_to_roman.put(50, "L");
            m_int_to_roman.put(40, "XL");
            m_int_to_roman.put(10, "X");
            m_int_to_roman.put(9, "IX");
            m_int_to_roman.put(5, "V");
            m_int_to_roman.put(4, "IV");
            m_int_to_roman.put(1, "I");


            Set set = m_int_to_roman.entrySet();
            StringBuffer result = new StringBuffer("");
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                while (num >= (Integer)entry.getKey()) {
                    num = num - (Integer)entry.getKey();
                    result.append((String)entry.getValue());
                }
            }
            return result.toString();
        }

        /**
         * Right-justifies the numeral to width fw, or returns fw hash marks when it is longer or
         * the value is out of range.
         */
        private static String getRomanFmt(Integer num, int fw) {
            String roman = "";
            roman = getRomanValue(num);
            if (roman.length() > fw || roman.equals("")) {
                char[] c = new char[fw];
                Arrays.fill(c, '#');
                return String.copyValueOf(c);
            }
            return String.format("%1$" + fw + "s", roman);
        }
    }

    /**
     * Measures a number mask by formatting the NUMBER 10 with it and taking the length of the
     * result. TM, TM9, TMe and TME give the sum 64, RN gives 15, and a mask that fails to format
     * gives 0.
     */
    private int formattedNUMBERLength (String fmt){
        int digits_after_point = 10;
        String num = "";
        int ln = 0;

        NUMBER nval = new NUMBER(digits_after_point);

        // TM, TM9, TMe and TME have a fixed width, RN too
        try {
            if (fmt.matches("(?i:tm)(?:|9|e|E)")) {
                ln = 48+8+1+1+6;
            } else if (fmt.matches("(?i:rn)")) {
                ln = 15;
            } else {
                num = nval.toFormattedText(fmt, null);
                ln = num.length();
            }
        } catch (SQLException sex){
            ln = 0;
        }
        return ln;
    }

    /**
     * Formats a float in scientific notation sized to the column: 0 gives "0", widths up to 7 give
     * hash marks, and wider columns allow colsize - 7 optional fraction digits. A plus sign is
     * added before non-negative exponents, so 1500 in width 10 gives "1.5E+003" while 0.25 gives
     * "2.5E-001".
     */
    private String formattedFLOAT (Connection conn, final float val, String numfmt, int colsize) throws SQLException {
        if (val == 0) { return "0"; }
        DecimalFormat decfmt = new DecimalFormat();
        String newVal = "";
        int EXPLEN = 7;

        int TRUSIZE = colsize - EXPLEN;
        if (colsize <= EXPLEN) {
            char[] c = new char[colsize];
            Arrays.fill(c, '#');
            return String.valueOf(c);
        }

        // scientific notation with as many fraction digits as the column leaves room for
        String DEFPTS = "0.{0}E000";
        String TRAILING = "";
        if (TRUSIZE > 0) {
            char[] c = new char[TRUSIZE];
            Arrays.fill(c, '#');
            TRAILING = String.valueOf(c);
        } else {
            TRAILING = "#";
        }


        decfmt = new DecimalFormat(java.text.MessageFormat.format(DEFPTS, TRAILING));
        String expnt = decfmt.format(val);

        String x[] = expnt.split("E");
        String y = "+";
        if (x[1].startsWith("-")) {
            y = "";
        }
        expnt = x[0] + "E" + y + x[1];
        return expnt;

    }



  
  /**
   * Formats a NUMBER with the mask, using the same fallbacks as the inline COLUMN FORMAT code:
   * Roman numerals for two-character RN masks, hexadecimal for X masks, hash marks for values the
   * mask cannot show, and plain text for other failures.
   */
  private String formattedNUMBER(Connection conn, NUMBER nb, String format, int cells) throws SQLException {
    String ret = "";
    try {
      ret = nb.toFormattedText(format, null);
    } catch (SQLException se) {
      if (se.getMessage().equalsIgnoreCase("Unimplemented method called")) {
        if( format.length()==2 && (format.startsWith("r") || format.startsWith("R"))) {
          ret = RomanUtil.getRomanFmt(nb.ceil().intValue(), cells);
          if (Character.isLowerCase(format.charAt(0))) {
            ret = ret.toLowerCase();
          }
        } else if (format.startsWith("x") || format.startsWith("X")) {
          if (nb.ceil().intValue() < 0) {
            char[] x = new char[format.length()+1];
            Arrays.fill(x, '#');
            ret = String.copyValueOf(x);
          } else {
            if (Character.isLowerCase(format.charAt(0))) {
              ret = String.format("%x", nb.ceil().bigIntegerValue());
            } else {
              ret = String.format("%X", nb.ceil().bigIntegerValue());
            }
          }
        }
      } else if (se.getMessage().equalsIgnoreCase("Invalid Oracle Number")) {
        char[] x = new char[formattedNUMBERLength(format)];
        Arrays.fill(x, '#');
        ret = String.copyValueOf(x);
      } else {
        ret = DataTypesUtil.stringValue(nb, conn);
      }
    }
    return ret;
  }

  /**
   * Returns true while any column from 1 up to the heading count still has pending text other than
   * "<<DONE>>".
   */
  private boolean isDataCached(ArrayList<StringBuffer> row) {
    boolean ret = false;
    for (int i = 1; i < m_columns.length; i++) {
      StringBuffer sRow = row.get(i);
      if (sRow != null && !sRow.toString().equals("<<DONE>>")) {
        ret = true;
        break;
      }
    }

    return ret;
  }

  /**
   * Records the row's NODUP break values and reports whether they equal the most recent values
   * seen. New values are pushed to the front of the deque, and values seen before are moved back
   * to the front. Passing true for the last argument, as done on a new page, clears the history
   * first, so the first row of a page is never a duplicate.
   */
  private boolean hasDuplicates(LinkedHashMap<String, ArrayList<String>> allCmds,
    ResultSetMetaData metadata, ArrayList<StringBuffer> row, ArrayDeque<String[]> lastRecord,
    boolean hasLongCol) throws SQLException {
    String[] v = null;
    if (hasLongCol) {
      lastRecord.clear();
    }
    boolean dup = false;
    ArrayList<String> values = new ArrayList<String>();
    for (int i = 1; i < m_columns.length; i++) {
      if (m_columns[i] != null) {
       // Only columns mapped to a break with a recorded NODUP flag take part; with none, nothing
       // is recorded and false is returned.
       String s = m_column_to_brkcol.get(m_columns[i]);
       if(s != null && m_brkcol_to_nodup.get(s) != null) {
        values.add(row.get(i).toString());
       }
      }
    }

    int numColVals = values.size();
    if (numColVals > 0) {
      v = new String[numColVals];
      values.toArray(v);
    }

    if (v != null) {
      if (lastRecord.size() == 0) {
        lastRecord.addFirst(v);
      } else {
        // find the column value from the list
        boolean columnValueExist = findBreakColValues(lastRecord, v);
        if (columnValueExist) {
          String[] firstRec = lastRecord.peekFirst();

          if (Arrays.equals(firstRec, v)) {
            dup = true;
          } else {
            String[] fRec = findBreakRow(lastRecord, v);
            if (fRec != null) {
              lastRecord.remove(fRec);
              lastRecord.addFirst(v);
            }
          }
        } else {
          lastRecord.addFirst(v);
        }
      }
    }

    return dup;
  }

  /**
   * Compares this column's break rank against the second entry of the history, the row before the
   * current one, which the other overload has just pushed. It is a duplicate only when every break
   * value up to its rank matches; for breaks on DEPT and then JOB, the JOB column blanks only when
   * both DEPT and JOB repeat. On a new page, or without a rank or a previous row, it returns
   * false.
   */
  private boolean hasDuplicates(LinkedHashMap<String, ArrayList<String>> allCmds,
    ResultSetMetaData metadata, ArrayList<StringBuffer> row, ArrayDeque<String[]> lastRecord, int rank,
    boolean hasLongCol) throws SQLException {
    boolean dup = false;
    String[] v = null;
    String orderby = metadata.getColumnName(rank);
    Integer breakRank = m_brkcol_to_rank.get(orderby);
    rank = breakRank != null ? m_brkcol_to_rank.get(orderby).intValue() : -1;
    if (!hasLongCol) {
      String[] lastRec = null;
      if (lastRecord.toArray().length > 1) {
        lastRec = (String[]) lastRecord.toArray()[1];
      }
      if (rank != -1 && lastRec != null) {
        int start = 1;
        // With break and select order matching, saved values are read by break position; otherwise
        // by select position.
        if (m_breakandselorderMatch) {
          for (int i = start; i < rank + 1; i++) {
            int index = i - 1;
            int selid = getSelColIdFromBreakColId(index);
            if (selid >= 1 && index < lastRec.length) {
              String value = lastRec[index];
              if (row.get(selid).toString().equals(value)) {
                if (index == 0) {
                  dup = true;
                } else {
                  dup = dup & true;
                }
              } else {
                if (index == 0) {
                  dup = false;
                } else {
                  dup = dup & false;
                }
              }
            }
          }
        } else {
          for (int i = start; i < rank + 1; i++) {
            int index = i - 1;
            int selid = getSelColIdFromBreakColId(index);
            if (selid >= 1 && lastRec.length >= selid) {
              String value = lastRec[selid - 1];
              if (row.get(selid).toString().equals(value)) {
                if (index == 0) {
                  dup = true;
                } else {
                  dup = dup & true;
                }
              } else {
                if (index == 0) {
                  dup = false;
                } else {
                  dup = dup & false;
                }
              }
            }
          }
        }
      }
    }
    return dup;
  }

  /**
   * True when some entry in the history equals the given values element by element.
   */
  private boolean findBreakColValues(ArrayDeque<String[]> queue, String[] values) {
    boolean ret = false;
    for (String[] v : queue) {
      ret = Arrays.equals(v, values);
      if (ret) {
        break;
      }
    }

    return ret;
  }

  /**
   * Returns the first entry equal to the values; callers only use it after findBreakColValues has
   * found a match.
   */
  private String[] findBreakRow(ArrayDeque<String[]> queue, String[] values) {
    String[] ret = null;
    Iterator iter = queue.iterator();
    while (iter.hasNext()) {
      ret = (String[]) iter.next();
      if (Arrays.equals(ret, values)) {
          break;
      }
    }

    return ret;
  }

  /**
   * Finds the BREAK key for a column name, first exactly and then ignoring case; null when there
   * is none.
   */
  private String getBreakColumn(LinkedHashMap<String, ArrayList<String>> allCmds,
    String columnName) {
    String ret = null;
    if (allCmds.containsKey(columnName)) {
      ret = columnName;
    }
    if (ret == null) {
      Iterator it = allCmds.keySet().iterator();
      while (it.hasNext()) {
        String key = (String) it.next();
        if (key.equalsIgnoreCase(columnName)) {
          ret = key;
          break;
        }
      }
    }

    return ret;
  }

  /**
   * Returns the 1-based position of the break column among the BREAK keys, ignoring case, or -1
   * when it is absent.
   */
  private int getBreakOrder(LinkedHashMap<String, ArrayList<String>> allBreakCmds, String breakCol) {
    int order = -1;
    ArrayList breakCols = new ArrayList();
    breakCols.addAll(allBreakCmds.keySet());
    for (int i = 0; i < breakCols.size(); i++) {
      if ( ((String) breakCols.get(i)).equalsIgnoreCase(breakCol)) {
        order = i + 1;
        break;
      }
    }

    return order;
  }

  // Maps the position of a break column to the 1-based position of the matching select column, or -1.
  private int getSelColIdFromBreakColId(int brkColId) {
    // Walks the select list and counts entries until one matches, by full text or alias, the break
    // column at position brkColId among the BREAK keys without REPORT. The count is the 1-based
    // select position; with no BREAK commands or an empty select list it gives -1.
    int selColId = -1;
    ArrayList ordercols = new ArrayList();
    ArrayList breakcols = new ArrayList();

    selColId = 0;
    if (m_scriptRunnerContext.getStoredBreakCmds().size() > 0) {
      breakcols.addAll(m_scriptRunnerContext.getStoredBreakCmds().keySet());
      ordercols.addAll(filterList(breakcols, "report"));
      ArrayList cols = new ArrayList();
      cols.addAll(SqlRecognizer.getColumns(m_sql));
      for (Iterator it = cols.iterator(); it.hasNext(); ) {
        String c = (String) it.next();
        selColId++;
        String order = (ordercols.size() > brkColId) ?
          (String) ordercols.get(brkColId) :
          null;
        String[] items = c.split("\\s+");
        String alias = null;
        if (items.length > 2) {
          alias = items[2];
        } else if (items.length > 1) {
          alias = items[1];
        } else {
          alias = c;
        }
        if (order != null && (order.equalsIgnoreCase(c) || order.equalsIgnoreCase(alias))) {
          break;
        }
      }
    }

    if (selColId == 0) {
      selColId = -1;
    }
    return selColId;
  }

  /**
   * Returns n from the column's first "skip n" or "ski n" option, matched without regard to case,
   * or 0 when there is none; for example "skip 2" gives 2.
   */
  private int skippedLines(LinkedHashMap<String, ArrayList<String>> allCmds,
    String columnName) {
    int ret = 0;
    String pattern = "(?i:\\bski(?:|p)\\b)\\s+\\d+";
    ArrayList skipCmds = allCmds.get(columnName);
    if (skipCmds != null) {
      for (int i = 0; i < skipCmds.size(); i++) {
        String command = (String) skipCmds.get(i);
        if (command.matches(pattern)) {
          command = command.replaceAll("(?i:\\bski(?:|p)\\b)\\s+", "");
          ret = new Integer(command).intValue();
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Returns the SKIP count of the ROW break, or 0 when there is no ROW break or it has no skip
   * option.
   */
  private int skippedLines(LinkedHashMap<String, ArrayList<String>> allCmds) {
    int ret = 0;
    String pattern = "(?i:\\bski(?:|p)\\b)\\s+\\d+";
    ArrayList skipCmds = null;
    for (Iterator it = allCmds.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase("row")) {
        skipCmds = allCmds.get(key);
        for (int i = 0; i < skipCmds.size(); i++) {
          String command = (String) skipCmds.get(i);
          if (command.matches(pattern)) {
            command = command.replaceAll("(?i:\\bski(?:|p)\\b)\\s+", "");
            ret = new Integer(command).intValue();
            break;
          }
        }

        break;
      }
    }
    return ret;
  }

  /**
   * Checks only the first option of whichever REPORT or ROW break comes first in entry order,
   * returning its skip count or 0.
   */
  private int skipLinesForReport(LinkedHashMap<String, ArrayList<String>> allCmds) {
    int ret = 0;
    String pattern = "(?i:\\bski(?:|p)\\b)\\s+\\d+";
    ArrayList skipCmds = null;
    for (Iterator it = allCmds.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase("report") || key.equalsIgnoreCase("row")) {
        skipCmds = (ArrayList) allCmds.get(key);
        // only the first command of the first report or row break is checked
        if (skipCmds.size() > 0) {
          String command = (String) skipCmds.get(0);
          if (command.matches(pattern)) {
            command = command.replaceAll("(?i:\\bski(?:|p)\\b)\\s+", "");
            ret = new Integer(command).intValue();
          }
        }
        break;
      }
    }
    return ret;
  }   
  /**
   * Returns 1 when the column's break options include "page" or "skip page", matched without
   * regard to case, otherwise 0.
   */
  private int skippedPage(LinkedHashMap<String, ArrayList<String>> allCmds, String columnName) {
    int ret = 0;
    String pattern = "((?i:\\bski(?:|p)\\b)\\s+)?(?i:\\bpage\\b)";
    ArrayList skipCmds = allCmds.get(columnName);
    if (skipCmds != null) {
      for (int i = 0; i < skipCmds.size(); i++) {
        String command = (String) skipCmds.get(i);
        if (command.matches(pattern)) {
          ret = 1;
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Returns 1 when the ROW break has a "page" or "skip page" option, otherwise 0.
   */
  private int skippedPage(LinkedHashMap<String, ArrayList<String>> allCmds) {
    int ret = 0;
    String pattern = "((?i:\\bski(?:|p)\\b)\\s+)?(?i:\\bpage\\b)";
    ArrayList skipCmds = null;
    for (Iterator it = allCmds.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase("row")) {
        skipCmds = (ArrayList) allCmds.get(key);
        for (int i = 0; i < skipCmds.size(); i++) {
          String command = (String) skipCmds.get(i);
          if (command.matches(pattern)) {
            ret = 1;
            break;
          }
        }

        break;
      }
    }
    return ret;
  }

  /**
   * Stores the query text that the break and compute helpers parse; it has to be set before
   * rset2sqlplus for those features to find the select columns.
   */
  public void setSQL(String aSQL) {
    m_sql = aSQL;
  }
  
  /**
   * Builds the summary rows printed when a group ends. For each group key other than the REPORT
   * key, it adds the column's cached marker line and one row per compute function, then removes
   * that key from the results. When REPORT is the last break and only its entry remains, the
   * report marker line and report rows are added and the "report" entry is removed. Returns null
   * when nothing was added.
   */
  private Object[][] getComputedRowsForGroup(HashMap<String, Object[][]> computedRows,
                    ArrayList<Object> row, ResultSet rs, String[] groupkeys) throws SQLException {
    Object[][] reportRows = null;
    Object[][] groupRows = null;
    if (filterList(m_brkcmptcolumns, "report").size() > 0) {
      int brkcmptColSize = 0;
      for (int j = 0; j < groupkeys.length; j++) {
        if (groupkeys[j] == null || !groupkeys[j].equals("report")) {
          Object[][] cmptrows = computedRows.get(groupkeys[j]);
          if (cmptrows != null) {
            String columnName = m_brkcmpkey_to_col.get(groupkeys[j]);
            if (columnName != null) {
              if( m_column_to_summaryLines.get(columnName) == null) { 
                  m_summaryLines = getSummaryLines(computedRows, row, groupkeys[j], "");    
                  m_column_to_summaryLines.put(columnName, m_summaryLines);              
              } else {
                  m_summaryLines = m_column_to_summaryLines.get(columnName);              
              }
            }

            groupRows = addRow(groupRows, m_summaryLines);

            for (int i = 0; i < cmptrows.length; i++) {
              Object[][] rows =
                getComputedRowsForGroup(cmptrows[i], row, groupkeys[j]);
              for (int k = 0; k < rows.length; k++) {
                groupRows = addRow(groupRows, rows[k]);
              }
            }
          } 
          computedRows.remove(groupkeys[j]);
        }
      }
    }
    // The report block needs the "report" key as the only one left, so it runs only after all
    // group keys have been consumed.
    if (m_brkcmptcolumns.get(m_brkcmptcolumns.size() - 1).equalsIgnoreCase("report") &&
      computedRows.size() == 1) {
      for (int j = 0; j < groupkeys.length; j++) {
        String groupkey = groupkeys[j];
          if (groupkey != null && groupkey.startsWith("report")) {
            Object[][] cmptrows = computedRows.get(groupkey);
            groupRows = addRow(groupRows, getSummaryLines(computedRows, row, groupkey, "report"));

            for (int i = 0; i < cmptrows.length; i++) {
              Object[][] rows =
                getComputedRowsForReport(cmptrows[i], row, groupkey);
              if (rows != null) {
                for (int k = 0; k < rows.length; k++) {
                  groupRows = addRow(groupRows, rows[k]);
                }
              }
            }
          } 
      }
      // because the report is the last one in the group, we can remove directly
      computedRows.remove("report");
    }

    return groupRows;
  }

  /**
   * Builds one row per COMPUTE function of the group's break column from a single compute query
   * row, whose values start at index 1. The break column cell shows the function's label, taken
   * from the compute map when the _CMPFN value is a known key and otherwise printed as the value
   * itself. Compute columns get their aggregate value and other columns an empty string. A label
   * already used fills the last row instead of starting a new one.
   */
  private Object[][] getComputedRowsForGroup(Object[] row, ArrayList<Object> colNames,
    String groupkey) {
    Object[][] cmptrows = null;
    String columnName = m_brkcmpkey_to_col.get(groupkey);
    if (row != null && colNames.size() > 1 && columnName != null) {
      String op = "";
      ArrayList keys = new ArrayList();
      HashMap groupMap = null;
      int colSize = m_columns.length;

      int j = 0;
      ArrayList firstCols = new ArrayList();
      ArrayList copyCmps = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(columnName);
      // When the column has no COMPUTE entry of its own, its break column's entry is used.
      if (copyCmps == null && m_column_to_brkcol.get(columnName) != null) {
        copyCmps =
            (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(m_column_to_brkcol.get(columnName));
      }
      if (copyCmps != null) {
        // Compute commands are sorted with Compute.sort so the rows come out in column order.
        Compute.sort(copyCmps);
        Object[] temprow = null;
        for (Iterator it = copyCmps.iterator(); it.hasNext(); ) {
          TreeMap ctrl = (TreeMap) it.next();
          String firstCol = (String) ctrl.firstKey();
          String keyStr = "";
          boolean duplicate = false;
          Object[] lines = new Object[colSize];
          for (int i = 1; i < colSize; i++) {
            if (m_columns[i] != null) {
              String cmptcol = m_column_to_brkcmptcol.get(m_columns[i]);
              // The break column cell of a group whose break column is not itself the compute
              // column holds the label.
              if (colSize > 2 && m_brkcmpkey_to_col.get(groupkey) != null && m_brkcmpkey_to_col.get(groupkey).equals(m_columns[i]) && 
                   !m_column_to_brkcol.get(m_columns[i]).equalsIgnoreCase(m_column_to_cmpcol.get(m_columns[i]))) {
                int k = -1;
                if (m_column_to_cmpcol.containsKey(firstCol) || 
                   m_column_to_cmpcol.containsKey(getHeading(firstCol, m_scriptRunnerContext.getStoredFormatCmds()))) {
                  k = colNames.indexOf(firstCol.toUpperCase() + "_CMPFN");
                } else if (m_column_to_cmpcol.containsValue(firstCol)) {
                  for (Iterator cit = m_column_to_cmpcol.keySet().iterator(); cit.hasNext(); ) {
                    String col = (String) cit.next();
                    if (m_column_to_cmpcol.get(col).equals(firstCol)) {
                      k = colNames.indexOf(col.toUpperCase() + "_CMPFN");
                      break;
                    }
                  }
                }

                // The _CMPFN column position in the compute result is found by function column
                // name, or through the alias map when the compute was given by alias.
                if (k > -1) {
                  keyStr = DataTypesUtil.stringValue(row[k + 1], m_conn);
                  String strippedStr = keyStr;
                  if (keyStr.length() > m_colsizes[i].intValue()) {
                    strippedStr = keyStr.substring(0, m_colsizes[i].intValue());
                  }

                  if (keys.contains(strippedStr)) {
                    duplicate = true;
                  }

                  if (!duplicate) {
                    groupMap = (HashMap) ctrl.get(firstCol);
                    if (groupMap != null && groupMap.containsKey(keyStr)) {
                      op = (String) groupMap.get(keyStr);
                      op = op.replaceAll("'", "");
                      if (op.length() > m_colsizes[i].intValue()) {
                        op = op.substring(0, m_colsizes[i].intValue());
                      }
                      lines[i] = op;
                    } else {
                      if (keyStr.length() > m_colsizes[i].intValue()) {
                        keyStr = keyStr.substring(0, m_colsizes[i].intValue());
                      }
                      lines[i] = keyStr;
                    }
                  }
                } 
              } else if (firstCol.length() > 0 && 
                        (m_column_to_cmpcol.get(m_columns[i]) != null && 
                        (m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(firstCol) || 
                         m_column_to_cmpcol.containsKey(getHeading(firstCol, m_scriptRunnerContext.getStoredFormatCmds()))))) {
                // Compute columns take the aggregate value from the result column whose name
                // matches the compute or display column.
                for (int k = 0; k < colNames.size(); k++) {
                  String colName = (String) colNames.get(k);
                  if (colName.equalsIgnoreCase(firstCol) || 
                      colName.equalsIgnoreCase(m_columns[i])) {
                        if (duplicate) {
                          cmptrows[cmptrows.length - 1][i] = row[k + 1];
                          break;
                        } else {
                          lines[i] = row[k + 1];
                          break;
                        }
                   }
                }
              } else {
                lines[i] = "";
              }
            }
          }

          if (!duplicate) {
            keys.add(keyStr);
            cmptrows = addRow(cmptrows, lines);
          }
        }
      } 
    }

    return cmptrows;
  }

      
	/** Holds the columns of the resultset */

	/**	Array holds the maximum length to print a column based on column length or heading length */
  
    
	/** HashMap holding break column name mapped to column name */
    
	/** List of all the break/report columns */
    
	/** List of all the columns that are part of the computation */
    
    
    /** HashMap that holds LABEL of the COMPUTE functions for this break column */
    
    /** HashMap that holds column name mapped to function for the break column */
    
    /** HashMap that holds Label mapped to function name */
    
    /** Maps column name from SQL query to column name used in the COMPUTE functions */
    
    /** HashMap containing break/compute unique key mapping to column name */

    
	/**
	 * Extract the column values from the passed in objects[] for the break/compute report cmpkey 
	 */
	private Object[][] getComputedRowsForReport(Object[] row, ArrayList<Object> columns, String cmpkey) {
		// Returns null when the row is null or there is at most one result column. For REPORT
		// keys, each report COMPUTE command gives one row in which column 1 holds the label, or
		// the value when column 1 is itself a compute column. Compute columns hold their aggregate
		// and other columns an empty string. Rows whose label was already printed merge into the
		// last row, and rows that would be all blank are left out.
		Object[][] result = null;
 		if (row!=null && columns.size()>1) {
 			String heading = "";
 			ArrayList stored_cmds = null;
 				if (cmpkey.startsWith("report")) {
 					stored_cmds= (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get("report");
 					// sort the cmds to be in column order
  					Compute.sort(stored_cmds);
 				}	
 			// for each column set to the compute value
 			boolean firstcolcmptcol = firstColumnAComputeColumn(stored_cmds); 
 			int startcol = 0;
 			// When column 1 is not a compute column, the label goes there; otherwise column 1
 			// shows the aggregate value.
 			if (!firstcolcmptcol) {
 			  startcol =  1;
 			}
 			HashMap<String,HashMap> columnToLabelCmd=null;
 			int m_columnslength = m_columns.length;
 			int numrows = 0;
 			ArrayList<String> printed = new ArrayList<String>();
 			for (TreeMap m_col_cmd : (ArrayList<TreeMap>) stored_cmds)  {
 				boolean reuseresultrow = false;
 				String col = (String) m_col_cmd.firstKey();
 				String currentvals = "";
 				Object [] resultrow = new Object[m_columnslength];
 				for (int i=1;i<m_columnslength; i++) {
 					// skip if m_columns value is null
 					if (m_columns[i]==null) continue;
 					
 					String newheader ="";
 					String computcolval = m_column_to_brkcmptcol.get(m_columns[i]);
 					
 					if (m_columnslength>2 && m_brkcmpkey_to_col.get(cmpkey)!=null &&  m_brkcmpkey_to_col.get(cmpkey).equals(m_columns[i])) {
 						resultrow[i]=m_brkcol_to_cmplbl.get(computcolval);
 						continue;
 					}
 					
 					// Only the first column of a report row looks for the label, through the
 					// _CMPFN column of the compute function.
 					if (m_columnslength>2 && i==1 && cmpkey.startsWith("report")) { 						
 						columnToLabelCmd = m_brkcol_to_cmpfnlbl.get(cmpkey);
 						int breakcolindex = -1;
 						heading = getHeading(col,m_scriptRunnerContext.getStoredFormatCmds());
 						// find index of column name that has alias in resultset 
						// in the m_column_to_cmpcol find the matching value and return a colindex
						// use this to look up column in output and get value for the current row
 						if (m_column_to_cmpcol.containsKey(col) || (heading.length()>0 && m_column_to_cmpcol.containsKey(heading)) ) {
 							breakcolindex = columns.indexOf(col.toUpperCase()+"_CMPFN");
 						} else if (m_column_to_cmpcol.containsValue(col)) {
 							String breakaliascol=null;
 							for (String key : m_column_to_cmpcol.keySet()) {
 								if (m_column_to_cmpcol.get(key).equals(col)) {
 									breakaliascol = key;
 									break;
 								}
 							}
 							if (breakaliascol!=null) {
 							    breakcolindex = columns.indexOf(breakaliascol.toUpperCase()+"_CMPFN");
 							}
 						}
 						if (breakcolindex > -1) {
 								currentvals = DataTypesUtil.stringValue(row[breakcolindex+1], m_conn);
 								if (currentvals!=null) {
 									String printstring = null;
 									if (currentvals.length()>m_colsizes[i].intValue()) {
 										printstring = currentvals.substring(0, m_colsizes[i].intValue());
 									} else printstring=currentvals;
 									// A label printed before means this compute fills the last row
 									// rather than starting a new one.
 									if (printed.contains(printstring)) reuseresultrow = true;
 									if (!reuseresultrow) {
 									HashMap lblhash = (HashMap) m_col_cmd.get(col);
 									if (lblhash!=null && lblhash.containsKey(currentvals)) {
 									String newlabel = ((String) lblhash.get(currentvals)).replaceAll("'", "");
 									if (newlabel.length()>m_colsizes[i].intValue()) {
 										newlabel = newlabel.substring(0, m_colsizes[i].intValue());
 									}
 									if (startcol!=0) resultrow[i]=newlabel;
 									} else {
 										if (currentvals.length()>m_colsizes[i].intValue()) {
 											currentvals = currentvals.substring(0,m_colsizes[i].intValue());
 										}
 										if (startcol!=0) resultrow[i]=currentvals;
 									}
 									if (startcol==0) {
 										for (int j=0;j<columns.size(); j++) {
 											if (((String)columns.get(j)).equalsIgnoreCase(col)) {
 												if (m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(col)) {
 													if (reuseresultrow) {
 														result[result.length-1][i]=row[j+1];
 													} else
 													resultrow[i] = row[j+1];
 													break;
 												}
 											}
 										}
 									}
 									}
 								}
 						} 
 					} else if (col.length()>0 && m_column_to_cmpcol.get(m_columns[i])!=null && (m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(col) || m_column_to_cmpcol.containsKey(getHeading(col,m_scriptRunnerContext.getStoredFormatCmds())))) {
 						for (int j=0;j<columns.size(); j++) 	{
 							String columnname = (String)columns.get(j);
 							if (columnname.equalsIgnoreCase(col) || columnname.equalsIgnoreCase(m_columns[i])) {
 								if (reuseresultrow) {
 									result[result.length-1][i] = row[j+1];
 								} else 
 								resultrow[i] = row[j+1];
 								break;
 							}
 						}
 					} else {
 						resultrow[i]="";
 					}
 				}
 				if (!reuseresultrow) {
 					printed.add(currentvals);
 					boolean hasnotblanks = false;
  					for (int m=1;m<resultrow.length; m++) {
 						if (resultrow[m]!=null && resultrow[m]!="") {
 							hasnotblanks = true;
 							break;
 						}
 					}
 					if (hasnotblanks) {
 						result= addRow(result,resultrow);
 					}
 				}
 			}
 		}    	
		return result;
	}
	
    /**
	 * Checks to see if the first column is part of the COMPUTE list.
	 */
	boolean firstColumnAComputeColumn(ArrayList<TreeMap<String, HashMap<String,String>>> cmds) {
		// Returns true when the select column shown first maps to the first column of any of the
		// given compute commands.
		for (TreeMap m_col_cmd : cmds)  {
			String col = (String) m_col_cmd.firstKey();
			for (int i=1;i<m_columns.length; i++) {
				// skip if m_columns value is null
				if (m_columns[i]==null) continue;
				if (i==1 && m_column_to_cmpcol.get(m_columns[i])!=null && m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(col)) {
					return true;
				}
			}
		}
		return false;	
	}
	
	
	/**
	 * Builds the marker line above a block of computed rows: the group's break column is filled
	 * with '*' when it is not also the compute column, compute columns with '-', and other columns
	 * with spaces, each to its column width. The array is returned even when the key has no
	 * results, with its entries left null.
	 */
	private Object[] getSummaryLines(HashMap<String,Object[][]> rslt, ArrayList<Object> cmpcols, String cmpkey, String type) {
		Object[][] result = rslt.get(cmpkey);
		int m_columnslength = m_columns.length;
		Object [] resultrow = new Object[m_columnslength];
 		if (result!=null  && rslt.size()>0) {
 			if (cmpcols.size()>0) {
				for (int i=1;i<m_columnslength; i++) {
					// skip if m_columns value is null
					if (m_columns[i]==null) continue;
					String resultstring = "";	
						// get first break
						if (m_columnslength>2 && m_brkcmpkey_to_col.get(cmpkey)!=null && m_brkcmpkey_to_col.get(cmpkey).equals(m_columns[i]) && !type.equalsIgnoreCase("report") && !m_column_to_brkcol.get(m_columns[i]).equalsIgnoreCase(m_column_to_cmpcol.get(m_columns[i]))) {
								char[] dashes = new char[m_colsizes[i].intValue()];
								Arrays.fill(dashes, '*');
								resultstring = String.copyValueOf(dashes);
								resultrow[i]=resultstring;
						} else if (m_column_to_cmpcol.get(m_columns[i])!=null) {
							char[] dashes = new char[m_colsizes[i].intValue()];
							Arrays.fill(dashes, '-');
							resultstring = String.copyValueOf(dashes);
							resultrow[i]=resultstring;
						} else {
	 						// add spaces to fill column
							resultstring = String.format("%1$-"+(new Integer(m_colsizes[i].intValue()).toString())+"s","");
	 						resultrow[i] =resultstring;
 						}
 					} 				    			
 			}	
		} 
		return resultrow;
	}	
    
    /**
     * True when the column equals a break column with computes by name, by its select alias or by
     * its COLUMN heading, ignoring case.
     */
    private final boolean isBreakColumn(String column) {
    	boolean found = false;
    	for (int i=0;i<m_brkcmptcolumns.size(); i++) {
    		String colname = m_brkcmptcolumns.get(i);
    		if (colname.equalsIgnoreCase(column)) {
    			found = true;
    			break;
    		} else {
    			// also search aliases
    			String alias = getAlias(colname); 
    			if (alias.length()>0 && alias.equalsIgnoreCase(column)) {
    				found = true;
    				break;
    			} else {
    				// also search headings
    				String heading = getHeading(colname.toLowerCase(),m_scriptRunnerContext.getStoredFormatCmds());
    				if (heading.length()>0 && heading.equalsIgnoreCase(column)) {
    					found = true;
    					break;
    				}
    			}
    		}
    	}
    	return found;
    }
    
	/**
	 * Searches the COMPUTE commands of the break columns for the given compute column and returns
	 * the function whose label, without quotes, equals value; only the first matching key of each
	 * command map is examined.
	 */
	private String getFunctionForCmptColumn(String column, String value, ArrayList<String> columns) {
    	String cmd = "";
    	boolean found = false;
		// loop over map columns looking for break column matches
    	ArrayList<String> cols = getAliasedOrOrigCols(columns);
    	for (int i=0; i<cols.size(); i++) {
    		String colname = cols.get(i);
    		ArrayList<TreeMap> cmds = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(colname);
    		for (TreeMap cmd_map : cmds) {
    			Iterator keys = cmd_map.keySet().iterator();
    			while (keys.hasNext()) {
    				String key = (String)keys.next();
    				if (column.equalsIgnoreCase(key)) {
    					// look up value
    					HashMap<String, String> m_label_to_cmd = (HashMap<String, String>) cmd_map.get(key); 
    					Iterator labelKeys = m_label_to_cmd.keySet().iterator();
    					while (labelKeys.hasNext()) {
    						cmd = (String) labelKeys.next();
    						found = value.equalsIgnoreCase((m_label_to_cmd.get(cmd)).replaceAll("'", ""));
    						if (found) break;
    					}
    					// only the first matching key of each map is checked
    					break;
    				}
    			}
    			if (found) break;
    		}
    		if (found) return cmd;
    	}
    	return cmd;
    }
    
    /**
     * True when the name is among the compute columns found by computedData, ignoring case.
     */
    private boolean isComputedColumn(String colname) {
    	boolean found = false;
   		for (String column : m_computecolumns) {
   			if (colname.equalsIgnoreCase(column)) {
   				found = true;
   				break;
   			}
    	}
    	return found;

    }
    
    /**
     * Returns the index of the second case-insensitive match when the value occurs more than once,
     * the first match when it occurs once, and -1 otherwise.
     */
    private int findStringIndex (ArrayList<Object> list, String value) {
    	int index = -1;
    	
    	// if the value occurs more than once, return the index of its second occurrence
    	if (numberofOccurences(list,value)>1) {
    		
    		int count = 0;
    		for (int i=0;i<list.size(); i++) {
    			String string = (String)list.get(i);  
    			if (string!=null && string.equalsIgnoreCase(value)) count++;
    			if (count > 1) {
    				return i;
    			}
    		}	
    	} else {
    		for (int i=0;i<list.size(); i++) {
        		String string = (String)list.get(i);
        		if (string!=null && string.equalsIgnoreCase(value)) {
        			index = i;
        			break;
        		}
        		
        	} 
    	}
		return index;
    
    }
    
    /**
     * Counts the entries equal to value without regard to case; null entries are skipped.
     */
    private int numberofOccurences(ArrayList<Object> list, String value) {
    	int count = 0;
      	for (int i=0;i<list.size(); i++) {
      		String string = (String)list.get(i);
      		if (string!=null && string.equalsIgnoreCase(value)) count++;
    	} 
      	return count;
    }
    
    /**
     * Builds the compute result key for the current cursor row by joining the values of break
     * columns whose prefixes exist in the results. When no break value matches and REPORT is among
     * the break columns, the key becomes "report" followed by the names of the value columns,
     * leaving out the _CMPFN and ROW_CNT columns.
     */
    private String getBreakColCmptKey(HashMap<String,Object[][]> computeresults, ArrayList<Object> columns, ResultSet m_resultset ) throws SQLException {
    	// loop over result set columns and pick up the values from each break column one by one. 
    	// to see if any rows are computed for that grouping.
    	String key = "";
		if (computeresults.size()>0) {
        	ArrayList<String> aliasedbrkcolumns = getAliasedOrOrigCols(m_brkcmptcolumns);
    		ArrayList<String> m_brkcols = filterList(m_brkcmptcolumns,"report");
			int[] brkthenrptcolumnsidx = new int[m_brkcols.size()+1];
		 
	 				// find the columns idxs for breakcolumns
	 				for (int i=1;i<m_columns.length; i++)  {
						 for (int j=0;j<m_brkcols.size(); j++) {
							 String column = m_brkcols.get(j);
							 if (column.equalsIgnoreCase(m_columns[i])) {
								 brkthenrptcolumnsidx[i] = i;
								 break;
							 }
						 }
	 				}		
	
	 				String[] cmpkeys = new String[brkthenrptcolumnsidx.length];
	 				for (int i=1;i<brkthenrptcolumnsidx.length; i++)  {
						 if (brkthenrptcolumnsidx[i]>0 && m_resultset instanceof OracleResultSet) {
	 						String brkcolval = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[i]), m_conn);
	 						if (computeresults.get(brkcolval)!=null) key = key + brkcolval;
						 }	
	 				}	
        			
            		for (int i=1;i<brkthenrptcolumnsidx.length; i++) {
            			if (i==1) {
            				key = "";
     						String brkcolval = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[i]), m_conn);
        					if (computeresults.get(brkcolval)!=null) {
        						key = brkcolval;
        						cmpkeys[0]=key;
        					}
            			} else  {
            				key = "";
            				for (int k=0; k<=i; k++) {
         						String brkcolval = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[k+1]), m_conn);
            					if (computeresults.get(key + brkcolval)!=null) {
            						key = key + brkcolval;
            						cmpkeys[k]=key;
            					}
            				}
            			}
            		}	
            		
            		// if key has no length then we just have a REPORT break at the end of the query output.
            		if (key.length()==0 && aliasedbrkcolumns.contains("report")) {
            			key = "report";
            			for (int i=0;i<columns.size(); i++) {
            				String columnname = (String)columns.get(i);
            				if (!columnname.endsWith("_CMPFN") && !columnname.equals("ROW_CNT")) {
            					key=key+columnname;
            				}
            			}
            		}
 
 		}
		return key;
    }
    
    
    /**
     * Generate our brk compute column cmd keys
     * @param m_cmptresults - HashMap filled with the compute results keyed by a break set of columns
     * @param columns - columns describing the resultset output
     */
    private String[] generateBrkComputeColKeys(HashMap<String,Object[][]> m_cmptresults, ArrayList<Object> columns, ResultSet m_resultset ) throws SQLException {
    	// Returns the compute result keys for the group of the current cursor row. The break
    	// values are joined in order into prefixes that match executeComputeSQL's keys, so DEPT 10
    	// and JOB CLERK give "10" and then "10CLERK", each kept only when results exist for it and
    	// recorded in m_brkcmpkey_to_col. The keys are then ordered as the compute commands were
    	// entered. When REPORT is the last break, "report" fills an empty last slot if there are
    	// report results.
    	ArrayList<String> m_brkcols = filterList(m_brkcmptcolumns,"report");
  		String[] cmpkeys = new String[m_brkcmptcolumns.size()];
		int[] brkthenrptcolumnsidx = new int[m_brkcols.size()+1];
		// first we must reset the map. 
		m_brkcmpkey_to_col.clear();
 				// find the column indexes for all break columns and break then report columns 
				for (int i=1;i<m_columns.length; i++)  {
				    // initial check here to see if it is in the compute COL list (set to the numbers array)
					if (m_column_to_brkcmptcol.get(m_columns[i])!=null) {
						// The compute query selects the break columns first, so result column j-1
						// names the break in slot j.
						for (int j=1;j<brkthenrptcolumnsidx.length; j++) {
							 String column = (String)columns.get(j-1);
							 if (column!=null && m_columns[i].equalsIgnoreCase(column) && brkthenrptcolumnsidx[j] == 0) {
								 brkthenrptcolumnsidx[j] = i;
								 break;
							 }
						}
					}
				}		
				if (brkthenrptcolumnsidx.length>1) {
					int rcnt=0;
					String keyname = "";
					ArrayList<String> m_keys = new ArrayList<String>();
					for (int j=1;j<brkthenrptcolumnsidx.length; j++) {
						if (brkthenrptcolumnsidx[j]>0) {
							String value = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[j]), m_conn);
							boolean found = false;
							if (m_cmptresults.get(keyname+value)!=null) {
									keyname = keyname + value;									
									m_brkcmpkey_to_col.put(keyname,m_columns[brkthenrptcolumnsidx[j]]);
									found = true;
							} else {
								keyname = keyname+value;
							}
							if (keyname!=null && found) m_keys.add(keyname);
						} 
					} 
					if (m_keys.size()>0) {
						cmpkeys = new String[m_keys.size()];
						m_keys.toArray(cmpkeys);
					}
					// now order the ones in m_cmpkeys to be in the order specified in the compute.
					// i.e. in the order the compute list of cmds was entered.	
					Iterator keys = Compute.sort(m_brkcol_to_cmpfn).keySet().iterator();
					String[] ordered_cmpkeys = new String[cmpkeys.length];
					ArrayList<String> m_templist = new ArrayList<String>();
					// for each break column in the order specified by the compute statement
					// loop through the cmpkeys and get the column name and match it.
					while (keys.hasNext()) {
						String keycolname = (String)keys.next();
  						for (int i=0; i<cmpkeys.length; i++) {
							String column = m_brkcmpkey_to_col.get(cmpkeys[i]);
							String cmp_col = m_column_to_brkcmptcol.get(column);
							if (cmp_col!=null && cmp_col.equals(keycolname)) m_templist.add(cmpkeys[i]);
						}
					}
					if (m_templist.size()>0) {
						m_templist.toArray(ordered_cmpkeys);
						cmpkeys = ordered_cmpkeys;
					}
					
				} 
					// if we have a last report position then if there are compute results add at end
					if (m_brkcmptcolumns.get(m_brkcmptcolumns.size()-1).equalsIgnoreCase("report")) {
						String lastposvalue = "report";
						int lpos = cmpkeys.length;
						if (lpos>0 && m_cmptresults.get(lastposvalue)!=null && cmpkeys[lpos-1]==null) cmpkeys[lpos-1]=lastposvalue;
				}

		return cmpkeys;
    }
    
    /**
     * Reads ROW_CNT from the key's first compute row; result rows store values from index 1, hence
     * the +1 on the column position. An absent key gives -1.
     */
    private int getFirstCmptdRowCount( HashMap<String,Object[][]> cmptdresults, ArrayList<Object> cols, String key ) throws SQLException {
    	int rowcntpos = cols.indexOf("ROW_CNT");
    	int rowcnt = -1;
    	Object[][] firstrow = cmptdresults.get(key);
    	if (firstrow!=null) {
    		// findout how many rows for that break compute group
    		String value = DataTypesUtil.stringValue(firstrow[0][rowcntpos+1], m_conn);
    		rowcnt = (new Integer(value)).intValue();
    	}
    	return rowcnt;
    }
    
    /**
     * Runs the compute SQL for the current break and compute columns, filling cmptdresults.
     * Returns true if any compute results were produced.
     */
    private boolean computedData(HashMap<String,Object[][]> cmptdresults, ArrayList<Object> cols) {
    	// Collects the break and compute columns, generates and runs the compute query, and fills
    	// cmptdresults and cols. A failing query is only logged, so formatting goes on without
    	// computed rows; the return value reports whether any results were stored.
    	if (cmptdresults==null || cols==null) return false;
    	String sql = "";
		m_brkcmptcolumns = getReportColumns();
		m_computecolumns = getComputeColumns(m_brkcmptcolumns);
    	if (m_brkcmptcolumns.size()>0 && m_computecolumns.size()>0) {
    	  sql = generateComputeSQL(m_brkcmptcolumns,m_computecolumns);
    	  String noRows = "";
    	  try {
    		  executeComputeSQL(sql, cmptdresults, cols);
    	  } catch (SQLException sqlexc) {
    		  Logger.getLogger(this.getClass().getName()).log(Level.WARNING, oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("ComputeFailure"), sqlexc);
    	  }
    	  return cmptdresults.size() > 0;
    	}
    	return false;
    }
    

	/**
	 * For each ROW compute command, builds one result entry from the current row: the compute
	 * column values, a ROW_CNT of 1 and the command's first label as CHAR. It also appends the
	 * column names, ROW_CNT and COMPUTE to the column list on every call.
	 */
	private void computeDataForRow(ArrayList<Object[]> cmptresults, ArrayList<Object> columns, ResultSet m_resultset ) throws SQLException {
		ArrayList<TreeMap> cmds = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get("row");
		for (TreeMap map_col_to_cmd : cmds) {
			
					if (cmptresults!=null && columns!=null && map_col_to_cmd!=null) {
					   boolean computed_rows_exist = findString(m_brkcmptcolumns,"row");
					   int[] brkthenrptcolumnsidx = new int[m_computecolumns.size()+1];
					   
					   Object [] values = new Object[m_computecolumns.size()+2+1];				   
		 
					   if (computed_rows_exist &&  m_computecolumns.size()>0) {
						   for (int i=1;i<m_columns.length; i++) {
						       for (int j=0;j<m_computecolumns.size(); j++) {
	                             if (m_computecolumns.get(j).equalsIgnoreCase(m_columns[i])) {
	                            	 brkthenrptcolumnsidx[j+1] = i; // set the index
	                            	 columns.add(m_columns[i]);
	                            	 break;
	                             }
	                        }
						   } 
						   columns.add("ROW_CNT");
						   columns.add("COMPUTE");
				  
						   for (int i=1;i<brkthenrptcolumnsidx.length;i++) {
							   try {
							      values[i]=((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[i]);									 
							   } catch (SQLException sqlexc) {
								  // fall back to the plain JDBC value
								  values[i]=(m_resultset.getObject(brkthenrptcolumnsidx[i]));
							   } 
						   }
						   
						   values[m_computecolumns.size()+1]=new NUMBER(1);
						   ArrayList<String> keys = new ArrayList<String>();
						   keys.addAll(map_col_to_cmd.keySet());
						   if (keys.size()>0) {
								values[m_computecolumns.size()+2] = new CHAR(map_col_to_cmd.get(keys.get(0)),CHAR.DEFAULT_CHARSET);
						   }
						   cmptresults.add(values);	
						   
					   }
					}
		}
	}


    //holds all the headings which are displayed in result set viewer
    //maps the column to the respective break/compute column
    //maps the respective break column to the label
    //maps the column to the column to be used for compute in sql 
    
    
			
	/**
	 * Gets all the columns needed for compute and report functions
	 * 
	 * @return
	 */
	private ArrayList<String> getReportColumns() {
		// Collects the select-list entries that are BREAK columns, by full text or alias, and
		// keeps those that also have COMPUTE commands. It adds "report" when both a REPORT break
		// and a REPORT compute exist. Finally, ORDER BY columns that come before a break column in
		// the ORDER BY list, and are not break columns themselves, are inserted at the matching
		// front positions. Aliases are read as the third word of "expr AS alias" or the second of
		// "expr alias".
		ArrayList<String> cols=new ArrayList<String>();
		
		 ArrayList<String> cols1=new ArrayList<String>();
		 ArrayList<String> breakColumns=new ArrayList<String>();
		 
		 boolean isReport = false;
		    if (m_scriptRunnerContext.getStoredBreakCmds().size() > 0)
		    {
		      breakColumns.addAll(m_scriptRunnerContext.getStoredBreakCmds().keySet());

		      ArrayList<String> sqlCols = new ArrayList<String>();
		      sqlCols.addAll(SqlRecognizer.getColumns(this.m_sql));
		      for(String col:sqlCols)
		      {
		    	  for(String s:breakColumns)
		    	  {
		    		  String[] str=col.split("\\s+");
		    		  String postcol="";
		    		  if(str.length>2)
		    		  {
		    			  postcol=str[2];
		    		  }
		    		  else if(str.length>1)
		    			  postcol=str[1] ;
		    		  else
		    			  postcol=col;
		    		  
		    		  if(s.equalsIgnoreCase(col) ||s.equalsIgnoreCase((postcol)))
			    		{
		    			  cols1.add(col);
			    		  break;
			    		}
		    	  }
		      }
		    	 
		      ArrayList<String> computeColumns=new ArrayList<String>();
		      computeColumns.addAll(m_scriptRunnerContext.getStoredComputeCmds().keySet());
		      for(String col:cols1)
		      {
		    	  for(String s:computeColumns)
		    	  {
		    		  String[] str=col.split("\\s+");
		    		  String postcol="";
		    		  if(str.length>2)
		    		  {
		    			  postcol=str[2];
		    		  }
		    		  else if(str.length>1)
		    			  postcol=str[1] ;
		    		  else
		    			  postcol=col;
		    		  if(s.equalsIgnoreCase(col) || s.equalsIgnoreCase((postcol)))
			    		{
		    			  cols.add(col);
			    		  break;
			    		}
		    	  }
		      }
		      for(String break1:breakColumns)
		      {
		    	  for(String compute:computeColumns)
		    	  {
		    		  if(break1.equalsIgnoreCase(compute) && break1.equalsIgnoreCase("report"))
		    		  {
		    			  cols.add(break1);
		    			  isReport = true;
		    			  // we will not consider multiple "report" keywords
		    			  break;
		    		  }
		    	  }
		    	  if(isReport)
		    	  {
		    		  break;
		    	  }
		      }
		      //order by columns that come before a break column and are not break columns themselves are put in front
		      ArrayList<String> reportList = filterList(cols, "report");
		      ArrayList<String> orderByList = new ArrayList<String>();
		      orderByList.addAll(SqlRecognizer.getOrderBy(m_sql));
		      ArrayList<String> diff = new ArrayList<String>();
		      if(orderByList.size() > 0)
		      {
		    	  for(int ii = 0; ii < reportList.size() ; ii++)
		    	  {
		    		  String str1 = reportList.get(ii);
		    		  String [] strArr = str1.split("\\s+");
		    		  int ol_index = -1;
		    		  for(int i=0; i < strArr.length; i++)
		    		  {
		    			  ol_index = orderByList.indexOf(strArr[i]); 
		    			  if(ol_index > -1)
		    			  {
		    				  break;
		    			  }
		    		  }
		    		  if(ol_index >0)
		    		  {
				    	  for(int j = 0; j < ol_index; j++)
				    	  {
				    		  //gets the elements which are in orderByList, but not in reportList
				    		  if(reportList.indexOf(orderByList.get(j)) == -1)
				    		  {
				    			  String col_elem = orderByList.get(j);
				    			  diff.add(col_elem);
				    			  if(j < cols.size())
				    			  {
				    				  cols.add(j,col_elem);
				    			  }
				    			  else
				    			  {
				    				  cols.add(col_elem);
				    			  }
				    		  }
				    	  }
		    		  }
		    	  }
		      }
		      return cols;
		    }
		    return cols;
	}
	
	/**
	 * Gets the columns needed for compute columns
	 * @param cols
	 * @return
	 */
	private ArrayList<String> getComputeColumns(ArrayList<String> cols)
	{
		// For each break column's COMPUTE commands, takes the columns they apply to, turns an
		// alias into its real column name, and keeps the select-list columns without duplicates;
		// the commands are sorted by function first.
		ArrayList<String> computeColumns = new ArrayList<String>();
		
		ArrayList<String> selectColumns = new ArrayList<String>();
		selectColumns.addAll(SqlRecognizer.getColumns(m_sql));
		
		//get the compute columns by searching the backend data structure with only few elements in it
		for(String col: cols)
		{
			String sel_col = "col_expr";
			String[] strArr = col.split("\\s+");
			if(strArr.length > 2)
			{
				sel_col = strArr[2];
			}
			else if(strArr.length > 1)
			{
				sel_col = strArr[1];
			}
			else
			{
				sel_col = col;
			}
			ArrayList computeLst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(sel_col);
			if(computeLst != null)
			{
				Compute.sortFunctions(computeLst);
				for(TreeMap elem : (ArrayList<TreeMap>) computeLst)
				{
					ArrayList<String> computeColsLst = new ArrayList<String>();
					if(elem != null)
					{
						computeColsLst.addAll(elem.keySet());
						for(String computeCol:computeColsLst)
						{
							String actCol = getColumnFromAlias(computeCol);
							if(findString(selectColumns, actCol) && !findString(computeColumns, actCol))
							{
								computeColumns.add(actCol);
							}
						}
					}
				}
			}
		}
		return computeColumns;
	}
	
	/**
	 * finds the string case insensitive, also on the first word of an entry
	 * @param list
	 * @param colName
	 * @return
	 */
	private boolean findString(ArrayList<String> list, String colName)
	{
		// Matches ignoring case, either the whole entry or the first word of a multi-word entry,
		// so "sal AS pay" matches "sal".
		boolean isExist = false;
		for(String col:list)
		{
			if(col.equalsIgnoreCase(colName))
			{
				isExist = true;
				break;
			}
			else
			{
				//an entry made of several words also matches on its first word
				String[] strArr = col.split("\\s+");
				if(strArr.length > 1)
				{
					String col1 = strArr[0];
					if(strArr.length > 1)
					{
						col1 = strArr[0];
					}
					else
					{
						col1 = col;
					}
					if(col1.equalsIgnoreCase(colName))
					{
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	
	/**
	 * Gets the alias of the column
	 * @param colName
	 * @return
	 */
	private String getAlias(String colName)
	{
		// Looks up the alias of a select column: for "sal AS pay" or "sal pay", asking for "sal"
		// gives "pay". A select entry equal to the name gives its alias or the name itself, and
		// asking with an alias gives that alias; no match gives an empty string.
		String alias = "";
		ArrayList<String> sqlLst = new ArrayList<String>();
		sqlLst.addAll(SqlRecognizer.getColumns(m_sql));
		for(int i = 0; i < sqlLst.size(); i++)
		{
			String col1 = sqlLst.get(i);
			
			if(colName.equalsIgnoreCase(col1))
			{
				String[] strArr = col1.split("\\s+");
				if(strArr.length > 2)
				{
					alias = strArr[2];
				}
				else if(strArr.length > 1)
				{
					alias = strArr[1];
				}
				else
				{
					alias = strArr[0];
				}
				break;
			}
			
			//column written together with its alias
			String[] strArr = col1.split("\\s+");
			if(strArr.length > 1)
			{
				if((strArr.length > 2 && strArr[0].equalsIgnoreCase(colName)))
				{
					alias = strArr[2];
				}
				else if((strArr.length > 1 && strArr[0].equalsIgnoreCase(colName)))
				{
					alias = strArr[1];
				}
				else if(strArr[1].equalsIgnoreCase(colName))
				{
					alias = strArr[1];
				}
				else
				{
					alias = "";
				}
				
				if(alias != null && alias.length() > 0)
				{
					break;
				}
			}
		}
		return alias;
	}
	
	/**
	 * gets the column name using the alias
	 * @param alias
	 * @return
	 */
	private String getColumnFromAlias(String alias)
	{
		// Reverses getAlias: for the select entry "sal AS pay", "pay" gives "sal"; a plain entry
		// "sal" gives "sal"; no match gives an empty string.
		String colName = "";
		
		ArrayList<String> sqlLst = new ArrayList<String>();
		sqlLst.addAll(SqlRecognizer.getColumns(m_sql));
		for(int i = 0; i < sqlLst.size(); i++)
		{
			String col1 = sqlLst.get(i);
			
			String[] strArr = col1.split("\\s+");
			if((strArr.length > 2) && strArr[2].equalsIgnoreCase(alias))
			{
				colName = strArr[0];
			}
			else if(strArr.length > 1 && (strArr[1].equalsIgnoreCase(alias)))
			{
				colName = strArr[0];
			}
			else if(strArr.length == 1 && (strArr[0].equalsIgnoreCase(alias)))
			{
				colName = strArr[0];
			}
			else
			{
				colName = "";
			}
			if(colName.length() > 0)
			{
				break;
			}
		}
		return colName;
	}
	
	
	
	/**
	 * Execute sql
	 * 
	 * @param sql
	 * @param cmds
	 * @throws SQLException
	 */
    private void executeComputeSQL(String sql, HashMap<String, Object[][]> cmds, ArrayList<Object> cols)
    throws SQLException
    {

		// Runs the compute query and groups its rows by break values. Column names are appended to
		// cols, and each row is stored as an array whose values start at index 1, with SQL NULLs
		// replaced by the SET NULL text. The key is the joined text of the leading break values,
		// so DEPT 10 and JOB CLERK give "10CLERK". Rows whose break values are all null give
		// "report" when REPORT is a break. At most s_maxRows rows are read, and the mapping
		// helpers run once results exist and their maps are still empty.
		try (PreparedStatement pstmt = this.m_conn.prepareStatement(sql);
		     ResultSet rs = pstmt.executeQuery()) {
		ResultSetMetaData meta = rs.getMetaData();

		int cnt = meta.getColumnCount();
		cols.ensureCapacity(cnt);
		for (int i = 1; i < cnt + 1; i++)
			cols.add(meta.getColumnName(i));

		int count = 0;
		while (rs.next()) {
			if (count >= s_maxRows) {
				break;
			}
			count++;
			Object[] objArray = new Object[cnt+1];
			for (int i = 1; i < cnt + 1; i++) {
				// Values are only filled for Oracle result sets; other result sets leave the row
				// array empty.
				if (rs instanceof OracleResultSet) {
					try {
						Datum data = ((OracleResultSet) rs).getOracleObject(i);
						if (data == null || (data != null && data.isNull()))
							objArray[i] = this.m_null;
						else
							objArray[i] = data;
					} catch (Exception e) {
						objArray[i] = rs.getObject(i);
					}

				}
			}
			int size = filterList(m_brkcmptcolumns,"report").size();
			// construct break string
			String breakValStr = "";
			for(int i = 0; i < size; i++)
			{
				String val_str = "";
				if(objArray[i+1] != null)
				{
					val_str = DataTypesUtil.stringValue(objArray[i+1],m_conn);
					breakValStr = breakValStr + val_str;
				}
			}
			// Report rows select NULL for every break column, so an empty key marks them.
			if(breakValStr.length() == 0 && findString(m_brkcmptcolumns, "report"))
			{
				breakValStr = "report";
			}
			//populate result for the current break string
			Object[][] breakArray = cmds.get(breakValStr);
			Object[][] mainArray = null;
			if(breakArray != null)
			{
				mainArray = addRow(breakArray, objArray);
				cmds.put(breakValStr, mainArray);
			}
			else
			{
				mainArray = new Object[1][];
				mainArray[0] = objArray;
				cmds.put(breakValStr, mainArray);
			}
		}
		}
		if(cmds.size() > 0)
		{
			if(m_column_to_brkcmptcol.size() == 0)
			{
				this.mapSelColstoBreakColumns();
			}
			if(m_column_to_cmpcol.size() == 0)
			{
				this.mapSelColstoComputeColumns();
			}
			if(m_brkcol_to_cmplbl.size() == 0)
			{
				this.populateBreakColumnsToComputeLabel();
			}
		}
	}
    /**
     * adds another row to the resultset array adjusting capacity 
     * @param rows
     * @param newRow
     * @return
     */
    private Object[][] addRow(Object[][] rows, Object[] newRow)
    {
    	// Returns a new array one longer with newRow at the end; rows may be null, and each call
    	// copies the whole array.
    	int size = rows != null ? rows.length : 0;
    	Object[][] arr = new Object[size+1][];
    	if(rows != null)
    		System.arraycopy(rows, 0, arr, 0, rows.length);
    	arr[size] = newRow;
    	return arr;
    }
    /**
     * removes the row based on index
     * @param rows
     * @param index
     * @return
     */
    private Object[][] removeRow(Object[][] rows, int index)
    {
    	// Returns a copy without the row at index, or null when only one row is left, which the
    	// rendering loop takes as the end of the computed rows.
    	Object[][] arr = null;
    	if(rows.length > 1)
    	{
    		arr = new Object[rows.length-1][];
    		System.arraycopy(rows, 0, arr, 0, Math.min(index, arr.length));
    		if(rows.length != index)
    			System.arraycopy(rows, index+1, arr, index, rows.length-index-1);
    	}
    	return arr;
    }
    
    /**
     * Generates the SQL based on input parameter provided
     * @param reportcmds
     * @param cmpcmds
     * @return
     */
    private String generateComputeSQL(ArrayList<String> reportcmds, ArrayList<String> cmpcmds)
    {
    	// Generates the compute query. For each function level up to the most functions on one
    	// column, it builds a SELECT of the break columns, CASE expressions for the aggregates and
    	// labels, and COUNT(*) AS ROW_CNT over the original tables and predicates, grouped by
    	// GROUPING SETS. When break and select order match, one SELECT per level is built;
    	// otherwise one per break column, joined by UNION ALL. REPORT adds SELECTs with NULL break
    	// columns and plain aggregates, joined with UNION ALL after the rest.
    	String sql = "";
    	
    	//number of functions a column is present e.g: avg(sal), max(sal) for empno, ename and sal
    	int numfun = this.numfunctionsUsedOnComputeCol(reportcmds, cmpcmds);
    	
    	ArrayList<String> brk_cols = this.filterList(reportcmds, "report");
    	if(brk_cols.size() >0)

    	for(int fno=0;fno<numfun;fno++)
    	{
    		if(this.breakColandSelColOrderMatch())
    		{
    				sql += "SELECT " + m_lineSeparator;
    				for(String col : brk_cols)
    				{
    					sql += col + ", ";
    				}
    				
    				// For a single DEPTNO break computing sum of SAL, the expression part reads
    				// like CASE WHEN GROUPING_ID(deptno) = BIN_TO_NUM(0) THEN sum(sal) END AS sal.
    				sql += this.generateSQLCaseExpressions(brk_cols, cmpcmds, "Expression",fno) + ", ";
    				
    				sql += this.generateSQLCaseExpressions(brk_cols, cmpcmds, "Function",fno) + ", ";
    				sql += "COUNT(*) AS ROW_CNT " + m_lineSeparator;

    				sql += "FROM ";
    				ArrayList<String> tables = new ArrayList<String>();
    				tables.addAll(SqlRecognizer.getTables(this.m_sql));
    				sql += join(", ", tables) + m_lineSeparator;

    				List<String> predicates = SqlRecognizer.getPredicates(this.m_sql);

    				if(predicates != null && predicates.size() > 0)
    				{
    					sql += "WHERE ";
    					ArrayList<String> where = new ArrayList<String>();
    					where.addAll(predicates);
    					if(where.size() > 0)
    					{
    						sql += join(" AND ", where) + m_lineSeparator;
    					}
    				}

    				// Produces one grouping set per break column that has computes: (b1), (b1,
    				// b2), and so on.
    				sql += generateSQLGroupby(brk_cols);
    			}
    			else
    			{
    				for(int brk_no = 0; brk_no < brk_cols.size(); brk_no++)
    				{
    					sql += "SELECT " + m_lineSeparator;
    					for(String col : brk_cols)
    					{
    						sql += col + ", ";
    					}

    					sql += this.generateSQLCaseExpressions(brk_cols.get(brk_no), brk_cols, cmpcmds, "Expression",fno) + ", ";

    					sql += this.generateSQLCaseExpressions(brk_cols.get(brk_no), brk_cols, cmpcmds, "Function",fno) + ", ";
    					sql += "COUNT(*) AS ROW_CNT " + m_lineSeparator;

    					sql += "FROM ";

    					ArrayList<String> tables = new ArrayList<String>();
    					tables.addAll(SqlRecognizer.getTables(this.m_sql));
    					sql += join(", ", tables) + m_lineSeparator;
    					List<String> predicates = SqlRecognizer.getPredicates(this.m_sql);

    					if(predicates != null && predicates.size() > 0)
    					{
    						sql += "WHERE ";
    						ArrayList<String> where = new ArrayList<String>();
    						where.addAll(predicates);
    						if(where.size() > 0)
    						{
    							sql += join(" AND ", where) + m_lineSeparator;
    						}
    					}
    					// In the per-break form, each SELECT groups by a single set of all break
    					// columns.
    					sql += this.generateSQLGroupby1(brk_cols) + m_lineSeparator;
    					if(brk_no < brk_cols.size() - 1)
    					{
    						sql += "UNION ALL" + m_lineSeparator;
    					}
    				}
    			}
    			if(fno < numfun - 1)
    			{
    				sql+=m_lineSeparator + "UNION ALL" + m_lineSeparator;
    			}
    		}
    		
    			String sql1="";
    			if(findString(reportcmds, "report"))
        		{
    				
    				
    				for(int fno=0;fno<numfun;fno++)
    		    	{ 
    		    		sql1 += "SELECT " + m_lineSeparator;

    		    		for(String col: brk_cols)
    		    		{
    		    			sql1 += "NULL " + col + ", ";
    		    		}
    		    		
    		    		sql1 += this.generateComputeForColumn(reportcmds, cmpcmds,fno) + ", ";

    		    		sql1 += this.generateSQLForReportExpr(reportcmds, cmpcmds,fno) + ", ";

    		    		sql1 += "COUNT(*) AS ROW_CNT ";
    		    		sql1 += "FROM ";
    		    		ArrayList<String> tab = new ArrayList<String>();
    		    		tab.addAll(SqlRecognizer.getTables(this.m_sql));
    		    		sql1 += join(", ", tab) + m_lineSeparator;
    		    		
    		    		List<String> predicates = SqlRecognizer.getPredicates(this.m_sql);

    					if(predicates != null && predicates.size() > 0)
    					{
    						sql1 += "WHERE ";
    						ArrayList<String> where = new ArrayList<String>();
    						where.addAll(predicates);
    						if(where.size() > 0)
    						{
    							sql1 += join(" AND ", where) + m_lineSeparator;
    						}
    					}
    					if(fno < numfun - 1)
    	    			{
    	    				sql1+="UNION ALL" + m_lineSeparator;
    	    			}
    		    		
    		    	}
    				
    				
        		}
    			return sql + ((sql1.length() > 0 && sql.length() > 0)? m_lineSeparator + "UNION ALL" + m_lineSeparator + sql1 : ((sql1.length() > 0)? sql1: ""));
    
    }
    
    /**
     * creates the group by clause
     * @param brk_cols
     * @return
     */
    private String generateSQLGroupby(ArrayList<String> brk_cols)
    {
    	// Builds GROUPING SETS with one set per break column that has computes, each holding that
    	// column and all before it. For breaks DEPT and JOB it gives GROUPING SETS((dept), (dept,
    	// job)); aliases are removed with getOrigColsStripAlias.
    	String grp_str = "";
    	String str = "";

    	if(brk_cols.size() > 0)
    	{
    		grp_str = "GROUP BY GROUPING SETS(";

    		for(int i=0; i < brk_cols.size() ; i++)
    		{
    			String[] lbl = brk_cols.get(i).split("\\s+");
    			String col = "";
    			if(lbl.length > 1)
    			{
    				col = lbl[1];
    			}
    			else
    			{
    				col = brk_cols.get(i);
    			}
    			ArrayList computeLst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(col);
    			if(computeLst != null)
    			{
    				StrJoin sj = new StrJoin(", ","(",")");
    				if(i == 0)
    				{
    					sj.add(this.getOrigColsStripAlias(brk_cols).get(i));
    				}
    				else
    				{
    					for(int j =0; j <= i; j++)
    					{
    						sj.add(this.getOrigColsStripAlias(brk_cols).get(j));
    					}
    				}
    				if(i+1 < brk_cols.size())
    				{
    					str += sj.toString() + ", ";
    				}
    				else
    				{
    					str += sj.toString();
    				}
    			}
    		}
    		grp_str = grp_str + str + ")";
    	}
    	return grp_str;
    }
    
    /**
     * creates the group by clause
     * @param brk_cols
     * @return
     */
    private String generateSQLGroupby1(ArrayList<String> brk_cols)
    {
    	// Builds GROUPING SETS with a single set of all break columns, aliases removed, for
    	// example GROUPING SETS((dept, job)).
    	String grp_str = "";
    	String str = "";

    	if(brk_cols.size() > 0)
    	{
    		grp_str = "GROUP BY GROUPING SETS(";

    		StrJoin sj = new StrJoin(", ","(",")");
    		for(int i=0; i < brk_cols.size() ; i++)
    		{
    			sj.add(this.getOrigColsStripAlias(brk_cols).get(i));
    		}
    		grp_str = grp_str + sj + ")";
    	}
    	return grp_str;
    }
    
    
    
   
    /**
     * finds the number of functions used on a column
     * @param selectcols
     * @param computecols
     * @return
     */
    private int numfunctionsUsedOnComputeCol(ArrayList<String> selectcols, ArrayList<String> computecols)
    {
    	// Returns the largest number of functions that any compute column has under any break
    	// column; generateComputeSQL builds one SELECT per function level, so 0 produces no group
    	// SELECTs.
    	int size = 0, csize = 0;
    	
    	ArrayList<String> brk_cols = this.getAliasedOrOrigCols(selectcols);
    	
    	for(int i = 0; i < brk_cols.size(); i++)
    	{
    		String col = brk_cols.get(i);
    		
    		ArrayList computeLst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(col);
    		if(computeLst != null)
    		{
    			Iterator<TreeMap> it = computeLst.iterator();
    			while(it.hasNext())
    			{
    				HashMap<String, String> lst = null;
    				TreeMap map = it.next();
    				Iterator<String> cit = computecols.iterator();
    				while(cit.hasNext())
    				{
    					String pred = cit.next();
    					
    					if(map.get(pred) != null)
    					{
    						lst = (HashMap<String, String>)map.get(pred);
    					}
    					else
    					{
    						lst = (HashMap<String, String>)map.get(getAlias(pred));
    					}
    					if(lst != null)
    					{
    						break;
    					}
    				}
    				if(lst != null)
    				{
    					csize = lst.size();
    					if(csize > size)
    					{
    						size = csize;
    					}
    				}
    			}
    		}
    	}
    	return size;
    }
    
    /**
     * Builds one CASE expression per compute column. Each break column with computes on it adds a
     * WHEN arm comparing GROUPING_ID of all break columns with a BIN_TO_NUM vector that has zeros
     * up to that break. For breaks DEPT and JOB, DEPT gets BIN_TO_NUM(0, 1) and JOB gets
     * BIN_TO_NUM(0, 0). The "Expression" part yields the aggregate named by the alias, "number"
     * becoming count(nvl(col, 0)); the "Function" part yields the label, named alias_CMPFN.
     */
    private String generateSQLCaseExpressions(ArrayList<String> brk_cols, ArrayList<String> computefns , String str_from, int fno)
    {
   
    	 String casestr = "";

		
		for(int compfn=0;compfn<computefns.size();compfn++)
		{
    	
    	ArrayList<String> caselst = new ArrayList<String>();
    	String str = "";
    	if(brk_cols.size()> 0 && !findString(brk_cols, "report"))
    	{
    		String bv = "BIN_TO_NUM(";

    		str = "WHEN GROUPING_ID(" + join(", ", this.getOrigColsStripAlias(brk_cols)) + ")";

    		for(int i = 0; i < brk_cols.size(); i++)
    		{
    			String[] lbl = brk_cols.get(i).split("\\s+");
    			String col = "";
    			if(lbl.length > 1)
    			{
    				col = lbl[1];
    			}
    			else
    			{
    				col = brk_cols.get(i);
    			}
    			ArrayList computelst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(col);
    			if(computelst != null )
    			{
    				Iterator<TreeMap> it = computelst.iterator();
    				while(it.hasNext())
    				{
    					TreeMap map = it.next();
    					HashMap<String, String> lst = null;;
    					if(map.get(computefns.get(compfn)) != null)
    					{
    						lst = (HashMap<String, String>)map.get(computefns.get(compfn));
    					}
    					else
    					{
    						lst = (HashMap<String, String>)map.get(this.getAlias(computefns.get(compfn)));
    					}
    					if(lst != null)
    					{
    						ArrayList<String> cols =new ArrayList<String>();
    						cols.addAll(lst.keySet());
    						String col1="";
    						// The function at position fno of the compute map's key set is used,
    						// or the last one when fno is past the end.
    						for(int n=Math.min(fno, cols.size() - 1);n>=0;n--)
    						{
    							col1=cols.get(n);
    							if(col1!=null)
    							{
    								break;
    							}
    						}
    						String str1 = str + " = " + bv;

    						str1 += this.genBitVectorStr(i, brk_cols.size()) + ")";

    						str1 += " THEN ";
    						if(str_from.equalsIgnoreCase("Expression"))
    						{
    							//the "number" function is computed as a count of the values
    							if(col1.equalsIgnoreCase("number"))
    							{
    								str1 += "count(nvl(" + computefns.get(compfn) + ", 0))"+ m_lineSeparator;
    							}
    							else
    							{
    								str1 += col1 + "(" + computefns.get(compfn) + ")"+ m_lineSeparator;
    							}
    						}
    						else if(str_from.equalsIgnoreCase("Function"))
    						{
    							str1 += lst.get(col1)+ m_lineSeparator;	
    						}
    						caselst.add(str1);
    					}
    				}
    			}
    		}
    		if(caselst.size() > 0)
    		{
    			casestr += "CASE " + m_lineSeparator;

    			for(String e: caselst)
    			{
    				casestr += "\t" + e;
    			}
    			casestr += "END AS ";
    			if(str_from.equalsIgnoreCase("Expression"))
    			{
    				casestr += this.getAlias(computefns.get(compfn));
    			}
    			else
    			{
    				casestr += this.getAlias(computefns.get(compfn)) + "_CMPFN" ;
    			}
    		}
    	} 
    	if(compfn<computefns.size()-1&&caselst.size()>0)
    				if(caselst.size()>0)
    					casestr += ", "+ m_lineSeparator;
    			
    		
    		}
    	// A trailing ", " and separator left by the last expression are cut off.
    	int i= casestr.lastIndexOf(", "+ m_lineSeparator);
    	if(casestr.endsWith(", "+ m_lineSeparator)&&i>0)
    	{
   
    		casestr = casestr.substring(0, i);
    	}
    	
    	return casestr;
    }



    /**
     * line separator
     */

    /**
     * column headers
     */

    /**
     * column sizes
     */

    /**
     * sql query
     */

    /**
     * break columns
     */

    /**
     * columns to break columns mapping
     */

    /**
     * no dup break columns
     */

    /**
     * break column sort order
     */

    /**
     * If the break cmds are in the same order as sel cols.
     */

    /**
     * Break columns that have compute
     */

    /**
     * All columns that have compute, including report level.
     */

    /**
     * columns to compute columns mapping
     */

    /**
     * Break column to compute label mapping
     */

    /**
     * Break column to compute Function mapping
     */

    /**
     * Break column to Map<compute Function, compute label> mapping
     */

    /**
     * Compute column to compute Column case insensitive mapping
     */

    /**
     * Generate computed values for break computes. For each compute function a CASE expression is built whose WHEN parts
     * compare the GROUPING_ID of the select columns with a BIN_TO_NUM bit vector.
     * 
     * @param brkcalias
     * @param selcolumnalias
     * @param computefunctions
     * @param caseparttocompute
     *            "Expression" or "Function"
     * @param distrlevel
     * @return String
     */
    private String generateSQLCaseExpressions(String brkcalias, ArrayList<String> selcolumnalias, ArrayList<String> computefunctions, String caseparttocompute, int distrlevel)
    {
        // Builds the same CASE expressions for a single break column, with a WHEN arm comparing
        // GROUPING_ID against an all-zero BIN_TO_NUM vector. That matches the single full grouping
        // set produced by generateSQLGroupby1, so each UNION ALL branch only fills the aggregate
        // for its own break.
        String groupidstr = "";

        // case part
        for (int j = 0; j < computefunctions.size(); j++)
        {
            ArrayList<String> groupidcalcularray = new ArrayList<>();
            if ((selcolumnalias.size() > 0) && !findString(selcolumnalias, "report"))
            {
                // groupid without compute functions
                String groupidwcolumns = "WHEN GROUPING_ID(" + join(", ", getOrigColsStripAlias(selcolumnalias)) + ")";

                String computestr = "";
                String groupidcalcstr = "";
                for (int i = 0; i < selcolumnalias.size(); i++)
                {
                    if (brkcalias.equalsIgnoreCase(selcolumnalias.get(i)))
                    {
                        ArrayList<TreeMap> computecolumnarr = null;
                        // The break name is the second word of a "col alias" entry, otherwise the
                        // entry itself.
                        String brkname = selcolumnalias.get(i).split("\\s+")[(selcolumnalias.get(i).split("\\s+").length > 1) ? 1 : 0];

                        computecolumnarr = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(brkname);
                        // check if this column has compute.
                        if (null != computecolumnarr)
                        {
                            for (TreeMap computetreemap : computecolumnarr)
                            {
                                HashMap columntofnmap = null;

                                if ((computetreemap.get(computefunctions.get(j))) != null)
                                {
                                    columntofnmap = (HashMap) computetreemap.get(computefunctions.get(j));
                                }
                                else
                                {
                                    columntofnmap = (HashMap) computetreemap.get(getAlias(computefunctions.get(j)));
                                }

                                if (columntofnmap != null)
                                {
                                    ArrayList<String> fnarr = new ArrayList<String>();
                                    fnarr.addAll(columntofnmap.keySet());
                                    // search backwards from the distribution level for a compute function
                                    String func_appr_brkl = "";
                                    // The function is picked by its position in the key set of the
                                    // compute map. A distrlevel past the last function falls
                                    // back to the last one.
                                    for (int k = Math.min(distrlevel, fnarr.size() - 1); k >= 0; k--)
                                    {
                                        func_appr_brkl = fnarr.get(k);
                                        if (func_appr_brkl != null)
                                        {
                                            // found a necessary compute function
                                            break;
                                        }
                                    }

                                    groupidcalcstr = groupidwcolumns + " = BIN_TO_NUM(";
                                    groupidcalcstr = groupidcalcstr + genBitVectorStr(selcolumnalias.size());
                                    groupidcalcstr = groupidcalcstr + ")" + " THEN ";

                                    if (caseparttocompute.equalsIgnoreCase("Expression"))
                                    {
                                        // special handling for count: "number" becomes count(nvl(column, 0))
                                        if (func_appr_brkl.equalsIgnoreCase("number"))
                                        {
                                            groupidcalcstr = groupidcalcstr + "count(nvl(" + computefunctions.get(j) + ", 0))" + m_lineSeparator;
                                        }
                                        else
                                        {
                                            groupidcalcstr = groupidcalcstr + func_appr_brkl + "(" + computefunctions.get(j) + ")" + m_lineSeparator;
                                        }
                                    }
                                    else if (caseparttocompute.equalsIgnoreCase("Function"))
                                    {
                                        groupidcalcstr = groupidcalcstr + ((String) columntofnmap.get(func_appr_brkl)) + m_lineSeparator;
                                    }
                                    groupidcalcularray.add(groupidcalcstr);
                                }
                            }
                        }
                    }
                }

                String decode = "CASE " + m_lineSeparator;
                for (String gpcal : groupidcalcularray)
                {
                    decode = decode.concat("\t" + gpcal);
                }
                decode = decode.concat("END AS ");

                if (caseparttocompute.equalsIgnoreCase("Expression"))
                { // compute expression keeps the column alias
                    decode = decode.concat(getAlias(computefunctions.get(j)));
                }
                else
                { // for break function
                    decode = decode.concat(getAlias(computefunctions.get(j)) + "_CMPFN");
                }
                // append generated decode str to the original
                groupidstr = groupidstr + decode;
            }
            if (j < computefunctions.size() - 1)
            {
                groupidstr = groupidstr + ", " + m_lineSeparator;
            }
        }

        return groupidstr;
    }

    /**
     * Strips the alias from each select column, e.g. for "sum(sal) total" it returns "sum(sal)"
     * 
     * @param aliastrimmed
     * @return
     */
    private ArrayList<String> getOrigColsStripAlias(ArrayList<String> aliastrimmed)
    {
        // Keeps the first word of each multi-word entry and whole single-word entries.
        ArrayList<String> origcolarr = new ArrayList<>();

        // trim alias from sel column
        for (String selcol : aliastrimmed)
        {
            String[] arrSelCol = selcol.split("\\s+");
            String origcol = (arrSelCol.length > 1) ? arrSelCol[0] : selcol;
            origcolarr.add(origcol);
        }

        return origcolarr;
    }

    /**
     * For cleaner mapping of id of (orig col and alias) to label (which may be just col name or alias for compute expressions)
     * 
     * @param colsortalias
     * @return
     */
    private ArrayList<String> getAliasedOrOrigCols(ArrayList<String> colsortalias)
    {
        // Turns each entry into its alias, taking the third word of "COL AS alias" and the second
        // of "COL alias", or the entry itself.
        ArrayList<String> sortedcolfinalarr = new ArrayList<>();

        // trim alias from sel column
        for (String selcol : colsortalias)
        {
            String[] arrSelCol = selcol.split("\\s+");
            // 2 is for "COL AS alias", 1 is for "COL alias"
            String aliasorcol = (arrSelCol.length > 2) ? arrSelCol[2] : (arrSelCol.length > 1) ? arrSelCol[1] : selcol;
            sortedcolfinalarr.add(aliasorcol);
        }

        return sortedcolfinalarr;
    }

    /**
     * Returns the items of the list that do not equal the filter item, ignoring case.
     */
    private ArrayList<String> filterList(ArrayList<String> selcolumnalias, String filteritem)
    {
        // Returns a new list without the items equal to filteritem, ignoring case; the input list
        // is left unchanged.
        ArrayList<String> computefunctionarr = new ArrayList<>();
        // filter item
        for (String eachcol : selcolumnalias)
        {
            if (!eachcol.equalsIgnoreCase(filteritem))
            {
                computefunctionarr.add(eachcol);
            }
        }
        return computefunctionarr;
    }

    /**
     * Determines match of break and selcols to make decisions of appropriate sql.
     * 
     * @return boolean match
     */
    private boolean breakColandSelColOrderMatch()
    {
        // Returns true when the break columns, without REPORT, appear in the select list in the
        // same order as the BREAK commands. For SELECT dept, job, sal with BREAK ON dept ON job
        // the select list reduces to dept, job and the result is true; with BREAK ON job ON dept
        // it is false. Without BREAK commands it is false.
        boolean matchorfeature = false;
        ArrayList<String> selcolsinorder = new ArrayList<>();
        ArrayList<String> filteredcolarr = new ArrayList<>();
        ArrayList<String> breakcollist = new ArrayList<>();
        ArrayList<String> brkcolarr = new ArrayList<>();
        ArrayList<String> origcolarr = new ArrayList<>();
        // only when break cmds are defined
        if (m_scriptRunnerContext.getStoredBreakCmds().size() > 0)
        {
            brkcolarr.addAll(m_scriptRunnerContext.getStoredBreakCmds().keySet());
            // break columns without report
            breakcollist.addAll(filterList(brkcolarr, "report"));

            origcolarr.addAll(SqlRecognizer.getColumns(m_sql));
            for (int k = 0; k < origcolarr.size(); k++)
            {
                String origcol = origcolarr.get(k);
                // filter when orig id (alias, col name) match is not there
                boolean ismatch = false;
                for (int l = 0; l < breakcollist.size(); l++)
                {
                    String brkcol = breakcollist.get(l);
                    String origcolalias = origcol.split("\\s+")[(origcol.split("\\s+").length > 2) ? 2 : (origcol.split("\\s+").length > 1) ? 1 : 0];
                    if ((brkcol.equalsIgnoreCase(origcol)) || (brkcol.equalsIgnoreCase(origcolalias)))
                    {
                        ismatch = true;
                        break;
                    }
                    else
                    {
                        ismatch = false;
                    }
                }
                if (!ismatch)
                {
                    filteredcolarr.add(origcol);
                }
            }

            // mark match as true when brk list size and select list are equal and filteredcolarr is of zero size
            if ((origcolarr.size() == breakcollist.size()) && (filteredcolarr.size() == 0))
            {
                matchorfeature = true;
            }

            // remove the select columns that are not in the break cmd list, leaving the break columns
            // in select order.
            for (String eachselcol : filteredcolarr)
            {
                if (selcolsinorder.size() == 0)
                {
                    selcolsinorder = filterList(origcolarr, eachselcol);
                }
                else
                {
                    selcolsinorder = filterList(selcolsinorder, eachselcol);
                }
            }
        }

        // check for a wrong order in case of multiple breaks
        if (breakcollist.size() == selcolsinorder.size())
        {
            for (int f = 0; f < breakcollist.size(); f++)
            {
                // The first position where the orders differ returns false at once.
                matchorfeature = (breakcollist.get(f).equalsIgnoreCase(selcolsinorder.get(f)));
                if (!matchorfeature)
                {
                    return matchorfeature;
                }
            }
        }

        return matchorfeature;
    }

    /**
     * Generates the compute function columns for the report break.
     * 
     * @param selcolumnalias
     * @param computefunctions
     * @param distrlevel
     * @return
     */
    private String generateSQLForReportExpr(ArrayList<String> selcolumnalias, ArrayList<String> computefunctions, int distrlevel)
    {
        // For REPORT computes, builds one label column per compute column: the label text of the
        // function at the given level followed by alias_CMPFN, or NULL alias_CMPFN when that level
        // has no function. It returns an empty string when REPORT is not among the given columns.
        String groupidcomputeseq = "";

        if ((selcolumnalias.size() > 0) && findString(selcolumnalias, "report"))
        {
            for (int numofcol = 0; numofcol < computefunctions.size(); numofcol++)
            {
                String groupidcalcstr = "";
                for (int j = 0; j < selcolumnalias.size(); j++)
                {
                    // column is report
                    if (selcolumnalias.get(j).equalsIgnoreCase("report"))
                    {
                        ArrayList<TreeMap> computetreearr = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(selcolumnalias.get(j));
                        for (TreeMap computetreemap : computetreearr)
                        {
                            HashMap columntofnmap = null;

                            if ((computetreemap.get(computefunctions.get(numofcol))) != null)
                            {
                                columntofnmap = (HashMap) computetreemap.get(computefunctions.get(numofcol));
                            }
                            else
                            {
                                columntofnmap = (HashMap) computetreemap.get(getAlias(computefunctions.get(numofcol)));
                            }

                            ArrayList<String> fnarr = new ArrayList<String>();
                            boolean iscorrectfnposition = false;

                            if (columntofnmap != null)
                            {
                                fnarr.addAll(columntofnmap.keySet());
                                String func_appr_brkl = "";
                                if (fnarr.size() > distrlevel)
                                {
                                    for (int k = distrlevel; k >= 0; k--)
                                    {
                                        func_appr_brkl = fnarr.get(k);
                                        if (func_appr_brkl != null)
                                        {
                                            iscorrectfnposition = true;
                                            break;
                                        }
                                    }
                                }
                                // not add nvl
                                if (func_appr_brkl.length() > 0)
                                {
                                    groupidcalcstr = groupidcalcstr + ((String) columntofnmap.get(func_appr_brkl)) + " ";
                                }
                                else
                                {
                                    groupidcalcstr = groupidcalcstr + "NULL" + " ";
                                }
                                if (iscorrectfnposition)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                groupidcomputeseq = groupidcomputeseq + groupidcalcstr + getAlias(computefunctions.get(numofcol)) + "_CMPFN";

                if (numofcol < computefunctions.size() - 1)
                {
                    groupidcomputeseq = groupidcomputeseq + ", " + m_lineSeparator;
                }
            }
        }
        return groupidcomputeseq;
    }

    /**
     * Used at report level
     * 
     * @param selcolumnalias
     * @param computefunctions
     * @param distrlevel
     * @return
     */
    private String generateComputeForColumn(ArrayList<String> selcolumnalias, ArrayList<String> computefunctions, int distrlevel)
    {
        // For REPORT computes, builds one aggregate column per compute column at the given
        // function level, such as sum(sal) AS sal, with "number" written as count(nvl(col, 0)) and
        // NULL AS alias when that level has no function.
        String groupidcomputeseq = "";

        if ((selcolumnalias.size() > 0) && findString(selcolumnalias, "report"))
        {
            for (int numofcol = 0; numofcol < computefunctions.size(); numofcol++)
            {
                for (int j = 0; j < selcolumnalias.size(); j++)
                {
                    // column is report
                    if (selcolumnalias.get(j).equalsIgnoreCase("report"))
                    {
                        // Parse stored compute cmds for report breaks
                        ArrayList<TreeMap> computetreearrray = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(selcolumnalias.get(j));
                        boolean iscorrectfnposition = false;
                        for (TreeMap computetreemap : computetreearrray)
                        {
                            HashMap columntofnmap = null;

                            if ((computetreemap.get(computefunctions.get(numofcol))) != null)
                            {
                                columntofnmap = (HashMap) computetreemap.get(computefunctions.get(numofcol));
                            }
                            else
                            {
                                columntofnmap = (HashMap) computetreemap.get(getAlias(computefunctions.get(numofcol)));
                            }

                            ArrayList<String> fnarr = new ArrayList<String>();

                            if (columntofnmap != null)
                            {
                                fnarr.addAll(columntofnmap.keySet());

                                String func_appr_brkl = "";
                                if (fnarr.size() > distrlevel)
                                {
                                    for (int k = distrlevel; k >= 0; k--)
                                    {
                                        func_appr_brkl = fnarr.get(k);
                                        if (func_appr_brkl != null)
                                        {
                                            iscorrectfnposition = true;
                                            break;
                                        }
                                    }
                                }
                                // not add nvl
                                if (func_appr_brkl.length() > 0)
                                {
                                    if (func_appr_brkl.equalsIgnoreCase("number"))
                                    {
                                        groupidcomputeseq = groupidcomputeseq + "count(nvl(" + computefunctions.get(numofcol) + ", 0))" + " AS " + getAlias(computefunctions.get(numofcol));
                                    }
                                    else
                                    {
                                        groupidcomputeseq = groupidcomputeseq + func_appr_brkl + "(" + computefunctions.get(numofcol) + ")" + " AS " + getAlias(computefunctions.get(numofcol));
                                    }
                                }
                                else
                                {
                                    groupidcomputeseq = groupidcomputeseq + "NULL" + " AS " + getAlias(computefunctions.get(numofcol));
                                }
                                if (iscorrectfnposition)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (numofcol < computefunctions.size() - 1)
                {
                    groupidcomputeseq = groupidcomputeseq + ", " + m_lineSeparator;
                }
            }
        }
        return groupidcomputeseq;
    }

    /**
     * Generate a bit vector of numoparams bits where the bits up to index truldxtoidx are 0 and the rest are 1
     * 
     * @param truldxtoidx
     * @param numoparams
     * @return
     */
    private String genBitVectorStr(int truldxtoidx, int numoparams)
    {
        // Builds a vector of numoparams bits, zeros up to and including index truldxtoidx and ones
        // after it; for index 0 of 3 it gives "0, 1, 1".
        String bitvector = "";

        String[] a = new String[numoparams];
        Arrays.fill(a, "1");

        for (int v = 0; v < numoparams; v++)
        {
            if (v <= truldxtoidx)
            {
                a[v] = "0";
            }
        }
        bitvector = join(", ", a);

        return bitvector;
    }

    /**
     * Generate a bit vector of numend consecutive 0
     * 
     * @param numend
     * @return string of bit vector
     */
    private String genBitVectorStr(int numend)
    {
        // Builds a vector of numend zeros, such as "0, 0" for 2; no entries gives an empty string.
        String bitvector = "";
        String[] a = new String[numend];
        Arrays.fill(a, "0");
        bitvector = join(", ", a);
        return bitvector;
    }

    /**
     * Find the column whose compute cmds have a label matching the given text
     * 
     * @param origselcollist
     *            , original column name or col name with alias
     * @param actualcollistwithcollist
     *            , label to look for
     * @return
     */
    private String findColumnfromComputelabel(ArrayList<String> origselcollist, String actualcollistwithcollist)
    {
        // Each aliased column's COMPUTE commands are searched for a function whose label, without
        // quotes, equals the given text.
        String selcolignorefn = "";
        boolean ismatch = false;

        ArrayList<String> aliased_or_orignalcols = getAliasedOrOrigCols(origselcollist);
        for (int eachcol = 0; eachcol < aliased_or_orignalcols.size(); eachcol++)
        {
            String orig_or_col_alias = aliased_or_orignalcols.get(eachcol);
            selcolignorefn = orig_or_col_alias;

            // find match in compute command for this col alias
            ArrayList<TreeMap> computetreearr = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(selcolignorefn);
            for (TreeMap<String, HashMap> eachfnmap : computetreearr)
            {
                for (String eachkey : eachfnmap.keySet())
                {
                    HashMap<String, String> compmap = (HashMap<String, String>) eachfnmap.get(eachkey);

                    for (String eachfn : compmap.keySet())
                    {
                        // compare the label without quotes
                        ismatch = actualcollistwithcollist.equalsIgnoreCase(compmap.get(eachfn).replaceAll("'", ""));
                        if (ismatch)
                        {
                            break;
                        }
                    }
                    if (ismatch)
                    {
                        break;
                    }
                }
                if (ismatch)
                {
                    break;
                }
            }
            if (ismatch)
            {
                break;
            }
        }

        // at this point if ismatch is true selcolignorefn will have alias/column name,
        if (ismatch)
        {
            return selcolignorefn;
        }

        // or the last column checked, or an empty string when there are none

        return selcolignorefn;
    }

    /**
     * Matches each displayed column against the BREAK keys by alias, by COLUMN heading, or by the
     * alias cut to the column width. Each match records the break column, its NODUP flag and its
     * 1-based rank among the BREAK keys. A ROW break is added as the pseudo column "row", and the
     * break and select order match is stored. Entries are added to the maps on every call.
     */
    private void populateBreakCmdInfo()
    {
        LinkedHashMap<String, ArrayList<String>> storedbrkcmd = m_scriptRunnerContext.getStoredBreakCmds();
        HashMap<String, ArrayList<String>> storedformatcmds = m_scriptRunnerContext.getStoredFormatCmds();
        if (m_columns != null)
        {
            // store map of break cmd, nodup. //
            if (storedbrkcmd.size() > 0)
            {

                for (int i = 1; i < m_columns.length; i++)
                {
                    // get  column name and compare against break col list and then assign.
                    String columnname = m_columns[i];

                    int rank = 0;
                    for (String breakcol : storedbrkcmd.keySet())
                    {
                        String break_aliasorcol = getAlias(breakcol);
                        rank = rank + 1;
                        if (columnname.equalsIgnoreCase(break_aliasorcol) || columnname.equalsIgnoreCase(getHeading(break_aliasorcol, storedformatcmds))
                                || ((break_aliasorcol.length() > m_colsizes[i] ? break_aliasorcol.substring(0, m_colsizes[i]) : break_aliasorcol).equalsIgnoreCase(columnname)))
                        {
                            m_breakcolumns.add(breakcol);
                            m_column_to_brkcol.put(columnname, breakcol);
                            m_brkcol_to_nodup.put(breakcol, storedbrkcmd.get(breakcol).contains("nodup"));
                            m_brkcol_to_rank.put(breakcol, rank);
                            break;
                        }
                    }
                }
            }
        }

        // if row was defined for a compute, adding row to the break columns list for easy processing purpose.
        // Do not check if has row in the break loop because we break as soon as its found.
        if (Break.hasRowElement(storedbrkcmd))
        {
            // row col, non functional define
            m_breakcolumns.add("row");
        }

        // Set m_breakandselorderMatch corresponding to the order of break cmds & select columns
        m_breakandselorderMatch = breakColandSelColOrderMatch();
    }

    /**
     * Map each break column that has computes to its compute functions and labels
     */
    private void populateBreakColumnsToComputeLabel()
    {
        // Fills the break-to-label, break-to-function and break-to-function-label maps from the
        // compute commands of every break column with computes; labels are stored without quotes.
        if (m_brkcmptcolumns.size() > 0)
        {
            // for each break columns
            for (int i = 0; i < m_brkcmptcolumns.size(); i++)
            {
                String breakcol = m_brkcmptcolumns.get(i);
                // get all compute for each break column
                ArrayList<TreeMap> computetressarray = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(breakcol);
                if (computetressarray != null)
                {
                    // for each compute subject to current break column
                    for (TreeMap<String, HashMap> treemap : computetressarray)
                    {
                        for (String eachbreak : treemap.keySet())
                        {
                            HashMap<String, String> computemap = (HashMap<String, String>) treemap.get(eachbreak);
                            for (String eachfn : computemap.keySet())
                            {
                                String label = (computemap.get(eachfn)).replaceAll("'", "");
                                // put break column to label info
                                m_brkcol_to_cmplbl.put(breakcol, label);
                                m_brkcol_to_cmpfn.put(breakcol, eachfn); // the last function wins when a break has many
                                HashMap fnToCompLabelMap = m_brkcol_to_cmpfnlbl.get(breakcol);
                                if (fnToCompLabelMap == null)
                                {
                                    fnToCompLabelMap = new HashMap<>();
                                }
                                fnToCompLabelMap.put(eachfn, label);
                                m_brkcol_to_cmpfnlbl.put(breakcol, fnToCompLabelMap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Populate column to break compute column mapping
     */
    private void mapSelColstoBreakColumns()
    {
        // compute aggreagated break column information if found for this break columns.
        int breakcount = m_brkcmptcolumns.size();

        // for each sel col and break col to find out exact mapping
        HashMap<String, ArrayList<String>> storedformatcmds = m_scriptRunnerContext.getStoredFormatCmds();
        // Maps each displayed column to the first break-with-compute column whose alias, COLUMN
        // heading or alias cut to the column width equals it, ignoring case.
        for (int i = 1; i < m_columns.length; i++)
        {
            // get  column name and compare against break col list and then assign.
            String columnname = m_columns[i];
            // for each sel col and break col to find out exact mapping
            for (int j = 0; j < breakcount; j++)
            {
                String breakcol = m_brkcmptcolumns.get(j);
                String break_aliasorcol = getAlias(breakcol);
                if (columnname.equalsIgnoreCase(break_aliasorcol) || columnname.equalsIgnoreCase(getHeading(break_aliasorcol, storedformatcmds))
                        || ((break_aliasorcol.length() > m_colsizes[i] ? break_aliasorcol.substring(0, m_colsizes[i]) : break_aliasorcol).equalsIgnoreCase(columnname)))
                {
                    m_column_to_brkcmptcol.put(columnname, breakcol);
                    break;
                }
            }
        }
    }

    /**
     * Populate column to compute column mapping
     */
    private void mapSelColstoComputeColumns()
    {
        // Maps each displayed column to the first compute column whose alias or COLUMN heading
        // equals it, ignoring case.
        int computecount = m_computecolumns.size();
        HashMap<String, ArrayList<String>> storedformatcmds = m_scriptRunnerContext.getStoredFormatCmds();
        // for each sel col and compute col to find out exact mapping
        for (int i = 1; i < m_columns.length; i++)
        {
            // get  column name and compare against compute col list and then assign.
            String columnname = m_columns[i];
            // for each sel col and compute col to find out exact mapping
            for (int j = 0; j < computecount; j++)
            {
                String computecol = m_computecolumns.get(j);
                String break_aliasorcol = getAlias(computecol);
                if (columnname.equalsIgnoreCase(break_aliasorcol) || columnname.equalsIgnoreCase(getHeading(break_aliasorcol, storedformatcmds)))
                {
                    m_column_to_cmpcol.put(columnname, computecol);
                    break;
                }
            }
        }
    }

    /**
     * Returns the concatenation of the string representations of the elements of the provided Iterable with the provided CharSequence (delimiter) between each element
     * 
     * @param delimiter
     * @param elements
     * @return
     */
    private String join(CharSequence delimiter, Iterable<? extends CharSequence> elements)
    {
        // Joins the elements with the delimiter through StrJoin; an empty sequence gives an empty
        // string and null arguments throw NullPointerException.
        Objects.requireNonNull(delimiter);
        Objects.requireNonNull(elements);

        StrJoin joiner = new StrJoin(delimiter);
        for (CharSequence cs : elements)
        {
            joiner.add(cs);
        }
        return joiner.toString();
    }

    /**
     * Returns the concatenation of the string representations of the provided elements with the provided CharSequence (delimiter) between each element
     * 
     * @param delimiter
     * @param elements
     * @return
     */
    public String join(CharSequence delimiter, CharSequence... elements)
    {
        // Joins the given elements with the delimiter, so join(", ", "a", "b") gives "a, b"; null
        // arguments throw NullPointerException.
        Objects.requireNonNull(delimiter);
        Objects.requireNonNull(elements);

        StrJoin joiner = new StrJoin(delimiter);
        for (CharSequence cs : elements)
        {
            joiner.add(cs);
        }
        return joiner.toString();
    }

    /**
     * Joins character sequences with a delimiter, a prefix and a suffix
     */
    public final class StrJoin
    {
        /**
         * Prefix, delimiter and suffix are converted to Strings once in the constructor.
         */
        private final String prefix;
        private final String delimiter;
        private final String suffix;

        /**
         * Returned while nothing has been added: the prefix followed by the suffix, such as "()".
         */
        private String emptyValue;

        /**
         * Built lazily on the first add, starting with the prefix; null means nothing has been
         * added yet.
         */
        private StringBuilder value;

        /**
         * Joiner with no prefix or suffix.
         */
        public StrJoin(CharSequence delimiter)
        {
            this(delimiter, "", "");
        }

        /**
         * Null prefix, delimiter or suffix throws NullPointerException with the matching message.
         */
        public StrJoin(CharSequence delimiter, CharSequence prefix, CharSequence suffix)
        {
            Objects.requireNonNull(prefix, "The prefix must not be null");
            Objects.requireNonNull(delimiter, "The delimiter must not be null");
            Objects.requireNonNull(suffix, "The suffix must not be null");

            // make defensive copies of arguments
            this.prefix = prefix.toString();
            this.delimiter = delimiter.toString();
            this.suffix = suffix.toString();
            this.emptyValue = this.prefix + this.suffix;
        }

        /**
         * Adds the delimiter before every element except the first, and starts the builder with
         * the prefix on the first call.
         */
        private StringBuilder prepareBuilder()
        {
            if (value != null)
            {
                value.append(delimiter);
            }
            else
            {
                value = new StringBuilder().append(prefix);
            }

            return value;
        }

        /**
         * Appends one element and returns the joiner so calls can be chained.
         */
        public StrJoin add(CharSequence newElement)
        {
            prepareBuilder().append(newElement);
            return this;
        }

        /**
         * Adds the suffix to a copy of the text and then resets the builder to its earlier length,
         * so more elements can still be added; a joiner with "(", ")" and elements a and b gives
         * "(a, b)".
         */
        @Override
        public String toString()
        {
            if (value == null)
            {
                return emptyValue;
            }
            else
            {
                if (suffix.equals("")) { return value.toString(); }

                int initialLength = value.length();
                String result = value.append(suffix).toString();
                // reset value to pre-append initialLength
                value.setLength(initialLength);

                return result;
            }
        }
    }
}
