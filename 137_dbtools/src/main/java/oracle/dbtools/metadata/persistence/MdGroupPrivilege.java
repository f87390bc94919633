/*
 * Maps a row of MD_GROUP_PRIVILEGES; it has no public constructor and no setters, so callers get
 * it through retrieveExistingInstance, and GROUP_ID_FK serves as both its name and container
 * column.
 */
package oracle.dbtools.metadata.persistence;

/** A privilege granted to a group. A row of MD_GROUP_PRIVILEGES. */
public class MdGroupPrivilege extends PersistableObject {
    protected MdGroupPrivilege() {
    }

    public String getObjectType() {
        return "MD_GROUP_PRIVILEGES";
    }

    public String getObjectNameFieldName() {
        return "GROUP_ID_FK";
    }

    public String getContainerFieldName() {
        return "GROUP_ID_FK";
    }

    public static MdGroupPrivilege retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdGroupPrivilege.class, pm, id);
    }
}
