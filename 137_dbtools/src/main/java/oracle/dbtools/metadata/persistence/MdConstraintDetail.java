/*
 * Maps a row of MD_CONSTRAINT_DETAILS: the constructor fixes the constraint and the position, and
 * a detail then names a column through COLUMN_ID_FK or holds text in CONSTRAINT_TEXT, each set
 * separately.
 */
package oracle.dbtools.metadata.persistence;

/** One column (or text) of a constraint, at DETAIL_ORDER; REF_FLAG Y for a column of the referenced table. A row of MD_CONSTRAINT_DETAILS. */
public class MdConstraintDetail extends PersistableObject {
    protected MdConstraintDetail() {
    }

    public MdConstraintDetail(DBObjectId constraintId, int detailOrder) {
        setId("CONSTRAINT_ID_FK", constraintId);
        set("DETAIL_ORDER", detailOrder);
    }

    public String getObjectType() {
        return "MD_CONSTRAINT_DETAILS";
    }

    /**
     * The name field is the numeric position, not a text column, so the details of a three-column
     * key are told apart only by their DETAIL_ORDER values.
     */
    public String getObjectNameFieldName() {
        return "DETAIL_ORDER";
    }

    public String getContainerFieldName() {
        return "CONSTRAINT_ID_FK";
    }

    public DBObjectId getColumnId() {
        return getId("COLUMN_ID_FK");
    }

    public void setColumnId(DBObjectId value) {
        setId("COLUMN_ID_FK", value);
    }

    public String getRefFlag() {
        return getString("REF_FLAG");
    }

    public void setRefFlag(String value) {
        set("REF_FLAG", value);
    }

    public ClobHelper getConstraintText() {
        return getClob("CONSTRAINT_TEXT");
    }

    public void setConstraintText(String text) {
        set("CONSTRAINT_TEXT", text);
    }

    public static MdConstraintDetail retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdConstraintDetail.class, pm, id);
    }
}
