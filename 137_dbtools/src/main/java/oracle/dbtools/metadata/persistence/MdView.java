/*
 * Holds a view row in a schema, created with its schema link and LANGUAGE; VIEW_NAME and the
 * source text are set through setters. The source is stored and read as a ClobHelper. Callers can
 * take an instance by key alone through getExistingInstance, or load the saved row through
 * retrieveExistingInstance.
 */
package oracle.dbtools.metadata.persistence;

/** A view of a schema; its source text in NATIVE_SQL, in the language LANGUAGE. A row of MD_VIEWS. */
public class MdView extends PersistableObject {
    protected MdView() {
    }

    public MdView(DBObjectId schemaId, String language) {
        setId("SCHEMA_ID_FK", schemaId);
        set("LANGUAGE", language);
    }

    public String getObjectType() {
        return "MD_VIEWS";
    }

    public String getObjectNameFieldName() {
        return "VIEW_NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public DBObjectId getSchemaId() {
        return getId("SCHEMA_ID_FK");
    }

    public String getViewName() {
        return getString("VIEW_NAME");
    }

    public void setViewName(String value) {
        set("VIEW_NAME", value);
    }

    public ClobHelper getNativeSql() {
        return getClob("NATIVE_SQL");
    }

    public void setNativeSql(ClobHelper value) {
        setClob("NATIVE_SQL", value);
    }

    /**
     * Both overloads end in setClob, so NATIVE_SQL is kept as a CLOB value whether text or a
     * ClobHelper is passed.
     */
    public void setNativeSql(String value) {
        setNativeSql(new ClobHelper(value));
    }

    public String getLanguage() {
        return getString("LANGUAGE");
    }

    public void setLanguage(String value) {
        set("LANGUAGE", value);
    }

    /** The view of this key, its row not read. */
    public static MdView getExistingInstance(DBObjectId id) {
        return existing(MdView.class, id);
    }

    public static MdView retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdView.class, pm, id);
    }
}
