package oracle.dbtools.migration.workbench.postgresql;

import oracle.dbtools.migration.capture.ColumnsFileOfflineCapturer;

/**
 * PostgreSQL's offline capture. The script it generates (pg_capture.sql, run with psql) copies the
 * columns of the source's tables to {@code columns.txt} in COPY's text form: a row a line, fields
 * separated by tabs, {@code \N} a null, a backslash escaping tab, line break and backslash. The
 * fields: schema, table, column, data type, length or precision, scale, nullable (Y/N), default;
 * rows in the order of the tables and of their columns. Each schema is captured as a database of
 * its own, into one dummy catalog.
 */
public class PostgreSQLOfflineCapturer extends ColumnsFileOfflineCapturer {
    static final String COLUMNS_FILE = "columns.txt"; //$NON-NLS-1$
    static final String SCRIPT_FILE = "pg_capture.sql"; //$NON-NLS-1$
    private static final String SCRIPT = "\\copy (SELECT c.table_schema, c.table_name, c.column_name, c.data_type," //$NON-NLS-1$
            + " coalesce(c.character_maximum_length, c.numeric_precision), c.numeric_scale," //$NON-NLS-1$
            + " CASE c.is_nullable WHEN 'YES' THEN 'Y' ELSE 'N' END, c.column_default" //$NON-NLS-1$
            + " FROM information_schema.columns c JOIN information_schema.tables t" //$NON-NLS-1$
            + " ON t.table_schema = c.table_schema AND t.table_name = c.table_name" //$NON-NLS-1$
            + " WHERE t.table_type = 'BASE TABLE' AND c.table_schema NOT IN ('pg_catalog', 'information_schema')" //$NON-NLS-1$
            + " ORDER BY 1, 2, c.ordinal_position) TO '" + COLUMNS_FILE + "'\n"; //$NON-NLS-1$ //$NON-NLS-2$

    public PostgreSQLOfflineCapturer() {
        super(COLUMNS_FILE, SCRIPT_FILE, SCRIPT, "PostgreSQL", "PostgreSQLOffline"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A line of COPY's text form: fields split by tabs, \N a null. */
    protected String[] parseRow(String line) {
        String[] row = line.split("\t", -1); //$NON-NLS-1$
        for (int i = 0; i < row.length; i++) {
            row[i] = "\\N".equals(row[i]) ? null : unescape(row[i]); //$NON-NLS-1$
        }
        return row;
    }

    /** A field without COPY's escapes: \t a tab, \n a line break, \r a return, any other escaped character itself. */
    private static String unescape(String field) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            if (c == '\\' && i + 1 < field.length()) {
                c = field.charAt(++i);
                c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            text.append(c);
        }
        return text.toString();
    }
}
