package oracle.dbtools.metadata.persistence;

/** An application whose source files were scanned for SQL. A row of MD_APPLICATIONS. */
public class MdApplication extends PersistableObject {
    protected MdApplication() {
    }

    /** A new application of the project: the scan's name and description, its directories, whether it changes the files in place. */
    public MdApplication(DBObjectId projectId, String name, String description, String baseDir, String outputDir, boolean inPlace) {
        setId("PROJECT_ID_FK", projectId);
        set("NAME", name);
        set("DESCRIPTION", description);
        set("BASE_DIR", baseDir);
        set("OUTPUT_DIR", outputDir);
        set("INPLACE", Integer.valueOf(inPlace ? 1 : 0));
    }

    public String getObjectType() {
        return "MD_APPLICATIONS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "PROJECT_ID_FK";
    }

    public String getName() {
        return getString("NAME");
    }

    public static MdApplication retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdApplication.class, pm, id);
    }
}
