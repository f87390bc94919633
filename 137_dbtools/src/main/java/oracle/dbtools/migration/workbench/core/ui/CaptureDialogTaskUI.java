package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.CaptureEvent;
import oracle.dbtools.migration.capture.CaptureEventListener;
import oracle.dbtools.migration.core.MigrationEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * The progress dialog of a capture: a row for each event of the capture worker (the kind of
 * object and the object).
 */
public class CaptureDialogTaskUI extends MigrationTaskUI implements CaptureEventListener {
    public CaptureDialogTaskUI(RaptorTaskDescriptor desc) {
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

    public void raiseEvent(final CaptureEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _jTableModel.addRow(new Object[] { event.getEventSourceType(), event.getEventSource() });
            }
        });
    }
}
