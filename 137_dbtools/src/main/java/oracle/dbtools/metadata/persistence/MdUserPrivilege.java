/*
 * Links a user to a privilege: a row holding USER_ID_FK, set in the constructor, and
 * PRIVILEGE_ID_FK, set through setPrivilegeId.
 */
package oracle.dbtools.metadata.persistence;

/** A privilege granted to a user. A row of MD_USER_PRIVILEGES. */
public class MdUserPrivilege extends PersistableObject {
    protected MdUserPrivilege() {
    }

    public MdUserPrivilege(DBObjectId userId) {
        setId("USER_ID_FK", userId);
    }

    public void setPrivilegeId(DBObjectId privilegeId) {
        setId("PRIVILEGE_ID_FK", privilegeId);
    }

    public String getObjectType() {
        return "MD_USER_PRIVILEGES";
    }

    /**
     * The row has no name column, so the user id column serves as both the name column and the
     * parent column.
     */
    public String getObjectNameFieldName() {
        return "USER_ID_FK";
    }

    public String getContainerFieldName() {
        return "USER_ID_FK";
    }

    public static MdUserPrivilege retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdUserPrivilege.class, pm, id);
    }
}
