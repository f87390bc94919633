package oracle.dbtools.migration.datamove;

import java.util.Map;

import oracle.dbtools.metadata.persistence.MdCatalog;
import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdSchema;
import oracle.dbtools.metadata.persistence.MdTable;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;

/**
 * What the data move moves for one table: the captured (source) table and its schema, the
 * converted (target) table and its schema, and the pairs of columns, each target column with the
 * source column it was converted from. The column arrays are parallel: the source column at an
 * index feeds the target column at that index; they are handed out as they are held, so sorting
 * one reorders the descriptor's.
 */
public class DataMoveDescriptor {
    private final MdSchema m_sourceSchema;
    private final MdTable m_sourceTable;
    private final MdSchema m_targetSchema;
    private final MdTable m_targetTable;
    private MdColumn[] m_sourceColumns = new MdColumn[0];
    private MdColumn[] m_targetColumns = new MdColumn[0];
    private String m_sourceCatalog;

    public DataMoveDescriptor(MdSchema sourceSchema, MdTable sourceTable, MdSchema targetSchema, MdTable targetTable) {
        m_sourceSchema = sourceSchema;
        m_sourceTable = sourceTable;
        m_targetSchema = targetSchema;
        m_targetTable = targetTable;
    }

    /** Sets the column pairs: each key a target column, its value the source column. */
    public void setColumnMap(Map<MdColumn, MdColumn> targetToSource) {
        m_targetColumns = targetToSource.keySet().toArray(new MdColumn[0]);
        m_sourceColumns = targetToSource.values().toArray(new MdColumn[0]);
    }

    public MdSchema getSourceSchema() {
        return m_sourceSchema;
    }

    public MdTable getSourceTable() {
        return m_sourceTable;
    }

    public MdSchema getTargetSchema() {
        return m_targetSchema;
    }

    public MdTable getTargetTable() {
        return m_targetTable;
    }

    /** Reads the source schema's catalog: a database of the source's own (not one made up, DUMMY_FLAG Y) qualifies the source table's name. */
    public void setSourceCatalog(PersistenceManager pm) throws PersistenceException {
        try {
            MdCatalog catalog = MdCatalog.retrieveExistingInstance(pm, m_sourceSchema.getCatalogId());
            m_sourceCatalog = "Y".equals(catalog.getDummyFlag()) ? null : catalog.getCatalogName(); //$NON-NLS-1$
        } catch (NoSuchObjectException e) {
            m_sourceCatalog = null;
        }
    }

    /** The source table's name, qualified by its schema's, and by its database's where the source has databases (database.owner.table). */
    public String getSourceTableName() {
        return m_sourceCatalog == null ? qualified(m_sourceSchema, m_sourceTable) : m_sourceCatalog + "." + qualified(m_sourceSchema, m_sourceTable);
    }

    /** The target table's name, qualified by its schema's when asked. */
    public String getTargetTableName(boolean qualify) {
        return qualify ? qualified(m_targetSchema, m_targetTable) : m_targetTable.getTableName();
    }

    /** The name of the source schema, the database the rows come from. */
    public String getSourceDatabaseName() {
        return m_sourceSchema == null ? null : m_sourceSchema.getName();
    }

    public MdColumn[] getSourceColumns() {
        return m_sourceColumns;
    }

    public MdColumn[] getTargetColumns() {
        return m_targetColumns;
    }

    public String[] getSourceColumnNames() {
        return names(m_sourceColumns);
    }

    public String[] getTargetColumnNames() {
        return names(m_targetColumns);
    }

    /** The name of the source column the target column of this name comes from; null if none. */
    public String getOriginalColumnName(String targetColumnName) {
        for (int i = 0; i < m_targetColumns.length; i++) {
            if (m_targetColumns[i].getColumnName().equals(targetColumnName)) {
                return m_sourceColumns[i].getColumnName();
            }
        }
        return null;
    }

    /** The source column of this name; null if none. */
    public MdColumn getSourceColumnByName(String sourceColumnName) {
        for (MdColumn c : m_sourceColumns) {
            if (c.getColumnName().equals(sourceColumnName)) {
                return c;
            }
        }
        return null;
    }

    private static String qualified(MdSchema schema, MdTable table) {
        return schema == null || schema.getName() == null ? table.getTableName() : schema.getName() + "." + table.getTableName();
    }

    private static String[] names(MdColumn[] columns) {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].getColumnName();
        }
        return names;
    }
}
