package oracle.dbtools.migration.command_line;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.ide.config.Preferences;

/**
 * Makes the connection its {@code repo} option names (else the associated one) the migration
 * repository, creating the repository's tables there when they are not there yet.
 */
public class InitCmd extends MigrationCmd {
    public static final String CMDNAME = "init";

    public InitCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        m_isPersistenceManagerRequired = false;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        String repo = getMigrationDetails().get("repo"); //$NON-NLS-1$
        if (repo == null) {
            repo = MigrationConfig.getInstance(Preferences.getPreferences()).getDefaultRepository();
        }
        if (repo == null || repo.trim().length() == 0) {
            throw new CMDLineError(CMDNAME, "Repository not Associated", null);
        }
        if (!RepositoryManager.findOrCreateRepositoryTables(CMDUtil.getQualifiedName(repo), false)) {
            throw new CMDLineError(CMDNAME, "The repository could not be created in " + repo, null);
        }
    }
}
