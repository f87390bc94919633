package oracle.dbtools.metadata.createRepository;

import java.util.ArrayList;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.AbstractMigrationProgressRunnable;

/**
 * Upgrades a repository from its version to the target one with a progress dialog: runs the
 * upgrade script of each version in turn (upgrade_<from>_<to>.sql), stopping at a failure or when
 * no script leads on from a version.
 */
public class UpgradeRunner extends AbstractMigrationProgressRunnable {
    private final int m_fromVersion;
    private final int m_toVersion;
    private final ArrayList<String> m_scripts;
    private final RunRepositoryScripts m_runner;

    public UpgradeRunner(int fromVersion, int toVersion, ArrayList<String> scripts, RunRepositoryScripts runner) {
        m_fromVersion = fromVersion;
        m_toVersion = toVersion;
        m_scripts = scripts;
        m_runner = runner;
        setTitle(MigrationAddinArb.getString("REPOSITORY_UPGRADE_TITLE"));
    }

    @Override
    protected Object doWork() throws Exception {
        int version = m_fromVersion;
        m_runner.setMode(RunRepositoryScripts.UPGRADE_REPOSITORY);
        m_runner.setProgressBar(this);
        while (version < m_toVersion) {
            String script = RepositoryManager.findNextUpgradeScript(version, m_scripts);
            if (script == null) {
                m_runner.setSuccess(Boolean.FALSE);
                break;
            }
            m_runner.setScript(script);
            m_runner.run();
            if (!Boolean.TRUE.equals(m_runner.getSuccess())) {
                break;
            }
            version = Integer.parseInt(script.substring(script.lastIndexOf('_') + 1, script.lastIndexOf('.')));
        }
        return m_runner.getSuccess();
    }
}
