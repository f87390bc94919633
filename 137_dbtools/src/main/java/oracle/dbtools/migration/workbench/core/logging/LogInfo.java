package oracle.dbtools.migration.workbench.core.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

/**
 * What a migration log message is about, given as the last parameter of its log record: the
 * source (a text, e.g. the phase, or the repository object), the records grouped under the message
 * and supplementary {key, value} pairs (such as the model's id under MigrationConnectionId).
 */
public class LogInfo {
    private final Object m_source;
    private final String m_sourceDisplayString;
    private final List<LogRecord> m_children = new ArrayList<LogRecord>();
    private final List<Object> m_supplementaryInfo = new ArrayList<Object>();

    public LogInfo(String sourceDisplayString) {
        this(null, sourceDisplayString);
    }

    protected LogInfo(Object source, String sourceDisplayString) {
        m_source = source;
        m_sourceDisplayString = sourceDisplayString;
    }

    public Object getSourceObject() {
        return m_source;
    }

    public String getSourceDisplayString() {
        return m_sourceDisplayString;
    }

    public void addChild(LogRecord record) {
        m_children.add(record);
    }

    public List<LogRecord> getChildRecords() {
        return m_children;
    }

    public boolean hasChildren() {
        return !m_children.isEmpty();
    }

    /** Adds a {key, value} pair. */
    public void addSupplementaryInfo(Object[] info) {
        m_supplementaryInfo.add(info);
    }

    /** Adds an object the entry refers to (a column of the table it links to, ...). */
    public void addSupplementaryInfo(Object info) {
        m_supplementaryInfo.add(info);
    }

    public List<Object> getSupplementaryInfo() {
        return m_supplementaryInfo;
    }

    @Override
    public String toString() {
        return m_sourceDisplayString == null ? "" : m_sourceDisplayString;
    }
}
