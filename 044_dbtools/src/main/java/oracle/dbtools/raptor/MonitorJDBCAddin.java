/*
 * Turns on the Oracle JDBC driver's trace logging and routes its records to a handler that watches
 * for database calls made on the Swing event dispatch thread. initialize sets the trace property,
 * and only when the driver reports a debug build does it clear the driver logger's handlers, cut
 * it and the oracle.sql logger off from parent handlers, and install JDBCEventHandler. For each
 * trace record on the dispatch thread, the handler walks the current stack, names the innermost
 * qualifying oracle.dbtools frame, and logs that as severe unless a public method annotated
 * UIDBAccessSafe is on the stack. Its fields keep the last reported event and message, so a later
 * record from the same event, or an identical message, is not reported again.
 */
package oracle.dbtools.raptor;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.lang.reflect.Method;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.logging.LogPaneHandler;
import oracle.dbtools.raptor.controls.UIDBAccessSafe;
import oracle.ide.Addin;
import oracle.jdbc.OracleDriver;
import oracle.jdbc.driver.OracleLog;

public class MonitorJDBCAddin implements Addin {

    public void initialize() {
        // Boolean.getBoolean is true only when this system property is set to "true", ignoring
        // case.
        final boolean logAllMessages = Boolean.getBoolean("oracle.dbtools.jdbc.logging");
        System.setProperty("oracle.jdbc.Trace", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        // The trace property is set even when this returns; a non-debug driver gets no handler at
        // all.
        if (!OracleDriver.isDebug()) {
            return;
        }
        Logger oracleJdbcLogger = Logger.getLogger("oracle.jdbc");
        // Removing the existing handlers leaves the monitor as the only handler on this logger.
        for (Handler h : oracleJdbcLogger.getHandlers()) {
            oracleJdbcLogger.removeHandler(h);
        }
        Logger oracleSQL = Logger.getLogger("oracle.sql");
        oracleSQL.setUseParentHandlers(false);
        // Only severe oracle.sql records pass, and none of them reach parent handlers.
        oracleSQL.setLevel(Level.SEVERE);
        oracleJdbcLogger.setUseParentHandlers(false);
        oracleJdbcLogger.setLevel(OracleLog.TRACE_1);
        oracleJdbcLogger.addHandler(new JDBCEventHandler(logAllMessages));
    }

    class JDBCEventHandler extends Handler {
        private AWTEvent _lastErrorEvent;
        private String _lastInterestingMsg;
        private boolean _reportAllInterestingMethods;
        private final boolean _logAllMessages;

        private JDBCEventHandler(boolean logAllMessages) {
            _logAllMessages = logAllMessages;
        }

        @Override
        public void close() throws SecurityException {
        }

        @Override
        public void flush() {
        }

        @Override
        public void publish(LogRecord record) {
            // Forwarding happens on any thread, before the dispatch-thread check.
            if (_logAllMessages) {
                LogPaneHandler.getInstance().publish(record);
            }
            // If we're running on the EventQueue..
            final AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (EventQueue.isDispatchThread()) {
                // Report new errors and errors which have occurred during a
                // new event in the queue.
                if (_reportAllInterestingMethods || currentEvent != _lastErrorEvent) {
                    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
                    final String prefix = null;
                    boolean hasUiDBAccessSafe = false;
                    StringBuilder sb = new StringBuilder();
                    // Frames run from innermost outward, so the sb.length() test keeps only the
                    // innermost qualifying frame; the excluded MonitorJDBCAddin prefix also covers
                    // this handler's own frames.
                    for (StackTraceElement t : trace) {
                        String className = t.getClassName();
                        String methodName = t.getMethodName();
                        // a method annotated as safe anywhere on the stack suppresses the report
                        try {
                            Class<?> clazz = Class.forName(className);
                            // getMethods lists public methods only and matching is by name, so any
                            // public overload carrying the annotation counts.
                            for (Method method : clazz.getMethods()) {
                                if (method.getName().equals(methodName) && method.isAnnotationPresent(UIDBAccessSafe.class)) {
                                    hasUiDBAccessSafe = true;
                                    break;
                                }
                            }
                        } catch (SecurityException e) {
                            ignore(e);
                        } catch (ClassNotFoundException e) {
                            ignore(e);
                        }
                        if (sb.length() == 0 //
                                && className.startsWith("oracle.dbtools") //
                                && !className.startsWith("oracle.dbtools.raptor.MonitorJDBCAddin")
                                && !className.startsWith("oracle.dbtools.db.DBUtil")
                                && !className.startsWith("oracle.dbtools.unit_test.utils.UtUtils"))
                            sb.append("Move database action off the eventQueue: \n")
                            .append(idOf(currentEvent)).append(':')
                            .append(className).append('.').append(t.getMethodName()).append('(')
                            .append(t.getLineNumber()).append(')');
                    }
                    if (!hasUiDBAccessSafe) {
                        String msg = sb.toString();
                        // An empty message, when no frame qualified, is logged too unless the last
                        // message was also empty.
                        if (!msg.equals(_lastInterestingMsg)) {
                            _lastInterestingMsg = msg;
                            if (currentEvent != _lastErrorEvent) {
                                sb.append(" \n").append(currentEvent.toString());
                                msg = sb.toString();
                            }
                            // Recording the event makes later records from the same event stop at
                            // the check above.
                            _lastErrorEvent = currentEvent;
                            Logger logger = Logger.getLogger("oracle.dbtools.raptor");
                            logger.severe(msg);
                            // also print the stack to the console
                            new Exception(msg).printStackTrace();
                        }
                    }
                }
            }
        }

        private void ignore(Throwable e) {
            assert e != null || null == e;
        }

        /**
         * Gives the simple class name and hex hash code, e.g. InvocationEvent@1b6d3586, or null,
         * which the builder then appends as "null".
         */
        private String idOf(Object thisr) {
            return null == thisr //
                    ? null //
                    : //
                    thisr.getClass().getSimpleName() + //
                    '@' + //
                    Integer.toHexString(thisr.hashCode());
        }
    }
}
