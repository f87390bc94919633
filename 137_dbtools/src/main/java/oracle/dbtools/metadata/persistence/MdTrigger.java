/*
 * Holds a trigger row whose parent is either a table or a view. One column, TABLE_OR_VIEW_ID_FK,
 * carries the id of either, and TRIGGER_ON_FLAG tells which kind it is. The constructor fixes the
 * parent, the flag and the language. Name, timing, operation, event and source text are set
 * afterwards through setters, and only the name, flag, parent, language and source can be read
 * back here.
 */
package oracle.dbtools.metadata.persistence;

/** A trigger on a table (TRIGGER_ON_FLAG T) or a view (V). A row of MD_TRIGGERS. */
public class MdTrigger extends PersistableObject {
    protected MdTrigger() {
    }

    /**
     * The flag must agree with the id passed in, because nothing here checks that the id belongs
     * to a table when the flag says T.
     */
    public MdTrigger(DBObjectId tableOrViewId, String triggerOnFlag, String language) {
        setId("TABLE_OR_VIEW_ID_FK", tableOrViewId);
        set("TRIGGER_ON_FLAG", triggerOnFlag);
        set("LANGUAGE", language);
    }

    public String getObjectType() {
        return "MD_TRIGGERS";
    }

    public String getObjectNameFieldName() {
        return "TRIGGER_NAME";
    }

    public String getContainerFieldName() {
        return "TABLE_OR_VIEW_ID_FK";
    }

    public DBObjectId getTableOrViewId() {
        return getId("TABLE_OR_VIEW_ID_FK");
    }

    public String getTriggerOnFlag() {
        return getString("TRIGGER_ON_FLAG");
    }

    public String getTriggerName() {
        return getString("TRIGGER_NAME");
    }

    public void setTriggerName(String value) {
        set("TRIGGER_NAME", value);
    }

    public void setTriggerTiming(String value) {
        set("TRIGGER_TIMING", value);
    }

    public void setTriggerOperation(String value) {
        set("TRIGGER_OPERATION", value);
    }

    public void setTriggerEvent(String value) {
        set("TRIGGER_EVENT", value);
    }

    public ClobHelper getNativeSql() {
        return getClob("NATIVE_SQL");
    }

    public void setNativeSql(ClobHelper value) {
        setClob("NATIVE_SQL", value);
    }

    /**
     * Wraps the text in a new ClobHelper and passes it to the CLOB overload.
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

    public static MdTrigger retrieveExistingInstance(PersistenceManager pm, DBObjectId id) throws PersistenceException, NoSuchObjectException {
        return retrieve(MdTrigger.class, pm, id);
    }
}
