package oracle.adf.share.logging.internal.perf;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * One timed entry of a performance log line: its position in the line and the request it belongs to.
 */
public class PerfLogRecord extends LogRecord
{
    private static final long serialVersionUID = 1L;

    private final int m_index;
    private final String m_rid;

    public PerfLogRecord(Level level, String msg, int index, String rid)
    {
        super(level, msg);
        m_index = index;
        m_rid = rid;
    }

    public int getIndex()
    {
        return m_index;
    }

    public String getRID()
    {
        return m_rid;
    }
}
