package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that a running task feeds: each progress value it reports is taken into the
 * table (SimpleTablePanel shows the newest row).
 */
public abstract class AbstractUpdatableTableModel extends AbstractTableModel {
    /** Takes one progress value of the task into the table. */
    public abstract void update(Object value);
}
