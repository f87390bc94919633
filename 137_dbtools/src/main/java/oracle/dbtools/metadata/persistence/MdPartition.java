/*
 * Models one partition row, linked to its table through TABLE_ID_FK; the partition's expression
 * text serves as its name column.
 */
package oracle.dbtools.metadata.persistence;

/** A partition of a table. A row of MD_PARTITIONS. */
public class MdPartition extends PersistableObject {
    protected MdPartition() {
    }

    public MdPartition(DBObjectId tableId) {
        setId("TABLE_ID_FK", tableId);
    }

    public String getObjectType() {
        return "MD_PARTITIONS";
    }

    public String getObjectNameFieldName() {
        return "PARTITION_EXPRESSION";
    }

    public String getContainerFieldName() {
        return "TABLE_ID_FK";
    }

    /**
     * Stored with plain set rather than setClob, so NATIVE_SQL here holds a String value, not a
     * ClobHelper.
     */
    public void setNativeSql(String value) {
        set("NATIVE_SQL", value);
    }

    public static MdPartition retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdPartition.class, pm, id);
    }
}
