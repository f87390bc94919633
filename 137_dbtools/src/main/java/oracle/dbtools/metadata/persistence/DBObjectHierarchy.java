package oracle.dbtools.metadata.persistence;

/**
 * Where an object of the repository stands: the model (connection), catalog and schema that hold
 * it, the schema-level object (table, view, program, ...) and, for a part of such an object (a
 * column, constraint, index or trigger), the part itself.
 */
public class DBObjectHierarchy {
    private MdConnection m_connection;
    private MdCatalog m_catalog;
    private MdSchema m_schema;
    private PersistableObject m_object;
    private PersistableObject m_part;

    public DBObjectHierarchy(PersistableObject object, PersistenceManager pm) {
        try {
            PersistableObject o = object;
            String type = o.getObjectType();
            if ("MD_COLUMNS".equals(type) || "MD_CONSTRAINTS".equals(type) || "MD_INDEXES".equals(type) || "MD_TRIGGERS".equals(type)) {
                m_part = o;
                DBObjectId container = o.getContainerId();
                if ("MD_TRIGGERS".equals(type) && "V".equals(((MdTrigger) o).getTriggerOnFlag())) {
                    o = MdView.retrieveExistingInstance(pm, container);
                } else {
                    o = MdTable.retrieveExistingInstance(pm, container);
                }
                type = o.getObjectType();
            }
            if (!"MD_SCHEMAS".equals(type) && !"MD_CATALOGS".equals(type) && !"MD_CONNECTIONS".equals(type)) {
                m_object = o;
                o = MdSchema.retrieveExistingInstance(pm, o.getContainerId());
                type = o.getObjectType();
            }
            if ("MD_SCHEMAS".equals(type)) {
                m_schema = (MdSchema) o;
                o = MdCatalog.retrieveExistingInstance(pm, m_schema.getCatalogId());
                type = o.getObjectType();
            }
            if ("MD_CATALOGS".equals(type)) {
                m_catalog = (MdCatalog) o;
                o = MdConnection.retrieveExistingInstance(pm, m_catalog.getConnectionId());
            }
            m_connection = (MdConnection) o;
        } catch (PersistenceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (NoSuchObjectException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public MdConnection getConnection() {
        return m_connection;
    }

    public MdCatalog getCatalog() {
        return m_catalog;
    }

    public MdSchema getSchema() {
        return m_schema;
    }

    /** The schema-level object: a table, view, stored program, ... (null for a schema, catalog or model). */
    public PersistableObject getObject() {
        return m_object;
    }

    /** The part of the object asked for: a column, constraint, index or trigger (else null). */
    public PersistableObject getPart() {
        return m_part;
    }
}
