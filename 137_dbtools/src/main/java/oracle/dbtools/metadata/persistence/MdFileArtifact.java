package oracle.dbtools.metadata.persistence;

/** A piece of SQL found in a source file. A row of MD_FILE_ARTIFACTS. */
public class MdFileArtifact extends PersistableObject {
    protected MdFileArtifact() {
    }

    public String getObjectType() {
        return "MD_FILE_ARTIFACTS";
    }

    public String getObjectNameFieldName() {
        return "PATTERN";
    }

    public String getContainerFieldName() {
        return "APPLICATIONFILES_ID";
    }

    public static MdFileArtifact retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdFileArtifact.class, pm, id);
    }
}
