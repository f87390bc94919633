package oracle.dbtools.migration.workbench.offline;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.migration.capture.ColumnsFileOfflineCapturer;

/**
 * DB2's offline capture. The script it generates (db2_capture.sql, run with the DB2 command line
 * processor: db2 -tvf db2_capture.sql) exports the columns of the source's tables to
 * {@code columns.del} in EXPORT's delimited form: a row a line, fields separated by commas, a
 * character field in double quotes (a double quote inside doubled), an empty field a null. The
 * fields: schema, table, column, data type, length, scale, nullable (Y/N), default; rows in the
 * order of the tables and of their columns. Each schema is captured as a database of its own, into
 * one dummy catalog.
 */
public class Db2OfflineCapturer extends ColumnsFileOfflineCapturer {
    static final String COLUMNS_FILE = "columns.del"; //$NON-NLS-1$
    static final String SCRIPT_FILE = "db2_capture.sql"; //$NON-NLS-1$
    private static final String SCRIPT = "EXPORT TO " + COLUMNS_FILE + " OF DEL" //$NON-NLS-1$ //$NON-NLS-2$
            + " SELECT RTRIM(C.TABSCHEMA), RTRIM(C.TABNAME), C.COLNAME, RTRIM(C.TYPENAME), C.LENGTH, C.SCALE, C.NULLS, C.DEFAULT" //$NON-NLS-1$
            + " FROM SYSCAT.COLUMNS C JOIN SYSCAT.TABLES T ON T.TABSCHEMA = C.TABSCHEMA AND T.TABNAME = C.TABNAME" //$NON-NLS-1$
            + " WHERE T.TYPE = 'T' AND C.TABSCHEMA NOT LIKE 'SYS%'" //$NON-NLS-1$
            + " ORDER BY 1, 2, C.COLNO;\n"; //$NON-NLS-1$

    public Db2OfflineCapturer() {
        super(COLUMNS_FILE, SCRIPT_FILE, SCRIPT, "DB2", "Db2Offline"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The fields of a delimited row: quoted ones unquoted, empty ones null. */
    protected String[] parseRow(String line) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false, wasQuoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                field.append('"');
                i++;
            } else if (c == '"') {
                quoted = !quoted;
                wasQuoted = true;
            } else if (c == ',' && !quoted) {
                fields.add(field.length() == 0 && !wasQuoted ? null : field.toString());
                field.setLength(0);
                wasQuoted = false;
            } else {
                field.append(c);
            }
        }
        fields.add(field.length() == 0 && !wasQuoted ? null : field.toString());
        return fields.toArray(new String[0]);
    }
}
