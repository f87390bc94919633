package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.util.Iterator;
import java.util.Properties;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Gathers what the migration wizard's pages commit: each active commit page hands its parameters
 * and its step (a {@link FullMigrateTask} action bit, 0 for a page that only gives parameters);
 * when the last of them has, the steps run in one background task.
 */
public class MigrationWizardFinisher {
    private final Properties m_params = new Properties();
    private int m_actionMask;
    private int m_expected = -1;
    private int m_committed;

    /** Counts the pages that will commit (once: the wizard's commit pages are fixed by then). */
    void initCommitActionMask() {
        if (m_expected < 0) {
            m_expected = 0;
            for (Iterator<String> it = QMWizard.ContextHelper.getActiveCommitPages(); it != null && it.hasNext(); it.next()) {
                m_expected++;
            }
        }
    }

    /** A page's parameters and step; the steps start when every commit page has given its own. */
    public void setParamAndFinish(Properties params, int actionMask) {
        if (params != null) {
            m_params.putAll(params);
        }
        m_actionMask |= actionMask;
        m_committed++;
        if (m_committed >= m_expected && m_actionMask != 0) {
            if ((m_actionMask & FullMigrateTask.ACTN_CONVERT) == 0 && QMWizard.ContextHelper.getConvertedConnectionObject() != null
                    && QMWizard.ContextHelper.getCapturedConnectionObject() != null && QMWizard.ContextHelper.getProject() != null) {
                // the converted model the wizard was opened on is the one generated and moved, as the translate page hands it
                m_params.put(FullMigrateTask.PARAM_PROJ, QMWizard.ContextHelper.getProject());
                m_params.put(FullMigrateTask.PARAM_CONV_CATPCONN, QMWizard.ContextHelper.getCapturedConnectionObject());
                m_params.put(FullMigrateTask.PARAM_CONV_CONVCONN, QMWizard.ContextHelper.getConvertedConnectionObject());
            }
            FullMigrateTask task = new FullMigrateTask(m_actionMask, m_params);
            // a failed step is said (the task's dialog closes as it fails, or never shows for a quick one), as a failed
            // Load Offline Capture Output is
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                @Override
                public void taskFailed(RaptorTaskEvent event) {
                    final String message = String.valueOf(event.getThrowable() == null ? null : event.getThrowable().getMessage());
                    SwingUtilities.invokeLater(() -> MessageDialog.error(Ide.getMainWindow(), message,
                            MigrationAddinArb.getString("QUICKMIGRATE_DIALOG_TITLE"), null)); //$NON-NLS-1$
                }
            });
            RaptorTaskManager.getInstance().addTask(task);
        }
    }
}
