/*
 * Collects log records from the whole JVM and shows them on a Swing log page. The one instance
 * attaches itself to the root logger, then queues each record that passes the level of the
 * oracle.dbtools logger and does not come from the proxy logger. Records are drained on the event
 * dispatch thread into a page created reflectively from the class given to setLogPageClass. Until
 * a page exists, records stay queued. Publishing off the event thread schedules at most one
 * pending drain, but flush always schedules another.
 */
package oracle.dbtools.logging;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class LogPaneHandler extends Handler
{
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built handler
     * to another thread.
     */
    private static volatile LogPaneHandler INSTANCE;

    private LogPaneHandler()
    {
        // Registering on the root logger means records from every logger reach publish, which does
        // its own filtering.
        LogManager.getLogManager().getLogger("").addHandler(this);
    }
    private static final Object INSTANCE_LOCK = new Object();

    public static LogPaneHandler getInstance()
    {
        if (INSTANCE == null) {
            synchronized (INSTANCE_LOCK) {
                if (INSTANCE == null) {
                    LogPaneHandler instance = new LogPaneHandler();
                    instance.setLevel(Level.ALL);
                    // Assigned only after the level is set, so no thread that sees the field sees
                    // an unconfigured handler.
                    INSTANCE = instance;
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void close() throws SecurityException
    {
        //do nothing
    }

    @Override
    public void flush()
    {
        logMessages(true);
    }

    private static final Logger BASE_LOGGER = Logger.getLogger("oracle.dbtools");
    /**
     * A concurrent queue because records arrive from any thread while only the event thread
     * removes them.
     */
    private Queue<LogRecord> m_records = new ConcurrentLinkedQueue<LogRecord>();
    private static final String PROXY_LOGGER = "oracle.dbtools.raptor.proxy.ProxyLogger";
    private volatile Class<ILoggingPage> _logPageClass;

    @Override
    public void publish(LogRecord record)
    {
        assert record != null;
        // Filtering uses the oracle.dbtools logger's level rather than this handler's own, so
        // records below that level are dropped whichever logger sent them.
        if (BASE_LOGGER.isLoggable(record.getLevel())) {
            if (PROXY_LOGGER.equals(record.getLoggerName())) {
                return;
            }
            if (null == record.getSourceClassName()) {
                record.setSourceClassName(null);
            }
            m_records.add(record);
            logMessages(false);
        }
    }

    public void setLogPageClass(Class pageClass)
    {
        assert pageClass != null;
        // A new class makes the next drain create and install a fresh page in place of the current
        // one.
        _logPageClass = pageClass;
    }

    private transient volatile Runnable _logRunner;

    private void logMessages(boolean force)
    {
        if (SwingUtilities.isEventDispatchThread()) {
            logMessages();
        }
        else {
            // A non-null runner means a drain is already pending, so repeated publishes add to the
            // queue without scheduling more work.
            if (force || null == _logRunner) {
                _logRunner = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cleared before draining so that a record added during the drain
                        // schedules a new run and is not left in the queue.
                        _logRunner = null;
                        logMessages();
                    }
                };
                SwingUtilities.invokeLater(_logRunner);
            }
        }
    }

    private void logMessages()
    {
        assert SwingUtilities.isEventDispatchThread();
        ILoggingPage logPage = getLogPage();
        // Without a page the records stay queued and are delivered by a later drain once a page
        // exists.
        if (logPage != null) {
            LogRecord rec;
            while ((rec = m_records.poll()) != null) {
                logPage.log(rec);
            }
        }
    }

    private volatile ILoggingPage _logPage;

    private void setLogPage(ILoggingPage page)
    {
        _logPage = page;
    }

    private ILoggingPage getLogPage()
    {
        Class<ILoggingPage> pageClass = _logPageClass;
        if (pageClass != null) {
            _logPageClass = null;
            try {
                // The page is created lazily on the event thread; the class is cleared while
                // creating and restored after a failure, so a failed creation is retried on the next drain.
                ILoggingPage page = pageClass.newInstance();
                setLogPage(page);
            }
            catch (InstantiationException ie) {
                BASE_LOGGER.log(Level.SEVERE, ie.getMessage());
                _logPageClass = pageClass;
            }
            catch (IllegalAccessException ie) {
                BASE_LOGGER.log(Level.SEVERE, ie.getMessage());
                _logPageClass = pageClass;
            }
        }
        return _logPage;
    }
}
