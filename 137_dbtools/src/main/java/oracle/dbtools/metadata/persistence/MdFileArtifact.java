package oracle.dbtools.metadata.persistence;

/** A piece of SQL found in a source file. A row of MD_FILE_ARTIFACTS. */
public class MdFileArtifact extends PersistableObject {
    protected MdFileArtifact() {
    }

    /** A new piece of SQL found in the file: the rule's pattern, the text found and its replacement, where it stands. */
    public MdFileArtifact(DBObjectId fileId, String pattern, String found, String replaced, String type, String status, int line, int start, int end) {
        setId("APPLICATIONFILES_ID", fileId);
        set("PATTERN", pattern);
        set("STRING_FOUND", found);
        set("STRING_REPLACED", replaced);
        set("TYPE", type);
        set("STATUS", status);
        set("LINE", Integer.valueOf(line));
        set("PATTERN_START", Integer.valueOf(start));
        set("PATTERN_END", Integer.valueOf(end));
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
