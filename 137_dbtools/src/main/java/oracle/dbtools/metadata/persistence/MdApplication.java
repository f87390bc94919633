package oracle.dbtools.metadata.persistence;

/** An application whose source files were scanned for SQL. A row of MD_APPLICATIONS. */
public class MdApplication extends PersistableObject {
    protected MdApplication() {
    }

    public String getObjectType() {
        return "MD_APPLICATIONS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "PROJECT_ID_FK";
    }

    public String getName() {
        return getString("NAME");
    }

    public static MdApplication retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdApplication.class, pm, id);
    }
}
