package oracle.dbtools.metadata.persistence;

/** A reference by name from an object of a model to something the model may not hold (an emulated function, ...). A row of MD_MIGR_WEAKDEP. */
public class MdMigrWeakdep extends PersistableObject {
    protected MdMigrWeakdep() {
    }

    public MdMigrWeakdep(DBObjectId connectionId, DBObjectId schemaId, DBObjectId parentId, String childName, String parentType, String childType) {
        setId("CONNECTION_ID_FK", connectionId);
        setId("SCHEMA_ID_FK", schemaId);
        setId("PARENT_ID", parentId);
        set("CHILD_NAME", childName);
        set("PARENT_TYPE", parentType);
        set("CHILD_TYPE", childType);
    }

    public String getObjectType() {
        return "MD_MIGR_WEAKDEP";
    }

    public String getObjectNameFieldName() {
        return "CHILD_NAME";
    }

    public String getContainerFieldName() {
        return "CONNECTION_ID_FK";
    }

    public static MdMigrWeakdep retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdMigrWeakdep.class, pm, id);
    }
}
