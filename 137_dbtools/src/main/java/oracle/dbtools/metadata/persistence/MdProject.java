package oracle.dbtools.metadata.persistence;

/** A migration project: the captured and converted models of one migration. A row of MD_PROJECTS. */
public class MdProject extends PersistableObject {
    protected MdProject() {
    }

    public MdProject(String projectName) {
        set("PROJECT_NAME", projectName);
    }

    public String getObjectType() {
        return "MD_PROJECTS";
    }

    public String getObjectNameFieldName() {
        return "PROJECT_NAME";
    }

    public String getContainerFieldName() {
        return null;
    }

    public String getProjectName() {
        return getString("PROJECT_NAME");
    }

    /** Renames the project (saved with the next save). */
    public void rename(String newName) {
        set("PROJECT_NAME", newName);
    }

    public static MdProject retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdProject.class, pm, id);
    }
}
