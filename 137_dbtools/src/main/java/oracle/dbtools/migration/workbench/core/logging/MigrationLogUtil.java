package oracle.dbtools.migration.workbench.core.logging;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;

public final class MigrationLogUtil {

    private MigrationLogUtil()
    {
        super();
    }
	/**
	 * Wraps all messages as children of one LogInfo logged at INFO under groupId, so handlers
	 * write them as one grouped record.
	 */
	public static void logGroup(String groupId, Level level, String[] messages)
	{
		if(groupId == null || messages == null)
			throw new IllegalArgumentException(oracle.dbtools.migration.workbench.core.util.Messages.getString("MigrationLogUtil.4"));
        
		Logger logger = Logger.getLogger(MIGRATIONLOG);
		LogInfo info = new LogInfo("");
		for(int i=0;i< messages.length;i++)
	    {
	        LogRecord record=new LogRecord(level,messages[i]);
	        record.setLoggerName(logger.getName());
	        info.addChild(record);
	    }

	    logger.log(Level.INFO,groupId,info);
	}

	/**
	 * Unlike the other overload, messages are passed as bare parameters without a LogInfo, and
	 * levels must be at least as long as messages.
	 */
	public static void logGroup(String groupId, String[] messages, Level[] levels)
	{
		if(groupId == null || messages == null)
			throw new IllegalArgumentException(oracle.dbtools.migration.workbench.core.util.Messages.getString("MigrationLogUtil.6"));
        
		Logger logger = Logger.getLogger(MIGRATIONLOG);
		Object object[]=new Object[messages.length];
	    for(int i=0;i< messages.length;i++)
	    {
	        LogRecord record=new LogRecord(levels[i],messages[i]);
	        record.setLoggerName(logger.getName());
	        object[i]=record;
	    }

	    logger.log(Level.INFO,groupId, object);
	}

	public static final String FILTER_KEY = "MigrationConnectionId";
	/**
	 * The name of the logger used for migration logging
	 */
	public static final String MIGRATIONLOG =
	    "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle";

	public static void logThrowable(String txt, String key, Throwable t) {
		logThrowable(txt, new Object[] { new LogInfo(key) }, t);
	}
	
	public static void logThrowable(String key,Object[] params,Throwable t){
		Logger logger = Logger.getLogger(MigrationLogUtil.MIGRATIONLOG,
				MigrationLogUtil.MIGRATIONLOG);
		if (key == null && t != null)
		{
			key = t.toString();
		}
		// The message falls back to the throwable's text, then to a fixed string, so a record is
		// never logged with a null message.
		LogRecord record = new LogRecord(Level.SEVERE, key==null?"Error unknown":key);
		record.setParameters(params);
	    record.setThrown(t);
	    record.setLoggerName(logger.getName());
	    record.setResourceBundle(ResourceBundle
	    		.getBundle(MigrationLogUtil.MIGRATIONLOG));
	    logger.log(record);
	}

	public static <T> List<T> searchParameterByType(Object[] parameters, Class<T> type) {
        List result = null;
        try{
	    // A null parameter array yields an empty list; matches keep their original order, and any
	    // exception returns whatever was collected so far.
	    if(parameters == null)
	        return Collections.emptyList();
	    result = new ArrayList<T>();
	    for (int i = 0; i < parameters.length; i++)
	    {
	        Object parameter = parameters[i];
            if(type != null && parameter != null && type.isAssignableFrom(parameter.getClass())){
	            result.add((T)parameter);
	        }
	    }
        }catch(Exception e){
	    }
	    return result;
	}
	/**
	 * The connection id specifying the current logging
	 * session
	 */
	private static DBObjectId s_sessionConnectionId;

	/**
	 * Begins a new logging session for the specified connection id.
	 * Connection ID may later be retrieved using getCurrentSession().
	 * If the connection param is not the same as an existing connection
	 * param for {@link #startMigrationLogSession(DBObjectId) startMigrationLogSession(DBObjectId)}, a
	 * warning is logged.
	 */
	public synchronized static void startMigrationLogSession(DBObjectId connection)
	{
		// are we still processing log output for an existing connection
		if (s_sessionConnectionId != null && 
				!s_sessionConnectionId.equals(connection)) // not equal
		{
			Logger.getLogger(MIGRATIONLOG).log(Level.WARNING, MessageFormat.format(oracle.dbtools.migration.workbench.core.util.Messages.getString("MigrationLogUtil.7"), s_sessionConnectionId)); //$NON-NLS-1$
		}

		s_sessionConnectionId = connection;
	}

  /**
   * @return the connection id of the current logging session
   */
  public static DBObjectId getCurrentSession() {
      return s_sessionConnectionId;
  }

	/**
	 * Flushes all handlers associated with the MIGRATIONLOG Logger
	 * and ends the current logging session.
	 */
	public synchronized static void endMigrationLogSession()
	{
		Logger logger = Logger.getLogger(MIGRATIONLOG);
		Handler[] handlers = logger.getHandlers();
		// Flushing makes buffered handlers, such as the persistence handler, write any pending
		// records before the session id is cleared.
		for (Handler handler : handlers) {
            handler.flush();
        }
		s_sessionConnectionId = null;
	}
	public synchronized static void endMigrationLogWizard()
	{
		Logger logger = Logger.getLogger(MIGRATIONLOG);
		Handler[] handlers = logger.getHandlers();
		for (Handler handler : handlers) {
		    handler.flush();
		}
		s_sessionConnectionId = null;
	}
    public static void log(Level level, String message,Exception e) {
        
    }


}
