package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.convert.ConvertEvent;
import oracle.dbtools.migration.convert.ConvertEventListener;
import oracle.dbtools.migration.core.MigrationEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * The progress dialog of a conversion: a row for each event of the converter worker (the kind of
 * object and the object).
 */
public class ConvertDailogTaskUI extends MigrationTaskUI implements ConvertEventListener {
    public ConvertDailogTaskUI(RaptorTaskDescriptor desc) {
        super(desc);
    }

    @Override
    public String[] getColumnNames() {
        return new String[] { "Type", "Object" }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String getEventString(Object event) {
        MigrationEvent e = (MigrationEvent) event;
        return e.getEventSourceType() + " " + e.getEventSource(); //$NON-NLS-1$
    }

    public void raiseEvent(final ConvertEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _jTableModel.addRow(new Object[] { event.getEventSourceType(), event.getEventSource() });
            }
        });
    }
}
