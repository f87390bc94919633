package oracle.dbtools.migration.workbench.core.ui;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.capture.CaptureWorker;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.ide.config.Preferences;

/**
 * The background task of a capture: it runs the capture worker, and once the capture succeeded
 * records the captured platform (its mask) in the migration settings and refreshes Migration
 * Projects, which then lists the captured model's project.
 */
public class CaptureRunnerTask extends RaptorTask<Boolean> {
    private final CaptureWorker m_worker;
    private final int m_platformMask;

    /** The capture of the named connection's database. */
    public CaptureRunnerTask(CaptureWorker worker, int platformMask, String connectionName) {
        super(MigrationAddinArb.getString("START_CAPTURE") + " " + connectionName); //$NON-NLS-1$
        m_worker = worker;
        m_platformMask = platformMask;
    }

    /** An offline capture (of capture files). */
    public CaptureRunnerTask(CaptureWorker worker, int platformMask) {
        super(MigrationAddinArb.getString("START_CAPTURE")); //$NON-NLS-1$
        m_worker = worker;
        m_platformMask = platformMask;
    }

    @Override
    protected Boolean doWork() throws TaskException {
        try {
            boolean done = m_worker.runCapture();
            if (done) {
                MigrationConfig.getInstance(Preferences.getPreferences()).updateUACode(m_platformMask);
                SwingUtilities.invokeLater(() -> MigrationProjectNavigatorManager.getInstance().refreshElement(MigrationProjectsFolderNode.getInstance()));
            }
            return done;
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }
}
