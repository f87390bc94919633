package oracle.dbtools.migration.core.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.PersistableObject;
import oracle.dbtools.migration.workbench.core.logging.ClickableLogInfo;
import oracle.dbtools.migration.workbench.core.logging.LogInfo;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;

/**
 * Collects log messages per object and writes them out as one entry or as a
 * group of child entries when committed.
 */
public class MultiLevelLogManager {
    /**
     * The logger is bound to the same bundle that toLogRecord formats with.
     */
    private static Logger s_logger = Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle",  //$NON-NLS-1$
            "oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle"); //$NON-NLS-1$

    private static ResourceBundle s_bundle = ResourceBundle.getBundle("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");  //$NON-NLS-1$
    
    /**
     * Pending messages per object, in arrival order; an entry is removed once it is committed.
     */
    private Hashtable<Object, ArrayList<LogPoint>> m_currentObjects = new Hashtable<Object, ArrayList<LogPoint>>();

    public MultiLevelLogManager() {

    }

    /**
     * Queue a log message for the given object until it is committed.
     * 
     * @param p the object the message belongs to
     * @param level the level of the message
     * @param logPoint the resource bundle key of the message
     * @param args the message arguments
     */
    public void logMessage(Object p, Level level, String logPoint, Object[] args) {
        ArrayList<LogPoint> messageList;
        // The first message for an object creates its list; messages are only formatted at commit
        // time.
        if (this.m_currentObjects.containsKey(p)) {
            messageList = m_currentObjects.get(p);
        } else {
            messageList = new ArrayList<LogPoint>();
            this.m_currentObjects.put(p, messageList);
        }
        messageList.add(new LogPoint(level, logPoint, args));
    }

    /**
     * Commit any pending logs.
     * 
     * @param level the level of the grouping entry
     * @param p the object whose messages are committed
     * @param logPoint the message of the grouping entry
     * @param name the name of the grouping entry
     */
    public void commitLog(Level level, Object p, String logPoint,
            String name) {
        // Committing an object with nothing queued writes nothing; the same holds for a second
        // commit of the same object.
        if (!this.m_currentObjects.containsKey(p)) {
            return;
        }
        ArrayList<LogPoint> messageList = m_currentObjects.remove(p);
        if (messageList.size() == 0) {
            return;
        }
        // A single message is logged alone, without the grouping entry; two or more become
        // children of one LogInfo entry.
        if (messageList.size() == 1) {
            LogPoint b = messageList.get(0);
            s_logger.log(MultiLevelLogManager.toLogRecord(b, null));
        } else {
            LogInfo li = new LogInfo(name);
            for (LogPoint b : messageList) {
                li.addChild(toLogRecord(b, null));
            }
            s_logger.log(level, logPoint, li);
        }
    }

    /**
     * Commit any pending logs.
     * 
     * @param level the level of the grouping entry
     * @param p the object whose messages are committed
     * @param logPoint the message of the grouping entry
     * @param po may be null
     */
    public void commitLog(Level level, Object p, String logPoint,
            PersistableObject po) {
        if (!this.m_currentObjects.containsKey(p)) {
            return;
        }
        ArrayList<LogPoint> messageList = m_currentObjects.remove(p);
        if (messageList.size() == 0) {
            return;
        }
        ClickableLogInfo po_link = null;
        if (po != null) {
            po_link = new ClickableLogInfo(po);
        }
        // A single message is logged alone; two or more become children of one entry, each linked
        // to po when po is given.
        if (messageList.size() == 1) {
            LogPoint b = messageList.get(0);
            s_logger.log(MultiLevelLogManager.toLogRecord(b, po_link));
        } else {
            LogInfo li = new LogInfo(""); //$NON-NLS-1$
            for (LogPoint b : messageList) {
                li.addChild(toLogRecord(b, po_link));
            }
            s_logger.log(level, logPoint, li);
        }
    }

    private static LogRecord toLogRecord(LogPoint logPoint, LogInfo li) {
        // The stored message is a bundle key; a key missing from s_bundle throws
        // MissingResourceException.
        String message = MessageFormat.format(s_bundle.getString(logPoint.getMessage()), logPoint.getArgs());
        LogRecord lr = new LogRecord(logPoint.getLevel(), message);
        lr.setLoggerName(s_logger.getName());
        if (li != null) {
            lr.setParameters(new Object[] { li });
        } else {
            // Without a link, the parameters are any LogInfo objects found among the message
            // arguments.
            lr.setParameters(MigrationLogUtil.searchParameterByType(logPoint.getArgs(),LogInfo.class).toArray());
        }
        return lr;
    }

    private static class LogPoint {
        public LogPoint(Level level, String message, Object[] args) {
            setLevel(level);
            setMessage(message);
            setArgs(args);
        }

        public Object[] getArgs() {
            return args;
        }

        private void setArgs(Object[] object) {
            args = object;
        }

        public Level getLevel() {
            return level;
        }

        private void setLevel(Level i) {
            level = i;
        }

        public String getMessage() {
            return message;
        }

        private void setMessage(String string) {
            message = string;
        }

        Level level;

        String message;

        Object[] args;
    }
}
