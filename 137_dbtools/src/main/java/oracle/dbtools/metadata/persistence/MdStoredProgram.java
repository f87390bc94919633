/*
 * Holds a procedure or function row under a schema. The constructor sets the schema link and the
 * language, and the name, PROGRAMTYPE and source text are filled in by setters. Getters read the
 * same columns back, the source as a ClobHelper, and retrieveExistingInstance loads a stored row
 * by id.
 */
package oracle.dbtools.metadata.persistence;

/** A procedure or function (PROGRAMTYPE) of a schema, with its source text. A row of MD_STORED_PROGRAMS. */
public class MdStoredProgram extends PersistableObject {
    protected MdStoredProgram() {
    }

    /**
     * Name and PROGRAMTYPE stay unset here; callers set them afterwards through setName and
     * setProgramtype.
     */
    public MdStoredProgram(DBObjectId schemaId, String language) {
        setId("SCHEMA_ID_FK", schemaId);
        set("LANGUAGE", language);
    }

    public String getObjectType() {
        return "MD_STORED_PROGRAMS";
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

    public void setName(String value) {
        set("NAME", value);
    }

    public String getProgramtype() {
        return getString("PROGRAMTYPE");
    }

    public void setProgramtype(String value) {
        set("PROGRAMTYPE", value);
    }

    public ClobHelper getNativeSql() {
        return getClob("NATIVE_SQL");
    }

    public void setNativeSql(ClobHelper value) {
        setClob("NATIVE_SQL", value);
    }

    /**
     * The String form wraps the text in a new ClobHelper and delegates, so both setters end in
     * setClob and NATIVE_SQL is kept as a CLOB value.
     */
    public void setNativeSql(String value) {
        setNativeSql(new ClobHelper(value));
    }

    public String getLanguage() {
        return getString("LANGUAGE");
    }

    public void setLanguage(String value) {
        set("LANGUAGE", value);
    }

    public static MdStoredProgram retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdStoredProgram.class, pm, id);
    }
}
