/*
 * Stores migration log records as rows in the log repository. publish turns a record into a
 * Migrlog row, and does the same for each child of a grouped record. Each row carries the
 * timestamp, level, text, phase, connection id and referenced source object. Rows collect in a
 * shared buffer and go in batches of 20 to a background task that saves and commits them. flush
 * and close push out whatever is buffered, and getInstance provides the one shared instance.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.persistence.Migrlog;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.utils.Connections;

public final class MigrationLogPersistenceHandler extends Handler {
    private static MigrationLogPersistenceHandler s_self;
    /**
     * Rows not yet handed to a task; read and changed only inside synchronized methods.
     */
    private ArrayList<Migrlog> _miglogs = new ArrayList<Migrlog>();
    /**
     * @return self
     */
    public static synchronized MigrationLogPersistenceHandler getInstance() {
        // Created lazily under the class lock, so concurrent callers get the same instance.
        if (s_self == null) {
            s_self = new MigrationLogPersistenceHandler();
        }
        return s_self;
    }

    private MigrationLogPersistenceHandler() {

    }

    private void insertLogRecursively(LogRecord record, Formatter formatter) {

        Migrlog migrlog = new Migrlog(new Timestamp(record.getMillis()), record.getLevel().intValue());
        List list = MigrationLogUtil.searchParameterByType(record.getParameters(), LogInfo.class);
        // The parent id stays null, so the child rows written below are stored as separate rows
        // with no link to this one.
        migrlog.setParentLogId(null);
        // Uses the handler's formatter when one is set; otherwise it stores the raw message
        // without parameter substitution.
        migrlog.setLogtext(getFormatter()==null?record.getMessage():getFormatter().format(record));
        migrlog.setPhase(getPhase(record));
        DBObjectId objectId = getProjectId(record);
        migrlog.setConnectionId(objectId);

        migrlog.setRefObjectId(null);
        migrlog.setRefObjectType(null);
        // Only the first LogInfo is inspected, and only a PersistableObject source yields a
        // reference id and type.
        if(list.size() > 0 && ((LogInfo)list.get(0)).getSourceObject() instanceof PersistableObject){
            PersistableObject dbObject = (PersistableObject)((LogInfo)list.get(0)).getSourceObject();
            migrlog.setRefObjectId(dbObject.getKey());
            migrlog.setRefObjectType(dbObject.getObjectType());
        }
        batchPersist(migrlog);
        // Children are followed only when there is exactly one LogInfo, so a record with two
        // LogInfo parameters is stored without its children.
        if(list.size() == 1){
            List<LogRecord> childRecords = ((LogInfo)list.get(0)).getChildRecords();
            for (Iterator<LogRecord> iter = childRecords.iterator(); iter.hasNext();)
            {
                LogRecord childRecord = iter.next();
                this.insertLogRecursively(childRecord,formatter);
            }
        }

    }

    private synchronized void batchPersist(Migrlog migrlog) {
            _miglogs.add(migrlog);
        // With CACHESIZE at 20, the twentieth buffered row triggers one task carrying all 20 rows.
        if (_miglogs.size() >= CACHESIZE) {
                saveLogs();
        }

    }

    private class PersistLogTask extends DatabaseQueryTask<Void> {
        ArrayList<Migrlog> _mlogs = null;
        PersistLogTask(ArrayList<Migrlog> logs) {
            super("Save migration logs", IRaptorTaskRunMode.NO_GUI, false, false);
            // A copy is taken so saveLogs can clear the shared buffer right after building the
            // task.
            this._mlogs = (ArrayList<Migrlog>) logs.clone();
        }
        @Override
        protected Void doWork() throws TaskException {
            // Each row is saved and committed on its own. A failure is printed and the loop goes
            // on with the next row.
            for (Migrlog log: _mlogs) {
                try {
                    log.save(MigrationLogPersistenceHandler.this.getPersistenceManager());
                } catch (PersistenceException e) {
                    e.printStackTrace();
                }
                try {
                    MigrationLogPersistenceHandler.this.getPersistenceManager().commit();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            this._mlogs.clear();
            return null;
        }
        /**
         * Names the log persistence connection for the task manager.
         */
        public String getConnectionName() {
            return Connections.getInstance().getConnectionName(MigrationLogPersistenceHandler.this.getConn());
        }
        public String getQuery() {
            return null;
        }
    }

    private Connection getConn() {
        return this.getPersistenceManager().getConn();
    }

    private PersistenceManager getPersistenceManager() {
        return MigrationAddin.getLogPersistenceConnection();
    }
    private static final int CACHESIZE = 20;
    /**
     * Runs under the same lock as batchPersist, so no row can be added between the copy and the
     * clear.
     */
    private synchronized void saveLogs() {
        PersistLogTask task = new PersistLogTask(_miglogs);
        _miglogs.clear();
        RaptorTaskManager.getInstance().addTask(task);
    }

	@Override
    public void publish(LogRecord logrecord)
    {
		insertLogRecursively(logrecord,this.getFormatter());
	}
	private String getPhase(LogRecord logrecord) {
	    List<LogInfo> list = MigrationLogUtil.searchParameterByType(logrecord.getParameters(), LogInfo.class);
        // only need to check 1st parameter of type LogInfo to extract phase info
        // only top level records (with no parents) would contain phase info
        String phase = "";
        // The phase is the single LogInfo's display string; with no LogInfo or with several, it
        // stays empty.
        if(list.size() == 1){
            phase = (list.get(0)).getSourceDisplayString();
        }
        return phase;
    }

    
	private DBObjectId getProjectId(LogRecord logrecord ) {
	     List<LogInfo> list = MigrationLogUtil.searchParameterByType(logrecord.getParameters(), LogInfo.class);
	        // the connection id is read from the supplementary info of the 1st parameter of type LogInfo
	        if(list.size() > 0){
	            // Scans the first LogInfo's supplementary info for an Object[] whose first element
	            // equals FILTER_KEY and returns its second element as the connection id. Without
	            // such a pair the row gets a null connection id.
	            for (Iterator<?> iter = list.get(0).getSupplementaryInfo().iterator(); iter.hasNext();) {
                    Object element = iter.next();
                    if(element instanceof Object[]){
                        Object[] array = (Object[])element;
                        if(array[0].equals(MigrationLogUtil.FILTER_KEY)){
                            return (DBObjectId)array[1];
                        }
                    }
                }
	    }
	    return null;
	}

	
	@Override
    public void close() throws SecurityException{
        // Closing hands the buffered rows to one more background task.
        this.saveLogs();

    }
    @Override
    public void flush()
    {
        // Flushing queues the buffered rows at once instead of waiting for a full batch of 20.
        this.saveLogs();
    }
}
