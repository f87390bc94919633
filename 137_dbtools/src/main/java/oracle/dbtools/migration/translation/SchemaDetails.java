package oracle.dbtools.migration.translation;

/**
 * A captured schema of the migration repository and the converted schema made from it: the ids
 * of the capture's project, connection, catalog and schema and of the converted connection,
 * catalog and schema, with the label the choosers show. The empty details (no label, no ids)
 * stand for "no captured schema". The persisted form (an additional property of the repository)
 * is the seven ids and the label, separated by commas.
 */
public class SchemaDetails {
    private String m_label = "";
    private long m_projectId;
    private long m_capConnId;
    private long m_capCatalogId;
    private long m_capSchemaId;
    private long m_conConnId;
    private long m_conCatalogId;
    private long m_conSchemaId;
    private boolean m_context;

    public SchemaDetails() {
    }

    public SchemaDetails(String label, long projectId, long capConnId, long capCatalogId, long capSchemaId,
            long conConnId, long conCatalogId, long conSchemaId) {
        m_label = label == null ? "" : label;
        m_projectId = projectId;
        m_capConnId = capConnId;
        m_capCatalogId = capCatalogId;
        m_capSchemaId = capSchemaId;
        m_conConnId = conConnId;
        m_conCatalogId = conCatalogId;
        m_conSchemaId = conSchemaId;
        m_context = true;
    }

    /** Reads the form {@link #getPersistString()} writes. */
    public SchemaDetails(String persisted) {
        String[] f = persisted.split(",", 8);
        if (f.length < 8) {
            throw new IllegalArgumentException(persisted);
        }
        m_projectId = Long.parseLong(f[0].trim());
        m_capConnId = Long.parseLong(f[1].trim());
        m_capCatalogId = Long.parseLong(f[2].trim());
        m_capSchemaId = Long.parseLong(f[3].trim());
        m_conConnId = Long.parseLong(f[4].trim());
        m_conCatalogId = Long.parseLong(f[5].trim());
        m_conSchemaId = Long.parseLong(f[6].trim());
        m_label = f[7];
        m_context = true;
    }

    public String getPersistString() {
        return m_projectId + "," + m_capConnId + "," + m_capCatalogId + "," + m_capSchemaId + "," + m_conConnId + ","
                + m_conCatalogId + "," + m_conSchemaId + "," + m_label;
    }

    /** True for the details of a repository schema, false for the empty details. */
    public boolean hasMigrationContext() {
        return m_context;
    }

    public String getLabel() {
        return m_label;
    }

    public long getProjectId() {
        return m_projectId;
    }

    public long getCapConnId() {
        return m_capConnId;
    }


    public long getCapSchemaId() {
        return m_capSchemaId;
    }

    public long getConConnId() {
        return m_conConnId;
    }



    @Override
    public String toString() {
        return m_label;
    }
}
