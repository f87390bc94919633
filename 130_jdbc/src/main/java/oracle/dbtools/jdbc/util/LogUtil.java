package oracle.dbtools.jdbc.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
	
	/**
	 * All output goes to the java.util.logging logger named after this class, whatever class made
	 * the call.
	 */
	private static final Logger	logger = Logger.getLogger(LogUtil.class.getName());
	private static final String myName = LogUtil.class.getName();
    /**
     * \Q..\E quotes the text so split treats ? and = as literal characters, not regex operators.
     */
    private static final String SUBSEP="\\Q?\\E";
    private static final String SUBEQ="\\Q=\\E";
    
    private static final String LOGORBOTH = "logorboth";
    private static final String LOGORBOTHDEFAULT = "log";
    private static final String[] LOGORBOTHOPTS = {"log","both"};
    private static final java.util.logging.Level LOGORBOTHDEFAULTLOGLEVEL=java.util.logging.Level.INFO;
    
    // helper
    public static void log()
    {
    	// Depth 3 skips getStackTrace, the two log overloads and this method, so the caller of
    	// log() is reported.
    	log(3,null,null);
    }

	public static void log(Integer up,String message,Exception e) {
		if(up==null) {
			up = 2;
		}
		// Adds one frame for this overload, so the same up value reaches the same caller through
		// either entry point.
		up++;
		log(up,Level.INFO,message,e);
	}
	public static void log(Integer up, java.util.logging.Level inLevel, String message,Exception e) {
		String called = null;
		String realMessage = "No Message";
		Integer doUp = up;
		if(up==null) {
			doUp = 2;
		}
		if (message != null) {
			realMessage = ":" + message;
		}
		StackTraceElement[] stackTraceElements = Thread.currentThread()
				.getStackTrace();
		if (stackTraceElements != null
				&& stackTraceElements.length > doUp) {
			// If the stack is shorter than the depth, the message goes out without a class, method
			// or line prefix.
			StackTraceElement el = stackTraceElements[doUp];
			if (el != null) {
				realMessage = el.getClassName() + ":" + el.getMethodName()
						+ ":" + el.getLineNumber() + ":" + realMessage;
			}
		}
        if (e != null) {
        	logger.log(inLevel, realMessage, e);
        } else {
        	logger.log(inLevel, realMessage);
        }
	}
	// called by the driver
	public static void setOn()
	{
    	log(3,"ORest driver loaded",null);
	}
	/*
	 * get what is expected on the URL and place into the connection as a property
	 */
    public static String getUrlProperties(String url,Properties info) throws SQLException {
        // The first segment is the base URL and is returned. Each later ?-separated segment must
        // be exactly one name=value, so "a=b=c" or "a" throws.
        String[] afterSplit=url.split(SUBSEP);
        	for(int i=1;i<afterSplit.length;i++) {
        		// each part after a ? is a property name=value pair
        		String[] subsplit= afterSplit[i].split(SUBEQ);
        		if(subsplit==null || subsplit.length!=2) {
        			throw new SQLException("URL format error");
        		} else {
            	    // The property is stored before the logorboth value is checked, so an invalid
            	    // value is still left in info when the exception is thrown.
            	    info.put(subsplit[0],subsplit[1]);
                	// watch for things we need to do things
            	    if(subsplit[0].equals(LOGORBOTH)) {
            	    	String setting = subsplit[1];
            	    	if(setting==null||
            	    			    !(setting.equals(LOGORBOTHOPTS[0])||
            	    			setting.equals(LOGORBOTHOPTS[1]))) {
            	    		// wrong - so throw
                			throw new SQLException("URL format error");
            	    	}
            	    	
            	    }
        		}
            	
        	}
        return afterSplit[0];
    }
    /**
     * called on a value that is not implemented (or expected)
     * @param conn
     * @param level maybe null if null INFO level is used
     * @param message if both then we also throw - if not already an RestJdbcNotImplementedException
     * @param e 
     * @throws SQLException
     */
	public static void logOrException(Connection conn, java.util.logging.Level level,
			String message, Exception e) throws SQLException {
		if (level == null) {
			level = LOGORBOTHDEFAULTLOGLEVEL;
		}
		// we look at the info from the url at connection time - its in the clientInfo
		String setting = null;
		// With no connection or no client info, the default "log" applies, and nothing is thrown.
		if (conn != null && conn.getClientInfo() != null) {
			setting = conn.getClientInfo().getProperty(LOGORBOTH);
			if (setting == null) {
				// default
				setting = LOGORBOTHDEFAULT;
			}
		} else {
			setting = LOGORBOTHDEFAULT;
		}
		boolean both = true;
		if (setting.equals(LOGORBOTHOPTS[0])) {
			both = false;
		}
		// Always logs, at depth 3, so the line names the caller of logOrException.
		log(3, level, message, null);
		if (both) {
			if (message == null) {
				message = "Logged - unsupported Exception";
			}
			// Driver and JDBC unsupported types are rethrown as they are; any other exception is
			// wrapped in UnsupportedOperationException.
			if (e instanceof RestJdbcNotImplementedException) {
				throw (RestJdbcNotImplementedException)e;
			} else if (e instanceof RestJdbcUnsupportedException) {
				throw (RestJdbcUnsupportedException)e;
			} else if (e instanceof SQLFeatureNotSupportedException) {
				throw (SQLFeatureNotSupportedException)e;
			} else {
				if(e!=null) {
					throw new UnsupportedOperationException(e);
				} else {
					throw new UnsupportedOperationException(message);
				}
			}
		}
	}

}
