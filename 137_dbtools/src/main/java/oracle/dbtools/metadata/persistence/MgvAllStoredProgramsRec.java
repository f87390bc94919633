package oracle.dbtools.metadata.persistence;

/** A stored program of a model: a row of the view MGV_ALL_STORED_PROGRAMS. */
public class MgvAllStoredProgramsRec extends MgvRec {
    public DBObjectId getStoredProgramId() {
        return getId("STORED_PROGRAM_ID");
    }

    public DBObjectId getConnectionId() {
        return getId("CONNECTION_ID");
    }

    public String getCatalogName() {
        return getString("CATALOG_NAME");
    }

    public String getSchemaName() {
        return getString("SCHEMA_NAME");
    }
}
