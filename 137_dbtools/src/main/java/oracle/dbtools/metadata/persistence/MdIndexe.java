/*
 * Maps a row of MD_INDEXES under a table: the constructor sets the table key, setters fill the
 * name and type, and the native SQL text is stored through setClob.
 */
package oracle.dbtools.metadata.persistence;

/** An index of a table. A row of MD_INDEXES. */
public class MdIndexe extends PersistableObject {
    protected MdIndexe() {
    }

    public MdIndexe(DBObjectId tableId) {
        setId("TABLE_ID_FK", tableId);
    }

    public String getObjectType() {
        return "MD_INDEXES";
    }

    public String getObjectNameFieldName() {
        return "INDEX_NAME";
    }

    public String getContainerFieldName() {
        return "TABLE_ID_FK";
    }

    public DBObjectId getTableId() {
        return getId("TABLE_ID_FK");
    }

    public String getIndexName() {
        return getString("INDEX_NAME");
    }

    public void setIndexName(String value) {
        set("INDEX_NAME", value);
    }

    public String getIndexType() {
        return getString("INDEX_TYPE");
    }

    public void setIndexType(String value) {
        set("INDEX_TYPE", value);
    }

    /**
     * NATIVE_SQL can be written but has no getter in this class; only INDEX_NAME and INDEX_TYPE
     * are read back.
     */
    public void setNativeSql(ClobHelper value) {
        setClob("NATIVE_SQL", value);
    }

    /**
     * Wraps the String in a new ClobHelper and delegates, so both overloads store NATIVE_SQL the
     * same way through setClob.
     */
    public void setNativeSql(String value) {
        setNativeSql(new ClobHelper(value));
    }

    public static MdIndexe retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdIndexe.class, pm, id);
    }
}
