package oracle.dbtools.migration.workbench.offline;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * DB2's offline capture. The script it generates (db2_capture.sql, run with the DB2 command line
 * processor: db2 -tvf db2_capture.sql) exports the columns of the source's tables to
 * {@code columns.del} in EXPORT's delimited form: a row a line, fields separated by commas, a
 * character field in double quotes (a double quote inside doubled), an empty field a null. The
 * fields: schema, table, column, data type, length, scale, nullable (Y/N), default; rows in the
 * order of the tables and of their columns. Each schema is captured as a database of its own, into
 * one dummy catalog.
 */
public class Db2OfflineCapturer extends AbstractOfflineCapturer {
    static final String COLUMNS_FILE = "columns.del"; //$NON-NLS-1$
    static final String SCRIPT_FILE = "db2_capture.sql"; //$NON-NLS-1$
    private static final String SCRIPT = "EXPORT TO " + COLUMNS_FILE + " OF DEL" //$NON-NLS-1$ //$NON-NLS-2$
            + " SELECT RTRIM(C.TABSCHEMA), RTRIM(C.TABNAME), C.COLNAME, RTRIM(C.TYPENAME), C.LENGTH, C.SCALE, C.NULLS, C.DEFAULT" //$NON-NLS-1$
            + " FROM SYSCAT.COLUMNS C JOIN SYSCAT.TABLES T ON T.TABSCHEMA = C.TABSCHEMA AND T.TABNAME = C.TABNAME" //$NON-NLS-1$
            + " WHERE T.TYPE = 'T' AND C.TABSCHEMA NOT LIKE 'SYS%'" //$NON-NLS-1$
            + " ORDER BY 1, 2, C.COLNO;\n"; //$NON-NLS-1$

    /** Schema, then table, then the table's column rows. */
    private final Map<String, Map<String, List<String[]>>> m_schemas = new LinkedHashMap<String, Map<String, List<String[]>>>();
    private MdCatalog m_catalog;

    protected String captureInitializeImpl(String inputDirectory, Properties properties) throws OfflineCaptureException {
        m_schemas.clear();
        m_catalog = null;
        File file = new File(inputDirectory, COLUMNS_FILE);
        if (!file.isFile()) {
            throw new OfflineCaptureException(file.getPath());
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), getEncoding() == null ? Charset.defaultCharset() : Charset.forName(getEncoding()));
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        for (String line : text.split("\r?\n")) { //$NON-NLS-1$
            if (line.isEmpty()) {
                continue;
            }
            String[] row = split(line);
            if (row.length < 8) {
                throw new OfflineCaptureException(file.getPath() + ": " + line); //$NON-NLS-1$
            }
            m_schemas.computeIfAbsent(row[0], s -> new LinkedHashMap<String, List<String[]>>())
                    .computeIfAbsent(row[1], t -> new ArrayList<String[]>()).add(row);
        }
        for (String schema : getSelectedDatabaseList().isEmpty() ? new ArrayList<String>(m_schemas.keySet()) : getSelectedDatabaseList()) {
            if (!m_schemas.containsKey(schema)) {
                throw new OfflineCaptureException(schema);
            }
            addDatabaseToCapture(schema);
        }
        return "Db2Offline"; //$NON-NLS-1$
    }

    public void captureStarting() {
        getNextDatabase();
    }

    /** The catalog once; the current schema with its tables and their columns. */
    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if ("MD_CATALOGS".equals(objectType) && m_catalog == null) { //$NON-NLS-1$
            MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
            catalog.setDummyFlag("Y"); //$NON-NLS-1$
            catalog.setCatalogName("DB2"); //$NON-NLS-1$
            m_catalog = (MdCatalog) store(context, "MD_CATALOGS", catalog, "DB2"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ("MD_SCHEMAS".equals(objectType) && getCurrentDatabase() != null) { //$NON-NLS-1$
            String schemaName = getCurrentDatabase();
            MdSchema schema = new MdSchema((DBObjectId) context.getContextVariable("CATALOGID")); //$NON-NLS-1$
            schema.setName(schemaName);
            schema = (MdSchema) store(context, "MD_SCHEMAS", schema, schemaName); //$NON-NLS-1$
            context.setContextVariable("SCHEMAID", schema.getKey()); //$NON-NLS-1$
            for (Map.Entry<String, List<String[]>> t : m_schemas.get(schemaName).entrySet()) {
                MdTable table = (MdTable) store(context, "MD_TABLES", new MdTable(schema.getKey(), t.getKey(), schemaName + "." + t.getKey()), t.getKey()); //$NON-NLS-1$ //$NON-NLS-2$
                int position = 1;
                for (String[] row : t.getValue()) {
                    MdColumn column = new MdColumn(table.getKey(), row[2], position++);
                    column.setColumnType(row[3]);
                    column.setPrecision(row[4] == null ? null : Integer.valueOf(row[4].trim()));
                    column.setScale(row[5] == null ? null : Integer.valueOf(row[5].trim()));
                    column.setNullable(row[6]);
                    column.setDefaultValue(row[7]);
                    store(context, "MD_COLUMNS", column, row[2]); //$NON-NLS-1$
                }
            }
        }
    }

    /** Stores the object between a capture event's start (3) and end (4). */
    private PersistableObject store(CaptureContext context, String type, PersistableObject object, String name) throws PersistenceException {
        CaptureEvent event = new CaptureEvent(3, MigrationAddinArb.getString(type), name);
        context.getAudience().fireListeners(event);
        PersistableObject stored = getStorer().storeObject(object);
        event.setEventId(4);
        context.getAudience().fireListeners(event);
        return stored;
    }

    /** The fields of a delimited row: quoted ones unquoted, empty ones null. */
    private static String[] split(String line) {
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

    public void cleanUp() throws OfflineCaptureException {
    }

    /** Writes db2_capture.sql, the command line processor's script that makes the capture's file, into the folder. */
    public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
        try {
            Files.write(new File(scriptFilePath, SCRIPT_FILE).toPath(), SCRIPT.getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        return new String[] { SCRIPT_FILE };
    }
}
