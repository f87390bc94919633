package oracle.dbtools.metadata.persistence;

/** A view of a model: a row of the view MGV_ALL_VIEWS. */
public class MgvAllViewsRec extends MgvRec {
    public DBObjectId getViewId() {
        return getId("VIEW_ID");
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
