/*
 * Maps a row of MD_GROUP_MEMBERS joining a user to a group: the constructor sets the group key and
 * setUserId the user key.
 */
package oracle.dbtools.metadata.persistence;

/** A member of a group. A row of MD_GROUP_MEMBERS. */
public class MdGroupMember extends PersistableObject {
    protected MdGroupMember() {
    }

    public MdGroupMember(DBObjectId groupId) {
        setId("GROUP_ID_FK", groupId);
    }

    public void setUserId(DBObjectId userId) {
        setId("USER_ID_FK", userId);
    }

    public String getObjectType() {
        return "MD_GROUP_MEMBERS";
    }

    /**
     * Returns the same column as getContainerFieldName, so the member's name field is its group's
     * key, not a user name.
     */
    public String getObjectNameFieldName() {
        return "GROUP_ID_FK";
    }

    public String getContainerFieldName() {
        return "GROUP_ID_FK";
    }

    public static MdGroupMember retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdGroupMember.class, pm, id);
    }
}
