package oracle.adf.share.logging.internal;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * One line of the performance log: its own message followed by the records gathered for it.
 */
public class LogLine extends LogRecord
{
    private static final long serialVersionUID = 1L;

    private final LinkedList<LogRecord> m_records = new LinkedList<>();

    public LogLine(Level level, String msg)
    {
        super(level, msg);
    }

    public void addRecord(LogRecord record)
    {
        m_records.add(record);
    }

    public LinkedList<LogRecord> getRecordList()
    {
        return m_records;
    }
}
