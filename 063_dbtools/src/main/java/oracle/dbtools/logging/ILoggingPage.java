package oracle.dbtools.logging;

import java.util.logging.LogRecord;

/**
 * The window page that shows the log: {@link LogPaneHandler} hands it each record, on the event
 * thread, once the page exists.
 */
public interface ILoggingPage {
    void log(LogRecord record);
}
