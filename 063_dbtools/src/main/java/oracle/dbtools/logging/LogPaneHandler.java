package oracle.dbtools.logging;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A single instance handler that registers itself on the root logger and
 * passes the log records on to the log page.
 */
public class LogPaneHandler extends Handler{
    // This defines the instance of this handler
    private static volatile LogPaneHandler INSTANCE;

    private LogPaneHandler() {
        LogManager lm = LogManager.getLogManager();
        Logger root = lm.getLogger( "" ); //$NON-NLS-1$
        root.addHandler(this);
    }
    
    private final static Object INSTANCE_LOCK = new Object();
	/**
	 * Double-checked creation under INSTANCE_LOCK so only one handler is ever added to the root
	 * logger; INSTANCE is volatile.
	 */
	public static LogPaneHandler getInstance(){
        if (INSTANCE == null){
        	synchronized(INSTANCE_LOCK){
	            if (INSTANCE == null)
	            {
	                // The constructor adds the handler to the root logger before the level is set
	                // to ALL.
	                LogPaneHandler instance = new LogPaneHandler();
	                instance.setLevel(Level.ALL);
	                INSTANCE = instance;
	            }
        	}
        }
        return INSTANCE;
    }
    
    /**
     * Cleanup any resources used by the handler.
     */
	@Override
	public void close() throws SecurityException {
		// Do nothing
	}

    /**
     * Flush the messages to the log page.
     */
	@Override
	public void flush() {
	    logMessages(true);
	}

	private final static Logger BASE_LOGGER = Logger.getLogger("oracle.dbtools");
	
    // This holds the records that get put out in the log pages.
    private Queue<LogRecord> m_records = new ConcurrentLinkedQueue<LogRecord>();

	//Constant to provide common identifier for proxy logger i.e. in 
	// oracle.dbtools.raptor.proxy.ProxyLogger.java
	private final static String PROXY_LOGGER = "oracle.dbtools.raptor.proxy.ProxyLogger";

	/**
	 * Queues a log record for the log page, skipping records of the proxy
	 * logger and records that the oracle.dbtools logger would not show.
	 *
	 * @param rec the current log record
	 */
    @Override
    public void publish( LogRecord rec ){
        assert( rec != null );

        // No need to log messages we are not going to show.
        if( BASE_LOGGER.isLoggable( rec.getLevel() ) ) {

				// Records from the proxy logger are dropped here and never queued.
				if (PROXY_LOGGER.equals(rec.getLoggerName())){
					return;
				}
				if( null == rec.getSourceClassName() )
					rec.setSourceClassName(null);

					m_records.add(rec);
					logMessages(false);
			}
        }

    private volatile Class<ILoggingPage> _logPageClass = null;

    public void setLogPageClass(Class clazz) {
        assert( clazz != null );

        _logPageClass = clazz;
    }

    private transient volatile Runnable _logRunner = null;

    /**
     * On the event thread the queue is drained at once. Elsewhere only one drain is queued at a
     * time unless flush forces another, so bursts of records share one invokeLater.
     */
    private void logMessages( boolean flush ) {
        if( SwingUtilities.isEventDispatchThread() ) {
            logMessages();
        }
        else if( flush || ( null == _logRunner ) ) {
            _logRunner = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before draining so records arriving during the drain schedule a
                        // fresh run.
                        _logRunner = null;
                        logMessages();
                    }
                };
            SwingUtilities.invokeLater( _logRunner );
        }
    }

    private void logMessages() {
        assert( SwingUtilities.isEventDispatchThread() );

        ILoggingPage page = getLogPage();
        // With no page yet the records stay queued and are shown on a later drain once the page
        // exists.
        if( page != null ) {
            LogRecord rec = null;
            
            while( ( rec = m_records.poll() ) != null ) {
                page.log( rec );
            }
        }
    }

    private volatile ILoggingPage _logPage = null;

    private void setLogPage(ILoggingPage page) {
        _logPage = page;
    }

    /**
     * The page class is instantiated once and then cleared; it is cleared while creating and
     * restored if instantiation fails, so creation is tried again on the next drain.
     */
    private ILoggingPage getLogPage() {
        // Create the page lazily from the class set by setLogPageClass
        Class<ILoggingPage> pageClass = _logPageClass;
        if (pageClass != null) {
            _logPageClass = null;
            try {
                ILoggingPage logPage = pageClass.newInstance();
                setLogPage(logPage);
            } catch (InstantiationException e) {
                BASE_LOGGER.log(Level.SEVERE, e.getMessage());
                _logPageClass = pageClass;
            } catch (IllegalAccessException e) {
                BASE_LOGGER.log(Level.SEVERE, e.getMessage());
                _logPageClass = pageClass;
            }
        }
        return _logPage;
    }
}
