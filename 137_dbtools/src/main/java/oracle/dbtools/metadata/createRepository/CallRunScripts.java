/*
 * Runs a RunRepositoryScripts object in a mode fixed at construction, with this runnable reporting
 * progress. setScript must be called before doWork so that the script is handed over.
 */
package oracle.dbtools.metadata.createRepository;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

/** Runs a repository script (RunRepositoryScripts, in one of its modes) with a progress dialog. */
public class CallRunScripts extends AbstractMigrationProgressRunnable {
    private final RunRepositoryScripts m_scripts;
    private final int m_mode;
    private String m_script;

    public CallRunScripts(RunRepositoryScripts scripts, int mode) {
        m_scripts = scripts;
        m_mode = mode;
        // Only the CREATE_REPOSITORY mode gets the create title; every other mode gets the general
        // script title.
        setTitle(MigrationAddinArb.getString(mode == RunRepositoryScripts.CREATE_REPOSITORY ? "REPOSITORY_CREATE_TITLE" : "REPOSITORY_SCRIPT_TITLE"));
    }

    public void setScript(String script) {
        m_script = script;
    }

    @Override
    protected Object doWork() throws Exception {
        // The mode, script and progress bar are all set before run() is called.
        m_scripts.setMode(m_mode);
        m_scripts.setScript(m_script);
        m_scripts.setProgressBar(this);
        m_scripts.run();
        // The work's result is whatever getSuccess reports once run() has finished.
        return m_scripts.getSuccess();
    }

    @Override
    protected void doCancel() {
        // Cancelling only signals the running scripts to stop.
        m_scripts.signalCancel();
    }
}
