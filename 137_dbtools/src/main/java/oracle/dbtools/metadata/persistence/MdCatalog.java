package oracle.dbtools.metadata.persistence;

/** A catalog (database) of a model; DUMMY_FLAG Y for the one made up for a source that has no catalogs. A row of MD_CATALOGS. */
public class MdCatalog extends PersistableObject {
    protected MdCatalog() {
    }

    public MdCatalog(DBObjectId connectionId) {
        setId("CONNECTION_ID_FK", connectionId);
    }

    public String getObjectType() {
        return "MD_CATALOGS";
    }

    public String getObjectNameFieldName() {
        return "CATALOG_NAME";
    }

    public String getContainerFieldName() {
        return "CONNECTION_ID_FK";
    }

    public DBObjectId getConnectionId() {
        return getId("CONNECTION_ID_FK");
    }

    public String getCatalogName() {
        return getString("CATALOG_NAME");
    }

    public void setCatalogName(String value) {
        set("CATALOG_NAME", value);
    }

    public String getDummyFlag() {
        return getString("DUMMY_FLAG");
    }

    public void setDummyFlag(String value) {
        set("DUMMY_FLAG", value);
    }

    public static MdCatalog retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdCatalog.class, pm, id);
    }
}
