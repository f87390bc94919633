/*
 * Pairs a reference with its DDL text. The name, kind and repository object all come from the
 * reference, while only the DDL can be replaced after construction.
 */
package oracle.dbtools.migration.translation.api.objects;

/** A database object's source (DDL) as a translation reads or writes it, with its reference. */
public class TranslationDBObject {
    private final TranslationDBObjectReference m_reference;
    private String m_ddl;

    public TranslationDBObject(TranslationDBObjectReference reference, String ddl) {
        m_reference = reference;
        m_ddl = ddl;
    }

    public TranslationDBObjectReference getDBObjectReference() {
        return m_reference;
    }

    public String getDdl() {
        return m_ddl;
    }

    public void setDdl(String ddl) {
        m_ddl = ddl;
    }

    /**
     * This getter and the two below read through the reference, so they need a non-null one.
     */
    public String getObjName() {
        return m_reference.getObjName();
    }

    public TranslationObjectType getType() {
        return m_reference.getType();
    }

    public Object getOMWBObj() {
        return m_reference.getOMWBObj();
    }
}
