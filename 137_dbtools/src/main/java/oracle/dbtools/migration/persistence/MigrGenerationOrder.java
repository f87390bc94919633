package oracle.dbtools.migration.persistence;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;

/**
 * The place of a converted object in the order the generated script creates the objects of a
 * converted model (MIGR_GENERATION_ORDER).
 */
public class MigrGenerationOrder extends PersistableObject {
    protected MigrGenerationOrder() {
    }

    public MigrGenerationOrder(DBObjectId connectionId, DBObjectId objectId, String objectType, int generationOrder) {
        setId("CONNECTION_ID_FK", connectionId);
        setId("OBJECT_ID", objectId);
        set("OBJECT_TYPE", objectType);
        set("GENERATION_ORDER", Integer.valueOf(generationOrder));
    }

    /** The entry with this key, its row not read; a save writes the values set since. */
    public static MigrGenerationOrder getExistingInstance(DBObjectId id) {
        return existing(MigrGenerationOrder.class, id);
    }

    @Override
    public String getRepositoryTable() {
        return "MIGR_GENERATION_ORDER";
    }

    /** The repository table of the ordered object, e.g. MD_TABLES. */
    public String getObjectType() {
        return getString("OBJECT_TYPE");
    }

    public String getObjectNameFieldName() {
        return null;
    }

    public String getContainerFieldName() {
        return "CONNECTION_ID_FK";
    }

    /** The id of the ordered object. */
    public DBObjectId getObjectId() {
        return getId("OBJECT_ID");
    }


    public void setGenerationOrder(int order) {
        set("GENERATION_ORDER", Integer.valueOf(order));
    }
}
