package oracle.dbtools.migration.persistence;

import java.sql.Timestamp;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;

/** A message of the migration log (MIGRLOG): its time, severity (a java.util.logging level value), phase and text, and the model and object it is about. */
public class Migrlog extends PersistableObject {
    protected Migrlog() {
    }

    public Migrlog(Timestamp logDate, int severity) {
        set("LOG_DATE", logDate);
        set("SEVERITY", Integer.valueOf(severity));
    }

    public String getObjectType() {
        return "MIGRLOG";
    }

    public String getObjectNameFieldName() {
        return "LOGTEXT";
    }

    public String getContainerFieldName() {
        return "CONNECTION_ID_FK";
    }

    public void setParentLogId(DBObjectId id) {
        setId("PARENT_LOG_ID", id);
    }

    public void setLogtext(String text) {
        set("LOGTEXT", text);
    }

    public void setPhase(String phase) {
        set("PHASE", phase);
    }

    public void setConnectionId(DBObjectId id) {
        setId("CONNECTION_ID_FK", id);
    }

    public void setRefObjectId(DBObjectId id) {
        setId("REF_OBJECT_ID", id);
    }

    public void setRefObjectType(String type) {
        set("REF_OBJECT_TYPE", type);
    }
}
