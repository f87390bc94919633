package oracle.dbtools.metadata.persistence;

/** A catalog of a model: a row of the view MGV_ALL_CATALOGS. */
public class MgvAllCatalogsRec extends MgvRec {
    public DBObjectId getCatalogId() {
        return getId("CATALOG_ID");
    }

    public String getCatalogName() {
        return getString("CATALOG_NAME");
    }
}
