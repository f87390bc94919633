package oracle.dbtools.migration.capture;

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
import oracle.dbtools.metadata.persistence.MdIdentityColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;

/**
 * An offline capture that reads one file of column rows (schema, table, column, data type, length
 * or precision, scale, nullable (Y/N), default; in the order of the tables and of their columns)
 * that its generated script makes on the source. Each schema is captured as a database of its own,
 * into one dummy catalog. A subclass names the files and the script and splits a line into fields.
 */
public abstract class ColumnsFileOfflineCapturer extends AbstractOfflineCapturer {
    private final String m_columnsFile;
    private final String m_scriptFile;
    private final String m_script;
    private final String m_catalogName;
    private final String m_captureName;
    /** Schema, then table, then the table's column rows. */
    private final Map<String, Map<String, List<String[]>>> m_schemas = new LinkedHashMap<String, Map<String, List<String[]>>>();
    private MdCatalog m_catalog;

    protected ColumnsFileOfflineCapturer(String columnsFile, String scriptFile, String script, String catalogName, String captureName) {
        m_columnsFile = columnsFile;
        m_scriptFile = scriptFile;
        m_script = script;
        m_catalogName = catalogName;
        m_captureName = captureName;
    }

    /** The fields of a line of the columns file, a null field as null. */
    protected abstract String[] parseRow(String line);

    protected String captureInitializeImpl(String inputDirectory, Properties properties) throws OfflineCaptureException {
        m_schemas.clear();
        m_catalog = null;
        for (String[] row : readRows(inputDirectory)) {
            m_schemas.computeIfAbsent(row[0], s -> new LinkedHashMap<String, List<String[]>>())
                    .computeIfAbsent(row[1], t -> new ArrayList<String[]>()).add(row);
        }
        for (String schema : getSelectedDatabaseList().isEmpty() ? new ArrayList<String>(m_schemas.keySet()) : getSelectedDatabaseList()) {
            if (!m_schemas.containsKey(schema)) {
                throw new OfflineCaptureException(schema);
            }
            addDatabaseToCapture(schema);
        }
        return m_captureName;
    }

    /** The schemas of the columns file. */
    @Override
    public List<String> getAvailableDatabases(String inputDirectory, Properties properties) throws OfflineCaptureException {
        List<String> schemas = new ArrayList<String>();
        for (String[] row : readRows(inputDirectory)) {
            if (!schemas.contains(row[0])) {
                schemas.add(row[0]);
            }
        }
        return schemas;
    }

    /** The rows of the columns file in the folder. */
    private List<String[]> readRows(String inputDirectory) throws OfflineCaptureException {
        List<String[]> rows = new ArrayList<String[]>();
        File file = new File(inputDirectory, m_columnsFile);
        if (!file.isFile()) {
            throw new OfflineCaptureException(file.getPath());
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), getEncoding() == null ? Charset.defaultCharset() : Charset.forName(getEncoding()));
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        String[] lines = text.replaceFirst("^\uFEFF", "").split("\r?\n"); //$NON-NLS-1$
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            if (line.isEmpty()) {
                continue;
            }
            String[] row = parseRow(line);
            if (row.length < 8) {
                // where and why (the line's tabs were shown as nothing)
                throw new OfflineCaptureException(file.getPath() + ", line " + (n + 1) + ": " + row.length + " fields of 8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            rows.add(row);
        }
        return rows;
    }

    public void captureStarting() {
        getNextDatabase();
    }

    /** The catalog once; the current schema with its tables and their columns. */
    public void captureObjects(String objectType, CaptureContext context, MigrationObjectFilter filter) throws PersistenceException, CaptureException {
        if ("MD_CATALOGS".equals(objectType) && m_catalog == null) { //$NON-NLS-1$
            MdCatalog catalog = new MdCatalog((DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
            catalog.setDummyFlag("Y"); //$NON-NLS-1$
            catalog.setCatalogName(m_catalogName);
            m_catalog = (MdCatalog) context.store(getStorer(), "MD_CATALOGS", m_catalogName, catalog); //$NON-NLS-1$
        } else if ("MD_SCHEMAS".equals(objectType) && getCurrentDatabase() != null) { //$NON-NLS-1$
            String schemaName = getCurrentDatabase();
            MdSchema schema = new MdSchema((DBObjectId) context.getContextVariable("CATALOGID")); //$NON-NLS-1$
            schema.setName(schemaName);
            schema = (MdSchema) context.store(getStorer(), "MD_SCHEMAS", schemaName, schema); //$NON-NLS-1$
            context.setContextVariable("SCHEMAID", schema.getKey()); //$NON-NLS-1$
            for (Map.Entry<String, List<String[]>> t : m_schemas.get(schemaName).entrySet()) {
                MdTable table = (MdTable) context.store(getStorer(), "MD_TABLES", t.getKey(), new MdTable(schema.getKey(), t.getKey(), schemaName + "." + t.getKey())); //$NON-NLS-1$ //$NON-NLS-2$
                int position = 1;
                for (String[] row : t.getValue()) {
                    MdColumn column = newColumn(table.getKey(), row, position++, (DBObjectId) context.getContextVariable("CONNECTIONID")); //$NON-NLS-1$
                    column.setColumnType(row[3]);
                    column.setPrecision(row[4] == null ? null : Integer.valueOf(row[4].trim()));
                    column.setScale(row[5] == null ? null : Integer.valueOf(row[5].trim()));
                    column.setNullable(row[6]);
                    // an identity column's values come from its sequence, not from a default
                    column.setDefaultValue(column instanceof MdIdentityColumn ? null : row[7]);
                    context.store(getStorer(), "MD_COLUMNS", row[2], column); //$NON-NLS-1$
                }
            }
        }
    }

    /** The column of a row of the columns file (a subclass's may be an identity column). */
    protected MdColumn newColumn(DBObjectId tableId, String[] row, int position, DBObjectId connectionId) {
        return new MdColumn(tableId, row[2], position);
    }

    public void cleanUp() throws OfflineCaptureException {
    }

    /** Writes the script that makes the capture's file into the folder. */
    public String[] generateScripts(String scriptFilePath, int scriptType) throws OfflineCaptureException {
        try {
            Files.write(new File(scriptFilePath, m_scriptFile).toPath(), m_script.getBytes(Charset.forName("UTF-8"))); //$NON-NLS-1$
        } catch (IOException e) {
            throw new OfflineCaptureException(e);
        }
        return new String[] { m_scriptFile };
    }
}
