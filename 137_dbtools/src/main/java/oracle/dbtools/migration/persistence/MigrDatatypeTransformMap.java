/*
 * A row of MIGR_DATATYPE_TRANSFORM_MAP: the constructor ties the map to its project, and the map's
 * name is kept in MAP_NAME.
 */
package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;

/** The data type map of a migration project (MIGR_DATATYPE_TRANSFORM_MAP); its rules refer to it. */
public class MigrDatatypeTransformMap extends PersistableObject {
    protected MigrDatatypeTransformMap() {
    }

    public MigrDatatypeTransformMap(DBObjectId projectId) {
        setId("PROJECT_ID_FK", projectId);
    }

    public String getObjectType() {
        return "MIGR_DATATYPE_TRANSFORM_MAP";
    }

    public String getObjectNameFieldName() {
        return "MAP_NAME";
    }

    /**
     * This is the same PROJECT_ID_FK column the constructor sets, so the map's container is its
     * project.
     */
    public String getContainerFieldName() {
        return "PROJECT_ID_FK";
    }


    public void setMapName(String name) {
        set("MAP_NAME", name);
    }
}
