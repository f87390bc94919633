/*
 * Writes query results as a ttBulkCp loader file. start checks that the encoding is UTF-8 and then
 * writes the directive header, a generation comment and "#end". It then reads the column names,
 * and for TimesTen the column types, and lists them as comment lines. After that, each printColumn
 * call writes one comma-separated field, chosen by the column's SQL type, and endRow ends the
 * line. The column names and types filled by start are read by printColumn, so start must finish
 * first. For TimesTen, setTableName must come before start because the type lookup uses that name.
 */
package oracle.dbtools.raptor.timesten.format;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.query.QueryCache;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.commands.BuiltInProcedure;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.i18n.util.LocaleMapper;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Writes result data to a file in the ttBulkCp loader format.
 */
public class TimesTenLoaderFormatter extends GenericResultsFormatter {

    /** Save the current table name. */
    private String theTableName;

    /** Column names for current table. */
    private List<String> theColumnNames;

    /** Column types for current table. */
    private Map<String, String> theColumnTypes;

    /** Logger object. */
    private final static Logger theLogger = Logger.getLogger(TimesTenLoaderFormatter.class.getPackage().getName());

    /**
     * Creates new object TimesTenLoaderFormatter.
     */
    public TimesTenLoaderFormatter() {
        super("TTBULKCP", Messages.getString("TimesTenLoaderFormatter.LoaderFile"), "dump");
    }

    @Override
    public void setTableName(final String name) {
        theTableName = name;
    }

    @Override
    public void start() throws IOException {

        // The Java encoding name is mapped to an Oracle character set name, and the Java name is
        // kept when no mapping exists. AL32UTF8 and US7ASCII are then turned back into Java names
        // for the NCHARENCODING directive, while other names pass through unchanged.
        String databaseEncoding = LocaleMapper.getOraCharacterSet(LocaleMapper.JAVA, getEncode());

        if (databaseEncoding == null) {
            databaseEncoding = getEncode();
        }

        String useEncoding;
        if (databaseEncoding.equalsIgnoreCase("AL32UTF8")) {
            useEncoding = "UTF-8";
        } else if (databaseEncoding.equalsIgnoreCase("US7ASCII")) {
            useEncoding = "ASCII";
        } else {
            useEncoding = databaseEncoding;
        }

        // The check is a case-insensitive substring test for "utf-8". A name such as "UTF8", with
        // no hyphen, fails it, shows the error dialog and returns before anything is written or
        // any column data is read.
        if (!useEncoding.toLowerCase().contains("utf-8")) {
            MessageDialog.error(
                null,
                Messages.getString("TimesTenLoaderFormatter.wrongEncoding"),
                Messages.getString("TimesTen.common.error"), null);
            return;
        }
        // QUOTES=1 matches the double-quoted strings written by printColumnWithDoubleQuotes.
        // TimesTen gets DATEMODE=TIMESTAMP, Oracle gets TSFORMAT=Oracle, and a connection that is
        // neither gets no directives.
        if (isTimesTen()) {
            write("##ttBulkCp:FSEP=,:QUOTES=1" + getLineTerminator());
            write("##ttBulkCp:CHARACTERSET=" + databaseEncoding + getLineTerminator());
            write("##ttBulkCp:NCHARENCODING=" + useEncoding + getLineTerminator());
            write("##ttBulkCp:DATEMODE=TIMESTAMP" + getLineTerminator());
        } else if (isOracle()) {
            write("##ttBulkCp:FSEP=,:QUOTES=1:TSFORMAT=Oracle" + getLineTerminator());
            write("##ttBulkCp:CHARACTERSET=" + databaseEncoding + getLineTerminator());
            write("##ttBulkCp:NCHARENCODING=" + useEncoding + getLineTerminator());
        }

        // Lines starting with a single '#' are comments; the column list written by
        // printColumnData follows the "#end" line.
        write("#Generated at : " + new Timestamp(System.currentTimeMillis()).toString() + getLineTerminator());
        write("#end" + " " + getLineTerminator());
        printColumnData();
    }

    @Override
    public void startRow() throws IOException {
        // Empty
    }

    /**
     * A null value writes an empty field, and a field after the first is prefixed with a comma.
     * For example, the value a"b in position 2 is written as ,"a\"b".
     */
    public void printColumnWithDoubleQuotes(final Object val, final int pos, final int rows) throws IOException {

        String v = "";
        if (val != null) {
            v = "\"" + cleanString((getValue(val)).toString()) + "\"";
        }
        write(pos == 0 ? v : "," + v);
    }

    public void printColumnWithoutQuotes(Object val, int pos, int rows) throws IOException {

        String v = "";
        if (val != null) {
            v = (getValue(val)).toString();
        }
        write(pos == 0 ? v : "," + v);
    }

    /**
     * The BLOB is streamed into braces as hex, 128 KiB at a time, so the whole value is never held
     * in memory. A null value becomes NULL. A SQLException is logged and not rethrown, so the row
     * goes on with whatever hex was already written.
     */
    public void printBlobColumn(Object val, int pos, int rows) throws IOException {

        Object value = getValue(val);

        if (value == null) {
            write(pos == 0 ? "NULL" : ",NULL");
        } else if (value instanceof Blob blob) {
            InputStream is = null;
            try {

                if (pos > 0) {
                    write(",");
                }

                write("{");
                is = blob.getBinaryStream();

                int buff_len = (1024 * 128);
                byte buff[] = new byte[buff_len];

                int bytes;

                // Only the first 'bytes' entries are encoded, because a short final read leaves
                // old data in the rest of the buffer.
                while ((bytes = is.read(buff)) != -1) {
                    write(BuiltInProcedure.toHexString(buff, bytes));
                }

            } catch (IOException ex) {
                // It should never happen since we are reading
                // from Blob object
                theLogger.log(Level.SEVERE, "Read/write failed while writing BLOB data", ex);
                throw ex;
            } catch (SQLException ex) {
                // It should never happen since we are reading
                // from Blob object
                theLogger.log(Level.SEVERE, "SQL exception while writing BLOB data", ex);
            } finally {
                // The closing brace is written even after a failure so the field stays closed; if
                // the IOException came from write itself, this write may fail too.
                write("}");
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        // Ignored
                    }
                }

            }
        } else {
            // A value that is not a Blob writes nothing for this field, not even its separator;
            // only the type and the current stack are logged.
            theLogger.log(Level.SEVERE, "Internal error, unexpected object type:" + value.getClass().getName());

            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            for (StackTraceElement e : elements) {
                theLogger.log(Level.SEVERE, e.toString());
            }
        }
    }

    /**
     * Streams the CLOB as one double-quoted field. When a read returns fewer than 128 Ki chars,
     * the buffer is replaced by an exact-length copy, so new String(buff) never takes in stale
     * characters. Later reads then use that smaller buffer: after a 100-char read, each further
     * chunk holds at most 100 chars.
     */
    public void printClobColumn(final Object val, final int pos, final int rows) throws IOException {
        Clob clob = (Clob) getValue(val);

        Reader reader = null;
        try {
            if (pos > 0) {
                write(",");
            }
            write("\"");
            reader = clob.getCharacterStream();
            int buffLen = (1024 * 128);
            char buff[] = new char[buffLen];

            int len;
            while ((len = reader.read(buff)) != -1) {
                if (len < buffLen) {
                    char[] subBuff;
                    subBuff = new char[len];
                    System.arraycopy(buff, 0, subBuff, 0, len);
                    buff = subBuff;
                }
                // Escaping each chunk on its own gives the same text as escaping the whole value,
                // because cleanString replaces single characters and never depends on neighbours.
                write(cleanString(new String(buff)));
            }

        } catch (IOException ex) {
            // It should never happen, as we are reading from
            // Clob and not from a stream
            theLogger.log(Level.SEVERE, "Read/write failed while writing CLOB data", ex);
            throw ex;
        } catch (SQLException ex) {
            // It should never happen, as we are reading from
            // Clob and not from a stream
            theLogger.log(Level.SEVERE, "SQL exception while writing CLOB data", ex);
            theLogger.log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
        } finally {
            write("\"");
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Same streaming and quoting as printClobColumn, applied to an NClob.
     */
    public void printNclobColumn(final Object val, final int pos, final int rows) throws IOException {

        NClob clob = (NClob) getValue(val);

        Reader reader = null;
        try {
            if (pos > 0) {
                write(",");
            }
            write("\"");
            reader = clob.getCharacterStream();
            int buffLen = (1024 * 128);
            char buff[] = new char[buffLen];

            int len;
            while ((len = reader.read(buff)) != -1) {
                if (len < buffLen) {
                    char[] subBuff;
                    subBuff = new char[len];
                    System.arraycopy(buff, 0, subBuff, 0, len);
                    buff = subBuff;
                }
                write(cleanString(new String(buff)));
            }

        } catch (IOException ex) {
            // It should never happen, as we are reading from
            // NClob and not from a stream
            theLogger.log(Level.SEVERE, "Read/write failed while writing NCLOB data", ex);
            throw ex;
        } catch (SQLException ex) {
            // It should never happen, as we are reading from
            // NClob and not from a stream
            theLogger.log(Level.SEVERE, "SQL exception while writing NCLOB data", ex);
            theLogger.log(Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
        } finally {
            write("\"");
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // Ignored
                }
            }
        }
    }

    /**
     * For non-Oracle connections, getValue has already turned byte arrays into hex text, which is
     * wrapped in braces here; null becomes NULL.
     */
    public void printBinaryColumn(final Object val, final int pos, final int rows) throws IOException {

        String v = "";

        Object obj = getValue(val);
        if (obj != null) {
            v = "{" + cleanString(obj.toString()) + "}";
        } else {
            v = "NULL";
        }

        write(pos == 0 ? v : "," + v);
    }

    @Override
    public void printColumn(final Object val, final int pos, final int rows) throws IOException {

        // pos is zero-based and indexes both the column names and getDataType. A null value of any
        // type is written as NULL before the type is looked at.
        String columnName = theColumnNames.get(pos);
        if (val == null) {
            if (pos > 0) {
                write(",");
            }
            write("NULL");
            return;
        }

        switch (getDataType(pos)) {
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.CHAR:

            // On TimesTen, a character column whose metadata type is ROWID is written without
            // quotes. For example, if the type map holds ID mapped to ROWID, that column's value
            // goes out unquoted.
            if (isTimesTen() && theColumnTypes.get(columnName) != null
                && theColumnTypes.get(columnName).equalsIgnoreCase("ROWID")) {
                printColumnWithoutQuotes(val, pos, rows);
            } else {
                printColumnWithDoubleQuotes(val, pos, rows);
            }
            break;
        case Types.BLOB:
            printBlobColumn(val, pos, rows);
            break;
        case Types.CLOB:
            // String values of CLOB and NCLOB columns are written as quoted strings.
            if (!(val instanceof java.lang.String)) {
                printClobColumn(val, pos, rows);
            } else {
                printColumnWithDoubleQuotes(val, pos, rows);
            }
            break;
        case Types.NCLOB:
            if (!(val instanceof java.lang.String)) {
                printNclobColumn(val, pos, rows);
            } else {
                printColumnWithDoubleQuotes(val, pos, rows);
            }
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            printBinaryColumn(val, pos, rows);
            break;
        // Numbers, dates and other types are written unquoted, using the toString of the converted
        // value.
        default:
            printColumnWithoutQuotes(val, pos, rows);
            break;

        }
    }

    /**
     * Backslashes are doubled before quotes are escaped. In the other order, the backslash added
     * before each quote would be doubled as well. For example, a"b\c becomes a\"b\\c.
     */
    public String cleanString(String val) {
        String s1 = val.replaceAll("\\\\", "\\\\\\\\");
        return s1.replaceAll("\"", "\\\\\"");
    }

    @Override
    public void endRow() throws IOException {
        write(getLineTerminator());
    }

    /**
     * Method saves the column names (and, for TimesTen, the column types) of
     * the current table and prints them as comment lines into the file.
     * 
     * @throws IOException
     *             Output exception
     */
    protected void printColumnData() throws IOException {

        // Column types are looked up only for TimesTen connections. For any other connection
        // theColumnTypes stays as it was, so the ROWID check in printColumn does not apply to
        // them.
        theColumnNames = getColumns();
        try {
            Connection conn = getConnection();
            String schemaName = getObjectOwner();
            if (isTimesTen()) {
                theColumnTypes = getColumnType(schemaName, theTableName, conn);
            }
        } catch (SQLException ex) {
            // The SQLException's stack trace is copied into a generic IOException, because start
            // may throw only IOException.
            IOException io = new IOException("Cannot process column type");
            io.setStackTrace(ex.getStackTrace());
            throw io;
        }

        for (int i = 0; i < theColumnNames.size(); i++) {
            String col = theColumnNames.get(i);
            if (isOracle()) {
                write("# " + (i + 1) + ". " + col + getLineTerminator());

            } else {
                // The type comes from the metadata map and prints as "null" when the query
                // returned no row for that column.
                write("# " + (i + 1) + ". " + col + " " + theColumnTypes.get(col) + " " + getLineTerminator());
            }
        }
    }

    /**
     * Method returns list of columns.
     * 
     * @return List of columns
     */
    private List<String> getColumns() {

        // Names are read in result-set order, so list index i matches column position i in
        // printColumn.
        List<String> cols = new ArrayList<String>();
        int columnCount = getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            cols.add(getColumnName(i));
        }

        return cols;
    }

    @Override
    public void end() throws IOException {
        getOutWriter().flush(); // the caller's stream (a worksheet's pipe) stays open for what follows
    }

    private String getBinaryValue(byte b[]) {

        StringBuffer buff = new StringBuffer(128);
        buff.append("{");
        String hex = BuiltInProcedure.toHexString(b);
        buff.append(hex);
        buff.append("}");
        return buff.toString();
    }

    /**
     * Method queries the metadata of the given table and reads out the types
     * of its columns.
     *
     * @param schemaName
     *            Schema name
     * @param tableName
     *            Table name
     * @param conn
     *            Connection
     * @return Map of column names to column types for given table
     * @throws SQLException
     *             SQL exception
     */
    private static Map<String, String> getColumnType(String schemaName, String tableName, Connection conn)
        throws SQLException {

        // The SQL text comes from the query cache, with the owner and name placeholders replaced
        // by quoted literals. Each result row maps a column name (column 1) to its type (column
        // 2), and a repeated name keeps the last type read.
        Map<String, String> colTypes = new HashMap<String, String>();
        String sql = QueryCache.getQuery("timesten.table.metadata").getSql();
        sql = sql.replace(":OBJECT_OWNER", toSqlLiteral(schemaName));
        sql = sql.replace(":OBJECT_NAME", toSqlLiteral(tableName));
        try (java.sql.Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                colTypes.put(rs.getString(1), rs.getString(2));
            }
        }

        return colTypes;
    }

    /** Quotes a value as an SQL string literal, doubling embedded quotes. */
    private static String toSqlLiteral(String value) {
        // Embedded quotes are doubled, so it's becomes 'it''s'. A null value gives the four-letter
        // literal 'null'.
        return "'" + (value == null ? null : value.replace("'", "''")) + "'";
    }

    /**
     * Returns null when the formatter holds no database object; printColumnData passes this owner
     * straight to the metadata query.
     */
    public String getObjectOwner() {
        DBObject obj = (DBObject) this.getDbObject();
        return obj == null ? null : obj.getSchemaName();
    }

    public String getObjectName() {
        DBObject obj = (DBObject) this.getDbObject();
        return obj == null ? null : obj.getObjectName();
    }

    /**
     * Only UTF-8 is offered instead of the standard encoding list, which matches the UTF-8 check
     * in start.
     */
    public boolean isStandardEncodings() {
        return false;
    }

    final static String[] encodings = { "UTF-8" };

    public String[] getEncodings() {
        return encodings;
    }
}
