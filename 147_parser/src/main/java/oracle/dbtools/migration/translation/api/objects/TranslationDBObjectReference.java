package oracle.dbtools.migration.translation.api.objects;

/**
 * Names a database object for a translation: the server, database (catalog), owner (schema),
 * object and part (a column, ...) names, its kind, its aliases in the statement being translated,
 * and the repository object it stands for (the OMWB object), if any.
 */
public class TranslationDBObjectReference {
    private String m_serverName;
    private String m_databaseName;
    private String m_ownerName;
    private String m_objName;
    private String m_partName;
    private TranslationObjectType m_type;
    private Object m_omwbObj;
    private String m_alias;
    private String m_objectAlias;
    private long m_schemaId;

    public TranslationDBObjectReference(String serverName, String ownerName, String databaseName, String objName, String partName,
            TranslationObjectType type, Object omwbObj) {
        m_serverName = serverName;
        m_ownerName = ownerName;
        m_databaseName = databaseName;
        m_objName = objName;
        m_partName = partName;
        m_type = type;
        m_omwbObj = omwbObj;
    }

    /** A reference with no repository object. */
    public TranslationDBObjectReference(String serverName, String ownerName, String databaseName, String objName, String partName,
            TranslationObjectType type) {
        this(serverName, ownerName, databaseName, objName, partName, type, null);
    }

    public TranslationDBObjectReference(TranslationDBObjectReference other) {
        this(other.m_serverName, other.m_ownerName, other.m_databaseName, other.m_objName, other.m_partName, other.m_type, other.m_omwbObj);
        m_alias = other.m_alias;
        m_objectAlias = other.m_objectAlias;
        m_schemaId = other.m_schemaId;
    }

    public String getServerName() {
        return m_serverName;
    }

    public void setServerName(String name) {
        m_serverName = name;
    }

    public String getDatabaseName() {
        return m_databaseName;
    }

    public void setDatabaseName(String name) {
        m_databaseName = name;
    }

    public String getOwnerName() {
        return m_ownerName;
    }

    public void setOwnerName(String name) {
        m_ownerName = name;
    }

    public String getObjName() {
        return m_objName;
    }

    public String getPartName() {
        return m_partName;
    }

    public void setPartName(String name) {
        m_partName = name;
    }

    public TranslationObjectType getType() {
        return m_type;
    }

    public void setType(TranslationObjectType type) {
        m_type = type;
    }

    public Object getOMWBObj() {
        return m_omwbObj;
    }

    public void setOMWBObj(Object omwbObj) {
        m_omwbObj = omwbObj;
    }

    public void setSchemaId(long id) {
        m_schemaId = id;
    }

    public long getSchemaId() {
        return m_schemaId;
    }

    public String getAlias() {
        return m_alias;
    }

    public void setAlias(String alias) {
        m_alias = alias;
    }

    public String getObjectAlias() {
        return m_objectAlias;
    }

    public void setObjectAlias(String alias) {
        m_objectAlias = alias;
    }

    /** The name the object is known by: its part's name for a part, else its own. */
    public String getIdentifierName() {
        return m_partName != null ? m_partName : m_objName;
    }

    /** The qualified name: owner.object(.part), leaving out the names that are not known. */
    public String getFullName() {
        StringBuilder b = new StringBuilder();
        for (String n : new String[] { m_ownerName, m_objName, m_partName }) {
            if (n != null && !n.isEmpty()) {
                b.append(b.length() == 0 ? "" : ".").append(n);
            }
        }
        return b.toString();
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
