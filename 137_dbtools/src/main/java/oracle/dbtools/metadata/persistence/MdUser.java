/*
 * Represents a user row in a schema, created with its schema link and its USERNAME, which is also
 * the name column. A password can be set but has no getter here; retrieveExistingInstance loads a
 * saved user by id.
 */
package oracle.dbtools.metadata.persistence;

/** A user of a schema. A row of MD_USERS. */
public class MdUser extends PersistableObject {
    protected MdUser() {
    }

    public MdUser(DBObjectId schemaId, String username) {
        setId("SCHEMA_ID_FK", schemaId);
        set("USERNAME", username);
    }

    public String getObjectType() {
        return "MD_USERS";
    }

    public String getObjectNameFieldName() {
        return "USERNAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public String getUsername() {
        return getString("USERNAME");
    }

    public void setPassword(String value) {
        set("PASSWORD", value);
    }

    public static MdUser retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdUser.class, pm, id);
    }
}
