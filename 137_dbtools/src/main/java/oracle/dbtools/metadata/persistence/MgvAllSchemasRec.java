package oracle.dbtools.metadata.persistence;

/** A schema of a model: a row of the view MGV_ALL_SCHEMA. */
public class MgvAllSchemasRec extends MgvRec {
    public DBObjectId getSchemaId() {
        return getId("SCHEMA_ID");
    }
}
