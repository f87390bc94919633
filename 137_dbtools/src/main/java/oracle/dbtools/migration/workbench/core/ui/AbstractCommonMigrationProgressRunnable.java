package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.table.DefaultTableModel;

/**
 * A migration step whose progress dialog has a table: one row per kind of event, kept by the
 * subclass in _jTableModel as the step's events come in.
 */
public abstract class AbstractCommonMigrationProgressRunnable extends AbstractMigrationProgressRunnable {
    protected final DefaultTableModel _jTableModel = new DefaultTableModel();
    private String m_message;

    public void setMessage(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }

    public abstract String[] getColumnNames();

    /** The text of an event's row. */
    public abstract String getEventString(Object event);

    public abstract void setTableCellRenderer();

    public abstract void setToolTip();
}
