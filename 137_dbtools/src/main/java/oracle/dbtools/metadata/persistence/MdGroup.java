/*
 * Maps a row of MD_GROUPS under a schema: the constructor sets the schema key, GROUP_NAME is read
 * and written, and GROUP_FLAG, telling a group from a role, is only read here.
 */
package oracle.dbtools.metadata.persistence;

/** A group (GROUP_FLAG G) or role (R) of a schema. A row of MD_GROUPS. */
public class MdGroup extends PersistableObject {
    protected MdGroup() {
    }

    public MdGroup(DBObjectId schemaId) {
        setId("SCHEMA_ID_FK", schemaId);
    }

    public String getObjectType() {
        return "MD_GROUPS";
    }

    public String getObjectNameFieldName() {
        return "GROUP_NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public String getGroupName() {
        return getString("GROUP_NAME");
    }

    public void setGroupName(String value) {
        set("GROUP_NAME", value);
    }

    /**
     * Returns the stored letter as is, with no case folding, unlike the equalsIgnoreCase in
     * MdColumn.getNullableFlag.
     */
    public String getGroupFlag() {
        return getString("GROUP_FLAG");
    }

    public static MdGroup retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdGroup.class, pm, id);
    }
}
