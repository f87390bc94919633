package oracle.dbtools.migration.workbench.postgresql;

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
 * PostgreSQL's offline capture. The script it generates (pg_capture.sql, run with psql) copies the
 * columns of the source's tables to {@code columns.txt} in COPY's text form: a row a line, fields
 * separated by tabs, {@code \N} a null, a backslash escaping tab, line break and backslash. The
 * fields: schema, table, column, data type, length or precision, scale, nullable (Y/N), default;
 * rows in the order of the tables and of their columns. Each schema is captured as a database of
 * its own, into one dummy catalog.
 */
public class PostgreSQLOfflineCapturer extends AbstractOfflineCapturer {
    static final String COLUMNS_FILE = "columns.txt"; //$NON-NLS-1$
    static final String SCRIPT_FILE = "pg_capture.sql"; //$NON-NLS-1$
    private static final String SCRIPT = "\\copy (SELECT c.table_schema, c.table_name, c.column_name, c.data_type," //$NON-NLS-1$
            + " coalesce(c.character_maximum_length, c.numeric_precision), c.numeric_scale," //$NON-NLS-1$
            + " CASE c.is_nullable WHEN 'YES' THEN 'Y' ELSE 'N' END, c.column_default" //$NON-NLS-1$
            + " FROM information_schema.columns c JOIN information_schema.tables t" //$NON-NLS-1$
            + " ON t.table_schema = c.table_schema AND t.table_name = c.table_name" //$NON-NLS-1$
            + " WHERE t.table_type = 'BASE TABLE' AND c.table_schema NOT IN ('pg_catalog', 'information_schema')" //$NON-NLS-1$
            + " ORDER BY 1, 2, c.ordinal_position) TO '" + COLUMNS_FILE + "'\n"; //$NON-NLS-1$ //$NON-NLS-2$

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
            String[] row = line.split("\t", -1); //$NON-NLS-1$
            for (int i = 0; i < row.length; i++) {
                row[i] = "\\N".equals(row[i]) ? null : unescape(row[i]); //$NON-NLS-1$
            }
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
        return "PostgreSQLOffline"; //$NON-NLS-1$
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

    public void captureStarting() {
        getNextDatabase();
    }

    /** The catalog once; the current schema with its tables and their columns. */
    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if ("MD_CATALOGS".equals(objectType) && m_catalog == null) { //$NON-NLS-1$
            MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
            catalog.setDummyFlag("Y"); //$NON-NLS-1$
            catalog.setCatalogName("PostgreSQL"); //$NON-NLS-1$
            m_catalog = (MdCatalog) store(context, "MD_CATALOGS", catalog, "PostgreSQL"); //$NON-NLS-1$ //$NON-NLS-2$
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

    public void cleanUp() throws OfflineCaptureException {
    }

    /** Writes pg_capture.sql, the psql script that makes the capture's file, into the folder. */
    public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
        try {
            Files.write(new File(scriptFilePath, SCRIPT_FILE).toPath(), SCRIPT.getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        return new String[] { SCRIPT_FILE };
    }
}
