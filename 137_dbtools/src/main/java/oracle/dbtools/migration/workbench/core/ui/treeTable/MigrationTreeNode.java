package oracle.dbtools.migration.workbench.core.ui.treeTable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A node of the migration log's tree table: a log record and the nodes below it. It shows as
 * the record's message, formatted with the record's parameters and resource bundle.
 */
public class MigrationTreeNode {
    private final LogRecord m_record;
    private final List<MigrationTreeNode> m_children = new ArrayList<MigrationTreeNode>();

    public MigrationTreeNode(LogRecord record) {
        m_record = record;
    }

    public LogRecord getUserObject() {
        return m_record;
    }

    /** The nodes below this one; adding to the list adds a child. */
    public List<MigrationTreeNode> getChildren() {
        return m_children;
    }

    public int getChildCount() {
        return m_children.size();
    }

    public MigrationTreeNode getChildAt(int index) {
        return m_children.get(index);
    }

    @Override
    public String toString() {
        return m_record == null ? "" : new SimpleFormatter().formatMessage(m_record);
    }
}
