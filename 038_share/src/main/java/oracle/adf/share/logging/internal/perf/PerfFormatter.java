/*
 * Turns a log record into one line of text. Plain records get the standard java.util.logging
 * message formatting, while LogLine records are written as their own message followed by one
 * bracketed entry per PerfLogRecord in their record list. format hands every record to
 * formatMessage, so both methods give the same output, and each entry's time is shown relative to
 * the value held in LoggingConstants.STARTTIME.
 */
package oracle.adf.share.logging.internal.perf;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import oracle.adf.share.logging.internal.LogLine;
import oracle.adf.share.logging.internal.LoggingConstants;

public class PerfFormatter extends Formatter {

    /**
     * Constructor of PerfFormatter
     */
    public PerfFormatter() {
    }

    /* (non-Javadoc)
     * @see java.util.logging.Formatter#formatMessage(java.util.logging.LogRecord)
     */
    @Override
    public String formatMessage(LogRecord record) {
        // Records that are not LogLine instances fall back to the superclass, which substitutes
        // any message parameters.
        if(!(record instanceof LogLine))
            return super.formatMessage(record);
        
        LogLine line = (LogLine)record;
        LinkedList recordList = line.getRecordList();
        if(recordList != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(line.getMessage());
            // Each entry takes the form " [index rid elapsed message]"; for example index 3, RID
            // r1, millis 1500 and a start time of 1000 give " [3 r1 500 msg]".
            for (ListIterator it = recordList.listIterator(); it.hasNext();) {
                // The cast expects every list element to be a PerfLogRecord; any other element
                // type throws ClassCastException.
                PerfLogRecord lr = (PerfLogRecord) it.next();
                sb.append(" ");
                sb.append("[");
                sb.append(lr.getIndex());
                sb.append(" ");
                sb.append(lr.getRID());
                sb.append(" ");
                sb.append(lr.getMillis() - LoggingConstants.STARTTIME.get().longValue());
                sb.append(" ");
                sb.append(lr.getMessage());
                sb.append("]");
            }
            // The separator is added once after all entries, so an empty list still yields the
            // message plus a line break.
            sb.append(LoggingConstants.LINE_SEPARATOR);
            return sb.toString();
        }
        
        // A LogLine with no record list formats to null, and format returns that null as well.
        return null;
    }

    /* (non-Javadoc)
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    @Override
    public String format(LogRecord record) {
        return formatMessage(record);
    }
}
