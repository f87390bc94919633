/*
 * Holds a package's row for the repository: the constructor fills the schema link, name and
 * language, and the header and body text go in as CLOB values through ClobHelper. The three
 * get...Name methods give the shared PersistableObject code the table, the name column and the
 * parent column, and retrieveExistingInstance loads a saved row by id.
 */
package oracle.dbtools.metadata.persistence;

/** A package of a schema: its header and body text. A row of MD_PACKAGES. */
public class MdPackage extends PersistableObject {
    protected MdPackage() {
    }

    public MdPackage(DBObjectId schemaId, String name, String language) {
        setId("SCHEMA_ID_FK", schemaId);
        set("NAME", name);
        set("LANGUAGE", language);
    }

    public String getObjectType() {
        return "MD_PACKAGES";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public String getName() {
        return getString("NAME");
    }

    public DBObjectId getSchemaId() {
        return getContainerId();
    }

    public ClobHelper getPackageHeader() {
        return getClob("PACKAGE_HEADER");
    }

    /**
     * Each call wraps the text in a new ClobHelper; the header is kept in PACKAGE_HEADER, apart
     * from the body in NATIVE_SQL.
     */
    public void setPackageHeader(String value) {
        setClob("PACKAGE_HEADER", new ClobHelper(value));
    }

    public ClobHelper getNativeSql() {
        return getClob("NATIVE_SQL");
    }

    public void setNativeSql(String value) {
        setClob("NATIVE_SQL", new ClobHelper(value));
    }

    public static MdPackage retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdPackage.class, pm, id);
    }
}
