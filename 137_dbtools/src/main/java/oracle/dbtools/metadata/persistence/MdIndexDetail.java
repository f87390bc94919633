/*
 * Maps a row of MD_INDEX_DETAILS: the constructor fixes the index, the column and the position,
 * and setIndexPortion adds the optional INDEX_PORTION.
 */
package oracle.dbtools.metadata.persistence;

/** One column of an index, at DETAIL_ORDER. A row of MD_INDEX_DETAILS. */
public class MdIndexDetail extends PersistableObject {
    protected MdIndexDetail() {
    }

    public MdIndexDetail(DBObjectId indexId, DBObjectId columnId, int detailOrder) {
        setId("INDEX_ID_FK", indexId);
        setId("COLUMN_ID_FK", columnId);
        set("DETAIL_ORDER", detailOrder);
    }

    public String getObjectType() {
        return "MD_INDEX_DETAILS";
    }

    /**
     * The name field is the numeric position, as in MdConstraintDetail.
     */
    public String getObjectNameFieldName() {
        return "DETAIL_ORDER";
    }

    public String getContainerFieldName() {
        return "INDEX_ID_FK";
    }

    public DBObjectId getColumnId() {
        return getId("COLUMN_ID_FK");
    }

    /**
     * Takes an Integer so null can be stored to leave the portion unset.
     */
    public void setIndexPortion(Integer value) {
        set("INDEX_PORTION", value);
    }

    public static MdIndexDetail retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdIndexDetail.class, pm, id);
    }
}
