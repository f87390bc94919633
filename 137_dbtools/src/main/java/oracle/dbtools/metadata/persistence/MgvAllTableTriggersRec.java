package oracle.dbtools.metadata.persistence;

/** A trigger on a table of a model: a row of the view MGV_ALL_TABLE_TRIGGERS. */
public class MgvAllTableTriggersRec extends MgvRec {
    public DBObjectId getTriggerId() {
        return getId("TRIGGER_ID");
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
