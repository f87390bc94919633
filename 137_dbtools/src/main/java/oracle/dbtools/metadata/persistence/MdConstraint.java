/*
 * Maps a row of MD_CONSTRAINTS: the constructor fixes the owning table and the LANGUAGE of the
 * constraint's text, and setters fill the rest; each accessor reads or writes one column, with
 * CONSTRAINT_TEXT read back as a ClobHelper but written as a plain String.
 */
package oracle.dbtools.metadata.persistence;

/** A constraint of a table: CONSTRAINT_TYPE PK, UNIQUE, FOREIGN KEY (REFTABLE_ID_FK the referenced table) or CHECK (its text). A row of MD_CONSTRAINTS. */
public class MdConstraint extends PersistableObject {
    protected MdConstraint() {
    }

    public MdConstraint(DBObjectId tableId, String language) {
        setId("TABLE_ID_FK", tableId);
        set("LANGUAGE", language);
    }

    public String getObjectType() {
        return "MD_CONSTRAINTS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "TABLE_ID_FK";
    }

    public DBObjectId getTableId() {
        return getId("TABLE_ID_FK");
    }

    public String getName() {
        return getString("NAME");
    }

    public void setName(String value) {
        set("NAME", value);
    }

    public String getConstraintType() {
        return getString("CONSTRAINT_TYPE");
    }

    public void setConstraintType(String value) {
        set("CONSTRAINT_TYPE", value);
    }

    /**
     * The referenced table of a FOREIGN KEY constraint, unset until setReftableId runs;
     * ForeignKeyConstraintsIterator selects rows by CONSTRAINT_TYPE, not by this key.
     */
    public DBObjectId getReftableId() {
        return getId("REFTABLE_ID_FK");
    }

    public void setReftableId(DBObjectId value) {
        setId("REFTABLE_ID_FK", value);
    }

    public String getLanguage() {
        return getString("LANGUAGE");
    }

    public void setLanguage(String value) {
        set("LANGUAGE", value);
    }

    public ClobHelper getConstraintText() {
        return getClob("CONSTRAINT_TEXT");
    }

    public String getDeleteClause() {
        return getString("DELETE_CLAUSE");
    }

    public void setDeleteClause(String value) {
        set("DELETE_CLAUSE", value);
    }

    /**
     * Passes the String to the generic set, not to setClob as MdIndexe.setNativeSql does, so the
     * text reaches CONSTRAINT_TEXT unwrapped.
     */
    public void setConstraintText(String text) {
        set("CONSTRAINT_TEXT", text);
    }

    public static MdConstraint retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdConstraint.class, pm, id);
    }
}
