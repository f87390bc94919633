package oracle.dbtools.migration.workbench.postgresql;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.migration.capture.ColumnsFileOfflineCapturer;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.plugin.PostgreSQL9Plugin;

/**
 * PostgreSQL's offline capture. The script it generates (pg_capture.sql, run with psql) copies the
 * columns of the source's tables to {@code columns.txt} in COPY's text form: a row a line, fields
 * separated by tabs, {@code \N} a null, a backslash escaping tab, line break and backslash. The
 * fields: schema, table, column, data type, length or precision, scale, nullable (Y/N), default;
 * rows in the order of the tables and of their columns. Each schema is captured as a database of
 * its own, into one dummy catalog. Beside the script it writes {@code postgresql.ocp}, naming the
 * plug-in, which Load Offline Capture Output... and the migration wizard's source page take once
 * the script has run in that folder.
 */
public class PostgreSQLOfflineCapturer extends ColumnsFileOfflineCapturer {
    static final String COLUMNS_FILE = "columns.txt"; //$NON-NLS-1$
    static final String SCRIPT_FILE = "pg_capture.sql"; //$NON-NLS-1$
    static final String OCP_FILE = "postgresql.ocp"; //$NON-NLS-1$
    private static final String SCRIPT = "\\copy (SELECT c.table_schema, c.table_name, c.column_name, c.data_type," //$NON-NLS-1$
            + " coalesce(c.character_maximum_length, c.numeric_precision), c.numeric_scale," //$NON-NLS-1$
            + " CASE c.is_nullable WHEN 'YES' THEN 'Y' ELSE 'N' END, coalesce(c.column_default, CASE c.is_identity WHEN 'YES' THEN 'nextval('" //$NON-NLS-1$
            // an identity column (GENERATED ... AS IDENTITY) has no default: its sequence's, as a serial column's
            + " || quote_literal(pg_get_serial_sequence(quote_ident(c.table_schema) || '.' || quote_ident(c.table_name), c.column_name)) || '::regclass)' END)" //$NON-NLS-1$
            + " FROM information_schema.columns c JOIN information_schema.tables t" //$NON-NLS-1$
            + " ON t.table_schema = c.table_schema AND t.table_name = c.table_name" //$NON-NLS-1$
            + " WHERE t.table_type = 'BASE TABLE' AND c.table_schema NOT IN ('pg_catalog', 'information_schema')" //$NON-NLS-1$
            + " ORDER BY 1, 2, c.ordinal_position) TO '" + COLUMNS_FILE + "'\n"; //$NON-NLS-1$ //$NON-NLS-2$

    public PostgreSQLOfflineCapturer() {
        super(COLUMNS_FILE, SCRIPT_FILE, SCRIPT, "PostgreSQL", "PostgreSQLOffline"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * A serial column (its default takes the next value of its sequence) is an identity column, as
     * the online capture takes one: the conversion gives it a sequence and trigger, or keeps it an
     * identity column, in place of a default the target cannot run. Its sequence starts at 1.
     */
    @Override
    protected MdColumn newColumn(DBObjectId tableId, String[] row, int position, DBObjectId connectionId) {
        return row[7] != null && row[7].startsWith("nextval(") ? new MdIdentityColumn(tableId, row[2], position, 1, 1, connectionId) //$NON-NLS-1$
                : super.newColumn(tableId, row, position, connectionId);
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

    /** The script, and the .ocp that names the plug-in whose capturer reads the script's file. */
    @Override
    public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
        String[] files = super.generateScripts(scriptFilePath, scriptType);
        try {
            Files.write(new File(scriptFilePath, OCP_FILE).toPath(),
                    ("OfflinePluginIdentifier=" + PostgreSQL9Plugin.class.getName() + "\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        return new String[] { files[0], OCP_FILE };
    }
}
