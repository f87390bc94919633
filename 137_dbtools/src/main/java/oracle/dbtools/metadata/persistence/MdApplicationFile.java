package oracle.dbtools.metadata.persistence;

/** A source file of an application. A row of MD_APPLICATIONFILES. */
public class MdApplicationFile extends PersistableObject {
    protected MdApplicationFile() {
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
