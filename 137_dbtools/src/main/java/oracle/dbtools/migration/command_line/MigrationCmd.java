/*
 * Base class for migration commands: execute runs the shared steps around a subclass's
 * executeImpl, in this order: record the start time, open the persistence manager unless
 * m_isPersistenceManagerRequired is false, run the command, record the end time, and print a
 * success line when not silent and the action was named. getPersistenceManager caches its result
 * in _pman and opens the default migration repository when the add-in has no manager yet.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public abstract  class MigrationCmd implements MigrationCmdInterface {
    private MigrationDetails m_migrationDetails = null;
    private String m_name;
    private long startTime = 0;
    private long endTime = 0;
    private boolean m_isSilent;
    private CMDOut m_cmdout = null;
    private PersistenceManager _pman = null;
    /**
     * Public and true by default; subclasses that need no repository, such as DelConnCmd, set it
     * false in their constructor.
     */
    public boolean m_isPersistenceManagerRequired = true;


    protected MigrationCmd() {
    }
    protected MigrationCmd(String cmdName, MigrationDetails details, CMDOut out, boolean isSilent) {
        m_name = cmdName;
        m_migrationDetails = details;
        m_cmdout = out;
        m_isSilent = isSilent;
    }

    public String getName() {
        return m_name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isSilent() {
        return m_isSilent;
    }

    public CMDOut getCmdout() {
        return m_cmdout;
    }

    protected MigrationDetails getMigrationDetails() {
        return m_migrationDetails;
    }

    /**
     * endTime is set only when executeImpl returns normally, so a failing command keeps endTime at
     * 0.
     */
    @Override
    public void execute() throws CMDLineError {
        startTime = System.currentTimeMillis();

        if(m_isPersistenceManagerRequired) {

            try {
                getPersistenceManager();
            }
            catch (Exception e) {
                // Any failure while opening, including the IllegalStateException from
                // getPersistenceManager, is rethrown as a CMDLineError so callers handle one error
                // type.
                throw new CMDLineError("Open Persistence Manager", "Persistence Manager failed to open", e);

            }
        }
        executeImpl();
        endTime = System.currentTimeMillis();

        if (!isSilent()) {
            if (getMigrationDetails() != null && getMigrationDetails().isActionSpecified(m_name)) {
                getCmdout().printResult(m_name + " completed successfully");
            }
        }
    }

    protected abstract  void executeImpl() throws CMDLineError;

    /**
     * Throws when the default repository name is null or only whitespace.
     */
    protected void verifyRepository() throws CMDLineError {

        String repoName = MigrationAddin.getDefaultMigrationRepository();

        if(repoName == null  || repoName.trim().equals("")) {
            throw new CMDLineError(getName(), "Repository not Associated", null);
        }
    }

    /**
     * The connection lookup comes before openRepository, and a DBException from it is wrapped in
     * an unchecked IllegalStateException; the result can still be null if opening did not produce
     * a manager.
     */
    protected PersistenceManager getPersistenceManager() {

        if(_pman == null) {
            _pman = MigrationAddin.getPersistenceManager();
        }
        if(_pman == null) {
            String reposName = MigrationAddin.getDefaultMigrationRepository();
            try {
              Connections.getInstance().getConnection(reposName);
            } catch (DBException e) {
                throw new IllegalStateException(e);
            }
            MigrationAddin.openRepository(reposName);
           _pman = MigrationAddin.getPersistenceManager();
        }
        return _pman;
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void signalCancel() {

    }

}
