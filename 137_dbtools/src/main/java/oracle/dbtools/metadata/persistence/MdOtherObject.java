package oracle.dbtools.metadata.persistence;

/** An object of a schema of a kind the model has no table for. A row of MD_OTHER_OBJECTS. */
public class MdOtherObject extends PersistableObject {
    protected MdOtherObject() {
    }

    public String getObjectType() {
        return "MD_OTHER_OBJECTS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public static MdOtherObject retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdOtherObject.class, pm, id);
    }
}
