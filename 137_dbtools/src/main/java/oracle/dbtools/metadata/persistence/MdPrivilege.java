/*
 * Records a privilege under a schema. The constructor sets every column it knows at once,
 * including the SQL text as a ClobHelper, and two setters add the admin option and the id of the
 * object the privilege is on. The column keys are used exactly as written, the PRIVELEGE spelling
 * included.
 */
package oracle.dbtools.metadata.persistence;

/** A privilege of a schema, on an object (PRIVELEGE_OBJECT_ID) of the type PRIVELEGEOBJECTTYPE. A row of MD_PRIVILEGES. */
public class MdPrivilege extends PersistableObject {
    protected MdPrivilege() {
    }

    public MdPrivilege(DBObjectId schemaId, String privilegeObjectType, String privilegeType, String privilegeName, ClobHelper nativeSql) {
        setId("SCHEMA_ID_FK", schemaId);
        set("PRIVELEGEOBJECTTYPE", privilegeObjectType);
        set("PRIVELEGE_TYPE", privilegeType);
        set("PRIVILEGE_NAME", privilegeName);
        setClob("NATIVE_SQL", nativeSql);
    }

    public String getObjectType() {
        return "MD_PRIVILEGES";
    }

    public String getObjectNameFieldName() {
        return "PRIVILEGE_NAME";
    }

    public String getContainerFieldName() {
        return "SCHEMA_ID_FK";
    }

    public void setAdminOption(String value) {
        set("ADMIN_OPTION", value);
    }

    /**
     * The object id goes through setId, like the schema link, not through set.
     */
    public void setPrivelegeObjectId(DBObjectId value) {
        setId("PRIVELEGE_OBJECT_ID", value);
    }

    public static MdPrivilege retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdPrivilege.class, pm, id);
    }
}
