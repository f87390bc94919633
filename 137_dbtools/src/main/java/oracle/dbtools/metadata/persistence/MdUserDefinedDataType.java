/*
 * Maps a user-defined data type row in a schema. DATA_TYPE_NAME is its name column, and DEFINITION
 * holds its text, read as a plain String rather than a ClobHelper. It has no public constructor or
 * setters, so rows are loaded by id.
 */
package oracle.dbtools.metadata.persistence;

/** A user-defined data type of a schema. A row of MD_USER_DEFINED_DATA_TYPES. */
public class MdUserDefinedDataType extends PersistableObject {
    protected MdUserDefinedDataType() {
    }

    public String getObjectType() {
        return "MD_USER_DEFINED_DATA_TYPES";
    }

    public String getObjectNameFieldName() {
        return "DATA_TYPE_NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public String getDataTypeName() {
        return getString("DATA_TYPE_NAME");
    }

    public String getDefinition() {
        return getString("DEFINITION");
    }

    public static MdUserDefinedDataType retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdUserDefinedDataType.class, pm, id);
    }
}
