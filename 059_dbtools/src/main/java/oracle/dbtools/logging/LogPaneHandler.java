/*
 * Collects log records from the root logger into a lock-free queue and drains them into a logging
 * page on the Swing event thread. The single instance registers itself on the root logger when
 * first created. Callers off the event thread schedule at most one pending drain, and flush forces
 * a new drain. The page is created lazily from a class set through setLogPageClass; until it
 * exists, records stay queued.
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

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Root log handler that forwards records to a logging page on the event dispatch thread.
 */
public class LogPaneHandler extends Handler {

    private static volatile LogPaneHandler INSTANCE;

    private LogPaneHandler() {
        // Registering in the constructor means obtaining the instance is enough to start receiving
        // every record that reaches the root logger.
        LogManager.getLogManager().getLogger("").addHandler(this);
    }
    private static final Object INSTANCE_LOCK = new Object();
    public static LogPaneHandler getInstance() {
        // Double-checked locking on a volatile field: the level is set before the instance is
        // published, so no thread sees a half-configured handler.
        if( INSTANCE == null ) {
            synchronized( INSTANCE_LOCK ) {
                if( INSTANCE == null ) {
                    LogPaneHandler instance = new LogPaneHandler();
                    instance.setLevel(Level.ALL);
                    INSTANCE = instance;
                }
            }
        }
        return INSTANCE;
    }
    
    @Override
    public void close() throws SecurityException {
    }
    
    @Override
    public void flush() {
        logMessages(true);
    }
    
    private final static Logger BASE_LOGGER = Logger.getLogger("oracle.dbtools");
    private Queue<LogRecord> m_records = new ConcurrentLinkedQueue<LogRecord>();
    private volatile Class<ILoggingPage> _logPageClass;
    private transient volatile Runnable _logRunner;
    private volatile ILoggingPage _logPage;
    
    @Override
    public void publish(LogRecord record) {
        assert record != null;
        // respect log levels
        if ( BASE_LOGGER.isLoggable(record.getLevel())) {
            m_records.add(record);
            logMessages(false);
        }
    }
    
    public void setLogPageClass( Class logPageClass ) {
        assert logPageClass != null;
        _logPageClass = logPageClass;
    }
    
    private void logMessages(boolean forceSync) {
        if( SwingUtilities.isEventDispatchThread() ) {
            logMessages();
        }
        else if( forceSync || null == _logRunner ) {
            _logRunner = new Runnable() {
                @Override
                public void run() {
                    // The pending marker is cleared before draining, so records that arrive during
                    // the drain schedule another runner instead of being stranded.
                    _logRunner = null;
                    logMessages();
                }
            };
            SwingUtilities.invokeLater(_logRunner);
        }
    }
    
    private void logMessages() {
        assert SwingUtilities.isEventDispatchThread();
        LogRecord record;
        ILoggingPage logPage = getLogPage();
        // With no page yet, nothing is polled and records wait in the queue for a later drain.
        if( logPage != null ) {
            while( null != (record = m_records.poll()) ) {
                logPage.log(record);
            }
        }
    }
    
    private void setLogPage( ILoggingPage logPage ) {
        _logPage = logPage;
    }
    
    private ILoggingPage getLogPage() {
        if( _logPageClass != null ) {
            try {
                ILoggingPage logPage = _logPageClass.newInstance();
                // The class is cleared only after a successful instantiation, so the page is built
                // once; if instantiation throws, the class stays set and the next drain tries
                // again.
                _logPageClass = null;
                setLogPage(logPage);
            }
            catch (InstantiationException e) {
                ExceptionHandler.handleException(e);
            }
            catch (IllegalAccessException e) {
                ExceptionHandler.handleException(e);
            }                
        }
        return _logPage;
    }
}
