package oracle.dbtools.metadata.persistence;

/** A source file of an application. A row of MD_APPLICATIONFILES. */
public class MdApplicationFile extends PersistableObject {
    protected MdApplicationFile() {
    }

    /** A new scanned file of the application: its name, path, source type, what the scan did, its lines and the SQL found in it. */
    public MdApplicationFile(DBObjectId applicationId, String name, String uri, String type, String state, int lines, int sqlFound) {
        setId("APPLICATIONS_ID_FK", applicationId);
        set("NAME", name);
        set("URI", uri);
        set("TYPE", type);
        set("STATE", state);
        set("LOC", Integer.valueOf(lines));
        set("NUMBER_SQL_FOUND", Integer.valueOf(sqlFound));
    }

    public String getObjectType() {
        return "MD_APPLICATIONFILES";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "APPLICATIONS_ID_FK";
    }

    public static MdApplicationFile retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdApplicationFile.class, pm, id);
    }
}
