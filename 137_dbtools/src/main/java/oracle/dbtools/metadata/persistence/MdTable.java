/*
 * Represents a table row in a schema, created with its schema link, its name and its qualified
 * native name; the source SQL is added later through setNativeSql. Its name column is TABLE_NAME,
 * not NAME as in most sibling classes, and getObjectNameFieldName reports this to the shared code.
 */
package oracle.dbtools.metadata.persistence;

/** A table of a schema. A row of MD_TABLES. */
public class MdTable extends PersistableObject {
    protected MdTable() {
    }

    public MdTable(DBObjectId schemaId, String tableName, String qualifiedNativeName) {
        setId("SCHEMA_ID_FK", schemaId);
        set("TABLE_NAME", tableName);
        set("QUALIFIED_NATIVE_NAME", qualifiedNativeName);
    }

    public String getObjectType() {
        return "MD_TABLES";
    }

    public String getObjectNameFieldName() {
        return "TABLE_NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public DBObjectId getSchemaId() {
        return getId("SCHEMA_ID_FK");
    }

    public String getTableName() {
        return getString("TABLE_NAME");
    }

    public String getQualifiedNativeName() {
        return getString("QUALIFIED_NATIVE_NAME");
    }

    public void setNativeSql(ClobHelper value) {
        setClob("NATIVE_SQL", value);
    }

    /**
     * Wraps the text in a new ClobHelper and delegates to the CLOB overload.
     */
    public void setNativeSql(String value) {
        setNativeSql(new ClobHelper(value));
    }

    public static MdTable retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdTable.class, pm, id);
    }
}
