/*
 * Immutable value holder: the constructor fixes the schema name, object name, type and derived
 * flag, and each getter returns its field as given.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.translation.api.IStatementObjectNameScopeEntity;

/** An object a statement names, as the translation context hands it to the translators. */
public class StatementObjectNameScopeEntity implements IStatementObjectNameScopeEntity {
    private final String m_schemaName;
    private final String m_objectName;
    private final String m_type;
    private final boolean m_derived;

    /**
     * No argument is checked or normalized, so nulls and letter case pass through to the getters
     * unchanged.
     */
    public StatementObjectNameScopeEntity(String schemaName, String objectName, String type, boolean derived) {
        m_schemaName = schemaName;
        m_objectName = objectName;
        m_type = type;
        m_derived = derived;
    }

    public String getSchemaName() {
        return m_schemaName;
    }

    public String getObjectName() {
        return m_objectName;
    }

    public String getType() {
        return m_type;
    }

    public boolean isDerived() {
        return m_derived;
    }
}
