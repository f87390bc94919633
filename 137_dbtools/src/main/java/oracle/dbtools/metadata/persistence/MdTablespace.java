/*
 * Maps a tablespace row under a schema, with no public constructor or accessors of its own. It
 * only names the table, the TABLESPACE_NAME name column and the SCHEMA_ID_FK parent column, and it
 * loads rows by id.
 */
package oracle.dbtools.metadata.persistence;

/** A tablespace of a schema. A row of MD_TABLESPACES. */
public class MdTablespace extends PersistableObject {
    protected MdTablespace() {
    }

    public String getObjectType() {
        return "MD_TABLESPACES";
    }

    public String getObjectNameFieldName() {
        return "TABLESPACE_NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public static MdTablespace retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdTablespace.class, pm, id);
    }
}
