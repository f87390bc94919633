package oracle.dbtools.db;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import oracle.dbtools.raptor.newscriptrunner.commands.BottomTitle;
import oracle.dbtools.raptor.newscriptrunner.commands.TopTitle;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.NUMBER;

/**
 * Renders result sets in SQL*Plus style. It follows LINESIZE, PAGESIZE, COLSEP and the top and
 * bottom titles, wrapping columns and headers that exceed the line size.
 */
public class SQLPLUSCmdFormatter extends ResultSetFormatter {

    private static final String m_lineSeparator = System.getProperty("line.separator");

    /**
     * -1 means not set. Titles and headers are only produced once LINESIZE is above 0 and PAGESIZE
     * is 0 or more.
     */
    private int m_linesize = -1;
    private int m_pagesize = -1;
    private String m_colsep = "";
    private TopTitle m_TopTitle = null;
    private BottomTitle m_BottomTitle = null;
    private String[] m_columns = null;
    private String[] m_formattedcols = null;
    private Integer[] m_colsizes = null;

    private int m_delim_lnsize = -1;

    /**
     * Callers pass the name lower-cased, matching the keys of _COLUMNSPRM. Settings are scanned in
     * order, so an "off" before a "noprint" keeps the column printed.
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
    private HashMap<Integer, Integer> m_nls_formats = new HashMap<Integer, Integer>();
    /*
     * Display size of the NLS format for date, time and timestamp columns, cached per column type
     */
    private int getDateTimeDisplaySize(Connection connection, int ctype) {
        if (m_nls_formats.containsKey(ctype)) {
            return m_nls_formats.get(ctype).intValue();
        }

        String DateTimeDisplay = "";
        if (ctype == Types.DATE) {
            DateTimeDisplay = NLSProvider.getProvider(connection).getDateFormat();
        } else if (ctype == Types.TIME) {
            // TIME uses a fixed format: 14 characters plus 7 for XFF gives 21.
            DateTimeDisplay = "HH.MI.SSXFF am";
        } else if (ctype == Types.TIMESTAMP) {
            DateTimeDisplay = NLSProvider.getProvider(connection).getTimeStampFormat();
        } else if (ctype == oracle.jdbc.OracleTypes.TIMESTAMPTZ) {
            DateTimeDisplay = NLSProvider.getProvider(connection).getTimeStampWithTimeZoneFormat();
        } else if (ctype == oracle.jdbc.OracleTypes.TIMESTAMPLTZ) {
            // TIMESTAMP WITH LOCAL TIME ZONE uses a fixed width of 35 without asking the NLS
            // provider.
            m_nls_formats.put(ctype, 35);
            return 35;
        }

        int DEFAULTFORMATSIZE = queryFormatLength(connection, DateTimeDisplay);
        m_nls_formats.put(ctype, DEFAULTFORMATSIZE);
        return DEFAULTFORMATSIZE;
    }


    private int queryFormatLength(final Connection connection, String format) {
        String fmt = "";
        // Without a connection the format is ignored and the width is 0.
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
                // The header is added only when the top title and the header fit together within
                // PAGESIZE. With PAGESIZE 0 only the (empty) title is kept, which suppresses the
                // header.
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
     * Counts title lines using page 1. When the TTITLE or BTITLE flags are set, the matching title
     * object must be non-null.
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


    private int getTopTitleLength() {
        int toptitlelines = 0;
        if ( (m_pagesize > 0)) {
            if (m_scriptRunnerContext.getTTitleFlag()) {
                toptitlelines += numberofLines(m_TopTitle.getTitle(m_scriptRunnerContext, 1));
            }
        }
        return toptitlelines;
    }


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
        // The separator is quoted with \Q and \E so that characters such as "|" or "." in COLSEP
        // are split on literally rather than read as regex syntax.
        String colsep = "\\Q" + m_colsep + "\\E";
        String[] cols  = columnsp.toString().split(colsep);
        String[] _cols = line.toString().split(colsep);

        if (columnsp != null || columnsp.length() > 0) {
            if (m_columns.length > 2) {
                // Column index 0 is unused here and in the size arrays, matching the 1-based JDBC
                // column numbering. With sizes 10 and 20 and COLSEP "|", the first two columns
                // need 31; a LINESIZE below that prints every column on its own line.
                for (int j = 1; j < 3; j++) { // if the first two columns do not fit, every column goes on its own line
                    preline_total_size += colsizes[j];
                    if (j < 2) // only first two columns and m_colsep
                        preline_total_size += m_colsep.length();
                }
            }

            if (m_linesize < preline_total_size) {
                for (int _k = 1; _k < m_formattedcols.length; _k++) {
                    if (m_formattedcols[_k] != null) {
                        lineformattedcols.append(m_formattedcols[_k].replaceAll("\\s+$", ""));
                        lineformattedcols.append(m_lineSeparator);
                        jrnl_count++;
                        // Data values are only interleaved when the split row has exactly one
                        // entry per formatted column; otherwise only the formatted headers are
                        // written.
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

                    // Adding the separator width back lets a column fit exactly at the line end,
                    // since the last column on a line needs no trailing separator.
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
                        int indx = lineformattedcols.indexOf(data);
                        if (indx > -1) { // find if the string is present in the processed data
                            if (k > 1 && k <= colsizes.length-1) {
                                if (dc == 0) {
                                    // The column that overflowed is stepped back so that it is
                                    // retried at the start of the next output line, with the line
                                    // budget reset below.
                                    k--; // reprocess the current column
                                    // The trailing separator is swapped for spaces of equal width,
                                    // so the replaced text keeps its length and the offsets into
                                    // the line stay aligned.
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
                            linesize = m_linesize; // reset to the default line size
                        }
                    }
                }
            }
        }

        // Single-line output is given a trailing separator so that callers can append the next row
        // directly.
        if (lineformattedcols.length() > 0 && (numberofLines(lineformattedcols) == 1 && lineformattedcols.indexOf(m_lineSeparator)==-1)) {
            lineformattedcols.append(m_lineSeparator);
        }
        // jrnl_count is an Integer passed by value, so increments inside this method reach the
        // caller only through this return value.
        return jrnl_count;
    }


    /**
     * Packs column headers into lines no wider than m_delim_lnsize. When a column overflows, the
     * collected headers are written through multilineHeader, then their dash underline, and the
     * column is retried on a fresh line.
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
                    // A placeholder at index 0 keeps these lists 1-based like colsizes, which
                    // multilineHeader receives.
                    if (fcols == null) { fcols = new ArrayList<String>(); fcols.add(""); } // index zero is ignored
                    if (fsize == null) { fsize = new ArrayList<Integer>(); fsize.add(0); } // index zero is ignored
                    fcols.add(_columns[k]);

                    fsize.add(colsizes[k]);
                    char[] c = new char[colsizes[k]];
                    Arrays.fill(c, '-');
                    line.append(String.copyValueOf(c));
                    line.append(m_colsep);
                    // Stepping back once on the last column forces one more pass into the flush
                    // branch, because that branch is only reached when linesize goes negative or
                    // dc is set.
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

                    // The underline's trailing separator is dropped so that the dash line ends on
                    // the last dash.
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
     * Replaces the last m_colsep.length() characters with the same number of spaces. With "|", "ab
     * |" becomes "ab  ". A string without the separator anywhere yields "".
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
     * Columns with a null size are skipped. Any single column wider than LINESIZE makes the line
     * size invalid.
     */
    private boolean isAValidLinesize() { // every column has to fit in the line size
        for (int j = 1; j < m_colsizes.length; j++) {
            if (m_colsizes[j] != null) {
                if (m_linesize < m_colsizes[j]) { return false;}
            }
        }
        return true;
    }

    private int numberofLines(final StringBuffer text) {
        if (text != null && text.length() > 0) {
            // StringTokenizer treats each separator character as a delimiter and merges runs of
            // them, so "\r\n" counts once and blank lines are not counted. Empty or null text
            // gives 0.
            StringTokenizer tokens = new StringTokenizer(text.toString(), m_lineSeparator);
            return tokens.countTokens();
        }
        return 0;
    }

    /**
     * Enlarges PAGESIZE so a page can hold its titles plus at least two rows. PAGESIZE 1 with
     * fwriteln 3 gives 5. PAGESIZE at or below fwriteln gives 2 + fwriteln. With 3 header and
     * title lines, 2 bottom-title lines and PAGESIZE 4, the result is 7.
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
     * Compares one character at a time, so a patt longer than one character never matches.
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

    static class RomanUtil {
        private static LinkedHashMap<Integer, String> m_int_to_roman = new LinkedHashMap<Integer, String>();

        /**
         * Only 1 to 3999 are converted; anything else yields "". Re-putting existing keys keeps
         * the LinkedHashMap insertion order, so the greedy loop always sees values from largest to
         * smallest. For example, 1994 gives M, CM, XC, IV, that is "MCMXCIV".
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
         * The numeral is right-justified in fw characters, so 8 with fw 5 gives " VIII". If it is
         * out of range or too wide, fw '#' characters are returned instead.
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

    private int formattedNUMBERLength (String fmt){
        int digits_after_point = 10;
        String num = "";
        int ln = 0;

        NUMBER nval = new NUMBER(digits_after_point);

        // TM, TM9, TMe and TME have a fixed width, RN too
        try {
            // TM, TM9, TME and tme are case-insensitive on "tm" and get a fixed width of 64. RN
            // gets 15, the length of the longest numeral in range, 3888 (MMMDCCCLXXXVIII).
            if (fmt.matches("(?i:tm)(?:|9|e|E)")) {
                ln = 48+8+1+1+6;
            } else if (fmt.matches("(?i:rn)")) {
                ln = 15;
            } else {
                // Other formats are measured by formatting the sample value 10. A format the
                // NUMBER class rejects gives width 0.
                num = nval.toFormattedText(fmt, null);
                ln = num.length();
            }
        } catch (SQLException sex){
            ln = 0;
        }
        return ln;
    }

    private String formattedFLOAT (Connection conn, final float val, String numfmt, int colsize) throws SQLException {
        // Zero always returns "0", whatever the column size.
        if (val == 0) { return "0"; }
        DecimalFormat decfmt = new DecimalFormat();
        String newVal = "";
        int EXPLEN = 7;

        // Seven characters are reserved for the mantissa's leading digit, the point and the
        // exponent. Columns of 7 or less become all '#'.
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


        // With colsize 10 the pattern is "0.###E000", so 1500f formats as "1.5E003".
        decfmt = new DecimalFormat(java.text.MessageFormat.format(DEFPTS, TRAILING));
        String expnt = decfmt.format((float)val);

        String x[] = expnt.split("E");
        String y = "+";
        // DecimalFormat writes only a minus sign in the exponent, so a "+" is inserted for
        // positive exponents: "1.5E+003", but "2.5E-001".
        if (x[1].startsWith("-")) {
            y = "";
        }
        expnt = x[0] + "E" + y + x[1];
        return expnt;

    }
}
