package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;

/**
 * A rule of a project's data type map (MIGR_DATATYPE_TRANSFORM_RULE): a source data type, with
 * its precision and scale where given, and the target data type it converts to.
 */
public class MigrDatatypeTransformRule extends PersistableObject {
    protected MigrDatatypeTransformRule() {
    }

    public MigrDatatypeTransformRule(DBObjectId mapId, String sourceDataTypeName, String targetDataTypeName) {
        setId("MAP_ID_FK", mapId);
        set("SOURCE_DATA_TYPE_NAME", sourceDataTypeName);
        set("TARGET_DATA_TYPE_NAME", targetDataTypeName);
    }

    public String getObjectType() {
        return "MIGR_DATATYPE_TRANSFORM_RULE";
    }

    public String getObjectNameFieldName() {
        return "SOURCE_DATA_TYPE_NAME";
    }

    public String getContainerFieldName() {
        return "MAP_ID_FK";
    }

    public void setSourcePrecision(Integer precision) {
        set("SOURCE_PRECISION", precision);
    }

    public void setSourceScale(Integer scale) {
        set("SOURCE_SCALE", scale);
    }

    public void setTargetPrecision(Integer precision) {
        set("TARGET_PRECISION", precision);
    }

    public void setTargetScale(Integer scale) {
        set("TARGET_SCALE", scale);
    }
}
