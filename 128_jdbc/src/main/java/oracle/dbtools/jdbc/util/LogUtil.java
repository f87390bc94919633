/*
 * Writes log records through a java.util.logging logger, each prefixed with the class, method and
 * line of a caller picked by stack depth. getUrlProperties splits name=value pairs off a URL into
 * Properties and checks the logorboth value. logOrException reads logorboth from a connection's
 * client info to decide whether a logged message is also thrown.
 */
package oracle.dbtools.jdbc.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * log the first calling class.method and the line number
 *
 */
public class LogUtil {
    private static final Logger logger = Logger.getLogger(LogUtil.class.getName()); 
    private static final String myName = LogUtil.class.getName();
    /**
     * String.split takes a regex, and ? is a quantifier there, so \Q...\E quotes it to match a
     * literal '?'; '=' is quoted the same way.
     */
    private static final String SUBSEP = "\\Q?\\E";
    private static final String SUBEQ = "\\Q=\\E";

    private final static String LOGORBOTH = "logorboth";
    private final static String LOGORBOTHDEFAULT = "log";
    private final static String[] LOGORBOTHOPTS = { LOGORBOTHDEFAULT, "both" };
    private final static Level LOGORBOTHDEFAULTLOGLEVEL = Level.FINE;

    public static void log() {
    	// Depth 3 becomes 4 in the next overload. The stack array then holds getStackTrace, the
    	// four-argument log, the three-argument log, this method, and at index 4 the caller.
    	log(3,null,null);
    }
    public static void log(Integer up,String message,Exception e) {
        if(up==null)
        	up=2;
        // Each overload adds one stack frame, so the depth is raised by one to keep pointing at
        // the same caller.
        log(++up,Level.FINE,message,e);
    }
    public static void log(Integer up,Level inLevel,String message,Exception e) {
        String called=null;
        String realMessage = "No Message";
        // number of stack frames to skip to reach the caller
        Integer doUp = up;
        if(up==null)
        	doUp=2;
        if(message!=null)
        	realMessage = ":"+message;
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Thread.getStackTrace may return fewer frames than expected, so the caller prefix is
        // added only when the index exists.
        if(stackTraceElements != null && stackTraceElements.length > doUp.intValue()) {
            StackTraceElement el = 	stackTraceElements[doUp.intValue()];
            if(el!=null)
            	realMessage = el.getClassName() + ":" + el.getMethodName() + ":" + el.getLineNumber() + ":" + realMessage;
        }
        if(e!=null)
        	logger.log(inLevel, realMessage, e);
        else
        	logger.log(inLevel,realMessage);
    }
    public static void setOn() {
        log(3, "ORest driver loaded", null);
    }
    /*
     * handle url properties given after '?' as name=value pairs,
     * including the logorboth property:
     * logorboth=log only logs, logorboth=both logs and throws
     */
    public static String getUrlProperties(String url, Properties info) throws SQLException {
    	// Pairs are separated by '?', not '&'. For example, "base?logorboth=both?user=a" stores
    	// logorboth=both and user=a and returns "base".
    	String[] afterSplit = url.split(SUBSEP);
    	for (int i = 1; i < afterSplit.length; i++) {
    	    String[] subsplit = afterSplit[i].split(SUBEQ);
    	    // A value that contains '=' splits into three parts, and an empty value such as "a="
    	    // splits into one part, because trailing empty strings are dropped; both cases are
    	    // rejected.
    	    if(subsplit==null || subsplit.length!=2) {
    	    	throw new SQLException("URL format error");
    	    }
    	    // A repeated name overwrites the earlier value in info.
    	    info.put(subsplit[0], subsplit[1]);
    	    // Only "log" and "both" are accepted for logorboth; the pair has already been stored
    	    // before this check throws.
    	    if(subsplit[0].equals(LOGORBOTH)) {
              String setting = subsplit[1];
              if(setting==null || !(setting.equals(LOGORBOTHOPTS[0])||setting.equals(LOGORBOTHOPTS[1]))) {
                throw new SQLException("URL format error");
              }
            }
        }
    	return afterSplit[0];
    }

    /*
     * check the connection's client info for LOGORBOTH e.g. logorboth=log or logorboth=both
     * the message is always logged
     * logorboth=log (default) only logs the message
     * logorboth=both logs the message and throws
     */
    public static void logOrException(Connection conn, Level level, String message,Exception e) throws SQLException {
    	if(level==null) {
    		level=LOGORBOTHDEFAULTLOGLEVEL;
    	}
    	String setting = null;
    	// A null connection or null client info, or a missing property, falls back to "log".
    	if(conn!=null && conn.getClientInfo()!=null) {
    	    setting = conn.getClientInfo().getProperty(LOGORBOTH);
    	    if(setting==null) {
    		    setting=LOGORBOTHDEFAULT;
    	    }
    	} else {
        	setting=LOGORBOTHDEFAULT;    		
    	}
    	boolean both = true;
    	// Only the exact value "log" suppresses the throw; any other client-info value, not only
    	// "both", leads to an exception.
    	if(setting.equals(LOGORBOTHOPTS[0])) {
    		both = false;
    	}
    	// The message is logged before any throw, with depth 3 pointing at the method that called
    	// logOrException.
    	LogUtil.log(3, level, message, null); // logs both cases
    	if(both)
    		// NOTE anything other than RestJdbcNotImplementedException, RestJdbcUnsupportedException
    		// or SQLFeatureNotSupportedException is wrapped in UnsupportedOperationException
    	{
    		// This default changes only the text of the thrown UnsupportedOperationException,
    		// because the log record was already written with "No Message".
    		if(message==null) {
    			message="Logged - unsupported Exception";
    		}
    		// The three supported-feature exception types are rethrown as they are; any other
    		// non-null exception is wrapped, and a null one is replaced by an exception carrying
    		// the message.
    		if(e instanceof RestJdbcNotImplementedException) {
    			throw  (RestJdbcNotImplementedException)e;
    		} 
    		if(e instanceof RestJdbcUnsupportedException) {
    			throw  (RestJdbcUnsupportedException)e;
    		}
    		if(e instanceof SQLFeatureNotSupportedException) {
    			throw  (SQLFeatureNotSupportedException)e;
    		} 
    		if(e!=null) {
    			throw new UnsupportedOperationException(e);
    		}
    		throw new UnsupportedOperationException(message);
    		
    	}
    }
}
