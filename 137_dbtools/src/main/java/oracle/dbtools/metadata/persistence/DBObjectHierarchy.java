package oracle.dbtools.metadata.persistence;

import oracle.dbtools.migration.translation.api.objects.TranslationDBObjectReference;
import oracle.dbtools.migration.translation.api.objects.TranslationObjectType;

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

    /**
     * The reference a translation takes of the object: the model's name (as the server), the
     * catalog (the database), the schema (the owner), the object and its part, the kind of the
     * innermost of them, and that repository object.
     */
    public TranslationDBObjectReference getTranslationDBObjectReference() {
        PersistableObject target = m_part != null ? m_part : m_object != null ? m_object : m_schema;
        TranslationDBObjectReference r = new TranslationDBObjectReference(nameOf(m_connection), nameOf(m_schema),
                nameOf(m_catalog), nameOf(m_object), nameOf(m_part), typeOf(target), target);
        if (m_schema != null) {
            r.setSchemaId(m_schema.getKey().getId());
        }
        return r;
    }

    private static String nameOf(PersistableObject o) {
        return o == null ? null : o.getObjectName();
    }

    private static TranslationObjectType typeOf(PersistableObject o) {
        String type = o == null ? "" : o.getObjectType();
        switch (type) {
            case "MD_SCHEMAS": return TranslationObjectType.SCHEMA_TYPE;
            case "MD_TABLES": return TranslationObjectType.TABLE_TYPE;
            case "MD_VIEWS": return TranslationObjectType.VIEW_TYPE;
            case "MD_COLUMNS": return TranslationObjectType.COLUMN_TYPE;
            case "MD_CONSTRAINTS": return TranslationObjectType.CONSTRAINT_TYPE;
            case "MD_INDEXES": return TranslationObjectType.INDEX_TYPE;
            case "MD_TRIGGERS": return TranslationObjectType.TRIGGER_TYPE;
            case "MD_STORED_PROGRAMS": return TranslationObjectType.PROCEDURE_OR_FUNCTION_TYPE;
            case "MD_PACKAGES": return TranslationObjectType.PACKAGE_TYPE;
            case "MD_SEQUENCES": return TranslationObjectType.SEQUENCE_TYPE;
            case "MD_SYNONYMS": return TranslationObjectType.SYNONYM_TYPE;
            default: return TranslationObjectType.OTHEROBJECT_TYPE;
        }
    }
}
