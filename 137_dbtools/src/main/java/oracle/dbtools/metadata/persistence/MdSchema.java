/*
 * Represents a schema row under a catalog. The constructor links it through CATALOG_ID_FK, and the
 * name and SQL text are set afterwards. Instances come either by key through getExistingInstance,
 * or loaded from the repository through retrieveExistingInstance.
 */
package oracle.dbtools.metadata.persistence;

/** A schema of a catalog. A row of MD_SCHEMAS. */
public class MdSchema extends PersistableObject {
    protected MdSchema() {
    }

    public MdSchema(DBObjectId catalogId) {
        setId("CATALOG_ID_FK", catalogId);
    }

    public String getObjectType() {
        return "MD_SCHEMAS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "CATALOG_ID_FK";
    }

    public DBObjectId getCatalogId() {
        return getId("CATALOG_ID_FK");
    }

    public String getName() {
        return getString("NAME");
    }

    public void setName(String value) {
        set("NAME", value);
    }

    public void setNativeSql(ClobHelper value) {
        setClob("NATIVE_SQL", value);
    }

    /**
     * Wraps the text in a new ClobHelper and hands it to the other overload, so both paths store
     * NATIVE_SQL the same way.
     */
    public void setNativeSql(String value) {
        setNativeSql(new ClobHelper(value));
    }

    /** The schema of this key, its row not read. */
    public static MdSchema getExistingInstance(DBObjectId id) {
        return existing(MdSchema.class, id);
    }

    public static MdSchema retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdSchema.class, pm, id);
    }
}
