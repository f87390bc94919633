package oracle.dbtools.metadata.persistence;

/** A table of a model: a row of the view MGV_ALL_TABLES. */
public class MgvAllTablesRec extends MgvRec {
    public DBObjectId getTableId() {
        return getId("TABLE_ID");
    }
}
