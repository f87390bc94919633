/*
 * Maps a synonym row in a schema. There is no public constructor or setter here, so instances are
 * loaded with retrieveExistingInstance, and the getters return the schema id and the NAME column.
 */
package oracle.dbtools.metadata.persistence;

/** A synonym of a schema. A row of MD_SYNONYMS. */
public class MdSynonym extends PersistableObject {
    protected MdSynonym() {
    }

    public String getObjectType() {
        return "MD_SYNONYMS";
    }

    public String getObjectNameFieldName() {
        return "NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public DBObjectId getSchemaId() {
        return getId("SCHEMA_ID_FK");
    }

    public String getName() {
        return getString("NAME");
    }

    public static MdSynonym retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdSynonym.class, pm, id);
    }
}
