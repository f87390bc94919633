/*
 * Prints two results: the repository's connection name from the migration settings, and the
 * version its tables report.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;

/**
 * Prints the migration repository's connection and the version of its tables.
 */
public class InfoCmd extends MigrationCmd {
    public static final String CMDNAME = "info";

    /**
     * It leaves m_isPersistenceManagerRequired as it is, unlike lsconn and driver. The version
     * query below runs over the persistence manager's connection.
     */
    public InfoCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        verifyRepository();
        getCmdout().printResult("Repository: " + CMDUtil.getRepositoryConnectionName()); //$NON-NLS-1$
        // The name printed above comes from the preferences, while the version comes from the
        // manager's connection.
        getCmdout().printResult("Repository version: " + RepositoryManager.getCurentRepoVersion(getPersistenceManager().getConn())); //$NON-NLS-1$
    }
}
