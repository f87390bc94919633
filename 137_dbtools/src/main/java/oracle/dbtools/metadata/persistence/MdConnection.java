/*
 * Maps a row of MD_CONNECTIONS onto named accessors: the constructor sets only the project key,
 * and each getter or setter reads or writes one column through the base class's string and id
 * accessors, so every other column stays unset until its setter runs.
 */
package oracle.dbtools.metadata.persistence;

/** A model of a migration project: a captured source database (TYPE null) or its converted form (TYPE CONVERTED). A row of MD_CONNECTIONS. */
public class MdConnection extends PersistableObject {
    protected MdConnection() {
    }

    public MdConnection(DBObjectId projectId) {
        setId("PROJECT_ID_FK", projectId);
    }

    public String getObjectType() {
        return "MD_CONNECTIONS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "PROJECT_ID_FK";
    }

    public DBObjectId getProjectId() {
        return getId("PROJECT_ID_FK");
    }

    public String getName() {
        return getString("NAME");
    }

    public void setName(String value) {
        set("NAME", value);
    }

    public String getType() {
        return getString("TYPE");
    }

    /**
     * HOST and TYPE have getters but no setters in this class, so code here can read them but not
     * change them.
     */
    public String getHost() {
        return getString("HOST");
    }

    public String getDburl() {
        return getString("DBURL");
    }

    public void setDburl(String value) {
        set("DBURL", value);
    }

    public void setUsername(String value) {
        set("USERNAME", value);
    }

    public void setPassword(String value) {
        set("PASSWORD", value);
    }

    public void setStatus(String value) {
        set("STATUS", value);
    }

    public String getStatus() {
        return getString("STATUS");
    }

    /** The connection of this key, its row not read. */
    public static MdConnection getExistingInstance(DBObjectId id) {
        // Needs no PersistenceManager and declares no checked exception, unlike
        // retrieveExistingInstance below.
        return existing(MdConnection.class, id);
    }

    public static MdConnection retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdConnection.class, pm, id);
    }
}
