/*
 * Maps a row of MD_MIGR_DEPENDENCY; the constructor sets every column this class knows at once,
 * with no setters or getters after, so the row is complete when built.
 */
package oracle.dbtools.metadata.persistence;

/** A dependency between two objects of a model, found while translating the parent. A row of MD_MIGR_DEPENDENCY. */
public class MdMigrDependency extends PersistableObject {
    protected MdMigrDependency() {
    }

    public MdMigrDependency(DBObjectId connectionId, DBObjectId parentId, DBObjectId childId, String parentObjectType, String childObjectType) {
        setId("CONNECTION_ID_FK", connectionId);
        setId("PARENT_ID", parentId);
        setId("CHILD_ID", childId);
        set("PARENT_OBJECT_TYPE", parentObjectType);
        set("CHILD_OBJECT_TYPE", childObjectType);
    }

    public String getObjectType() {
        return "MD_MIGR_DEPENDENCY";
    }

    /**
     * CHILD_ID, a key, is the name field, so a dependency is named by the object it points to
     * rather than by a text name.
     */
    public String getObjectNameFieldName() {
        return "CHILD_ID";
    }

    public String getContainerFieldName() {
        return "CONNECTION_ID_FK";
    }

    public static MdMigrDependency retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdMigrDependency.class, pm, id);
    }
}
