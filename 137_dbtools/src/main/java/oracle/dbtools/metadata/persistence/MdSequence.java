package oracle.dbtools.metadata.persistence;

/** A sequence of a schema. A row of MD_SEQUENCES. */
public class MdSequence extends PersistableObject {
    protected MdSequence() {
    }

    public String getObjectType() {
        return "MD_SEQUENCES";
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

    /** The value it starts with (the conversion's: an emulated identity column's next value), as the generation writes it. */
    public Long getSeqStart() {
        return getLong("SEQ_START");
    }

    /** Its increment. */
    public Integer getIncr() {
        return getInteger("INCR");
    }

    public static MdSequence retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdSequence.class, pm, id);
    }
}
