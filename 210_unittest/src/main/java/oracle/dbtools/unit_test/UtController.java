/*
 * Handles the unit-testing commands of the IDE. handleEvent maps each command name to a private
 * action, and update enables or disables the same commands depending on whether a unit-test
 * repository is open and whether a repository task is running. Most actions follow one pattern: an
 * outer RaptorTask shown in the status bar checks preconditions against the current repository
 * connection. If a check fails, it shows an error dialog and returns; otherwise, often after a
 * confirmation, it hands an inner modal-optional task doing the real database work to runTask.
 * State is shared through the static UtAddin, whose repository manager supplies the connection,
 * tracks running tasks, and opens or closes the current repository.
 */
package oracle.dbtools.unit_test;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.editor.UtEditor;
import oracle.dbtools.unit_test.impexp.ImportListener;
import oracle.dbtools.unit_test.impexp.ImportManager;
import oracle.dbtools.unit_test.manage_objects.PurgeResultsDialog;
import oracle.dbtools.unit_test.manage_user.UserDialog;
import oracle.dbtools.unit_test.manage_user.UserStrings;
import oracle.dbtools.unit_test.manage_user.UserUtils;
import oracle.dbtools.unit_test.navigator.nodes.RootFolder;
import oracle.dbtools.unit_test.repository.RepositoryManager;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.TriggerController;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.db.ConnectionException;

/**
 * The IDE calls update to refresh each action's enabled state and handleEvent when the user fires
 * one; both find the command name from the action's id and compare it against the same fixed set
 * of strings.
 */
public class UtController  implements TriggerController {

    /**
     * Installs the repository schema on the current repository connection, after role setup, and
     * then reopens that connection as the current repository.
     */
    private void createRepo(  )
    {
        // This outer task only decides whether installation may go ahead; the install itself runs
        // in the nested task below so it can be shown as modal-optional work.
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "CREATE_REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    Connection con = UtAddin.getRepositoryManager().getConnection();
                    // A repository that exists but is at an older version passes this check, so
                    // installRepository is reached for both a missing and an outdated repository;
                    // only an existing, current repository is refused with REPO_MUST_NOT_EXIST.
                    boolean repoExists = (RepositoryManager.doesRepositoryExist( con ) &&
                                          RepositoryManager.isCurrentVersion( con ));
                    if (repoExists)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "REPO_MUST_NOT_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }

                    // make sure we have the right DB roles
                    if( UserUtils.ensureRolesSetup( con, UtAddin.getRepositoryManager().getName() ))
                    {
                        // Reached only when ensureRolesSetup returns true; when it returns false
                        // the outer task ends with null and sets no message of its own.
                        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "CREATE_REPO_TASK" ), true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                        {
                            @Override
                            protected Void doWork() throws TaskException
                            {
                                try {
                                    // Asks the repository manager for its connection again rather
                                    // than reusing con from the outer task, then reopens the
                                    // repository by the stored connection name so the new schema
                                    // becomes the open repository.
                                    new RepositoryManager().installRepository( UtAddin.getRepositoryManager().getConnection() );
                                    UtAddin.openRepository( UtAddin.getRepositoryConnectionName() );
                                    setMessage( UtAddinArb.getString( "CREATE_REPO_TASK_SUCCEEDED" ) );
                                    return null;
                                }
                                catch (Exception e)
                                {
                                    // Logs the first stack frame as the message with the full
                                    // exception attached, puts the localized cause into the task's
                                    // RUN_FAILED message, and rethrows as TaskException so the
                                    // task framework records a failure.
                                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                                    throw new TaskException( e );
                                }
                            }
                        };
                        // Queued through runTask, so the outer task returns null right after
                        // handing off; whether the install succeeded is reported only by the inner
                        // task's own message.
                        runTask( task );
                    }

                    return null;
                }
                catch (Exception e)
                {
                    // Catches failures of the checks themselves, for example from getConnection or
                    // the repository queries, with the same log, message and rethrow pattern as
                    // the inner task.
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format("RUN_FAILED", e.getLocalizedMessage()) );
                    throw new TaskException( e );
                }
            }
        };

        // Returns at once: the checks above run when the task manager runs the task, not during
        // this call from handleEvent.
        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Drops the local repository after the user confirms, then clears and reopens the same
     * connection so the IDE reflects what is left.
     */
    private void dropRepo(  )
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "DROP_REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    Connection connection = UtAddin.getRepositoryManager().getConnection();
                    boolean repoExists = RepositoryManager.doesRepositoryExist( connection );
                    boolean isAdmin  = UtUtils.isAdmin();
                    boolean isLocalRepos = UtUtils.isLocalRepos();
                    
                    // Both conditions are needed; if the repository is missing or is not local,
                    // the same LOCAL_REPO_MUST_EXIST error is shown and nothing is dropped.
                    if (!(repoExists && isLocalRepos))
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "LOCAL_REPO_MUST_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // The admin check comes after the existence check, so a non-admin with no
                    // local repository sees the existence error rather than MUST_BE_ADMIN.
                    if ( !isAdmin )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "MUST_BE_ADMIN" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // A declined confirmation skips the nested task and the outer task ends
                    // normally with null.
                    if (MessageDialog.confirm(Ide.getMainWindow(),
                                              UtAddinArb.getString( "CONFIRM_DROP_REPOS" ),
                                              UtAddinArb.getString( "CONFIRM_DROP_REPOS_TITLE" ),
                                              null,
                                              true ))
                    {
                        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "DROP_REPO_TASK" ), true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                        {
                            @Override
                            protected Void doWork() throws TaskException
                            {
                                try {
                                    new RepositoryManager().dropRepository( UtAddin.getRepositoryManager().getConnection() );
                                    
                                    // Need to be extra careful here.  The current connection may well be a shared repository.  Clear the current repository and reopen it.
                                    String connectionName = UtAddin.getRepositoryManager().getName();
                                    // The name was read before this call because clearCurrentRepo
                                    // closes the repository, and the same connection has to be
                                    // reopened afterwards.
                                    UtController.this.clearCurrentRepo();
                                    UtAddin.openRepository( connectionName );
                                    // After the local schema is gone, a repository can still be
                                    // found on the reopened connection; in that case the success
                                    // message says a shared repository remains, otherwise the
                                    // plain success message is used.
                                    boolean sharedRepoExists = RepositoryManager.doesRepositoryExist( UtAddin.getRepositoryManager().getConnection() );
                                    if (sharedRepoExists) {
                                        setMessage( UtAddinArb.getString( "DROP_REPO_TASK_SUCCEEDED_SHARED_REPO" ) );
                                    }
                                    else {
                                        setMessage( UtAddinArb.getString( "DROP_REPO_TASK_SUCCEEDED" ) );
                                    }
                                    return null;
                                }
                                catch (Exception e)
                                {
                                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                                    throw new TaskException( e );
                                }
                            }
                        };
                        runTask( task );
                    }

                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Purges stored test results; unlike purgeRepo, it asks for no confirmation here and calls
     * PurgeResultsDialog.purgeAll inside the status-bar task itself rather than in a nested modal
     * task.
     */
    private void purgeResults(  )
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "PURGE_REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    // Both facts are gathered up front; the existence check is reported before the
                    // admin check.
                    boolean repoExists = RepositoryManager.doesRepositoryExist( UtAddin.getRepositoryManager().getConnection() );
                    boolean isAdmin  = UtUtils.isAdmin();
                    
                    if (!repoExists)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "REPO_MUST_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    if ( !isAdmin )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "MUST_BE_ADMIN" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    PurgeResultsDialog.purgeAll();
                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Purges the repository contents after checks and a confirmation, closing unit-test editors
     * and reopening the repository afterwards.
     */
    private void purgeRepo(  )
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "PURGE_REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    boolean repoExists = RepositoryManager.doesRepositoryExist( UtAddin.getRepositoryManager().getConnection() );
                    boolean isAdmin  = UtUtils.isAdmin();
                    
                    if (!repoExists)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "REPO_MUST_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    if ( !isAdmin )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "MUST_BE_ADMIN" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // A version below zero is treated as an unusable repository and reported as
                    // BAD_REPO; the same guard appears in createSynonyms, dropSynonyms and
                    // setCurrentRepo.
                    if ( RepositoryManager.getCurentRepoVersion( UtAddin.getRepositoryManager().getConnection()) < 0 )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "BAD_REPO" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // Only a confirmed purge creates the nested task; declining leaves the
                    // repository untouched.
                    if (MessageDialog.confirm(Ide.getMainWindow(),
                                              UtAddinArb.getString( "CONFIRM_PURGE_REPOS" ),
                                              UtAddinArb.getString( "CONFIRM_PURGE_REPOS_TITLE" ),
                                              null,
                                              true ))
                    {
                        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "PURGE_REPO_TASK" ), true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                        {
                            @Override
                            protected Void doWork() throws TaskException
                            {
                                try {
                                    new RepositoryManager().purgeRepository( UtAddin.getRepositoryManager().getConnection() );
                                    UtAddin.closeAllEditorsDefer();
                                    /* When we purge the repository, we also effectively close it.
                                    ** The code in closeAllEditorsDefer() ensures all the appropriate unit test windows
                                    ** are closed when the  repository is closed.  In this case we do need to reopen
                                    ** the repository if it was open and we do need to close all the windows on other connections/databases
                                    */
                                    String connectionName = UtAddin.getRepositoryConnectionName();
                                    // A null name means no repository was open, so only the first
                                    // closeAllEditorsDefer call runs and nothing is reopened.
                                    if ( connectionName != null )
                                    {
                                        UtAddin.closeRepository();
                                        UtAddin.closeAllEditorsDefer();
                                        UtAddin.openRepository( connectionName );
                                    }
                                    setMessage( UtAddinArb.getString( "PURGE_REPO_TASK_SUCCEEDED" ) );
                                    return null;
                                }
                                catch (Exception e)
                                {
                                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                                    throw new TaskException( e );
                                }
                            }
                        };
                        runTask( task );
                    }

                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Lets the user pick a connection and makes it the current repository, offering to create a
     * repository when none or an outdated one is found there.
     */
    private void setCurrentRepo()
    {
        // The connection chooser runs on the calling thread before any task exists; a null result
        // means the user cancelled, and nothing is queued.
        String dbName = ConnectionSelectorUI.getConnection(
                                                           UtAddinArb.getString( "UT_REPOSITORY_CONNECTION_CHOICE_TITLE" ),
                                                           UtAddinArb.getString( "UT_REPOSITORY_CONNECTION_CHOICE_LABEL" ),
                                                           null, true, false );
        if ( dbName == null )
            return;

        // The repository is opened first, and only afterwards inspected; an unusable or declined
        // repository stays opened as chosen.
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    // make the change to UT repository
                    UtAddin.openRepository( dbName );

                    // are the required tables already present
                    Connection con = UtAddin.getRepositoryManager().getConnection();
                    // A null connection after openRepository stops here with BAD_CONNECTION,
                    // before any repository query that would need it.
                    if ( con == null )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "BAD_CONNECTION" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    
                    // Stays false unless the user accepts one of the prompts. For example, a
                    // missing repository asks NO_REPO_QUERY; an existing repository at version -1
                    // shows BAD_REPO and leaves createNew false; an older local or shared one asks
                    // the matching version question.
                    boolean createNew = false;
                    
                    if ( !RepositoryManager.doesRepositoryExist( con ))
                        createNew =
                        MessageDialog.confirm(Ide.getMainWindow(),
                                              UtAddinArb.getString( "NO_REPO_QUERY" ),
                                              UserStrings.getString( "INFO_TITLE" ),
                                              null );
                    else if ( !RepositoryManager.isCurrentVersion( con ))
                    {
                        // Inside this branch the repository exists but is not current: a negative
                        // version cannot be upgraded, while a readable older version offers
                        // recreation, with different wording for local and shared repositories.
                        if ( RepositoryManager.getCurentRepoVersion( con ) < 0 )
                            MessageDialog.error(Ide.getMainWindow(),
                                                UtAddinArb.getString( "BAD_REPO" ),
                                                UtAddinArb.getString( "ERROR" ),
                                                null );
                        else if (UtUtils.isLocalRepos())
                            createNew =
                            MessageDialog.confirm(Ide.getMainWindow(),
                                                  UtAddinArb.getString( "BAD_VERSION_QUERY" ),
                                                  UtAddinArb.getString( "ERROR" ),
                                                  null );
                        else
                            createNew =
                            MessageDialog.confirm(Ide.getMainWindow(),
                                                  UtAddinArb.getString( "BAD_SHARED_VERSION_QUERY" ),
                                                  UtAddinArb.getString( "ERROR" ),
                                                  null );
                    }

                    if ( createNew ) {
                        // createRepo queues its own task and repeats its checks. Every case that
                        // sets createNew has a missing or non-current repository, so its
                        // REPO_MUST_NOT_EXIST refusal is not triggered by that state.
                        UtController.this.createRepo();
                    }
                    
                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format("RUN_FAILED", e.getLocalizedMessage()) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Does nothing when no repository is open, so the UnsetUTRepository command and dropRepo's
     * nested task can both call it without checking first.
     */
    private void clearCurrentRepo()
    {
        // disconnect from UT repository
        if ( UtAddin.isRepositoryOpen() ) {
            UtAddin.closeRepository();
            UtAddin.closeAllEditorsDefer();
        }
    }

    /**
     * Reports, in an information dialog only, whether a shared repository is reachable and who
     * owns it; it changes no state.
     */
    private void showSharedRepo()
    {
        System.out.println("SHOW SHARED REPO DAMN YOU!");
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    // Each fact is read from the repository manager's current connection; the user
                    // name and owner are compared below.
                    boolean repoExists = RepositoryManager.doesRepositoryExist( UtAddin.getRepositoryManager().getConnection() );
                    boolean isLocalRepos = UtUtils.isLocalRepos();
                    boolean isValidGrants  = UtUtils.isGrantsValid();
                    String connectionUserName = UtUtils.getUserName( UtAddin.getRepositoryManager().getConnection() );
                    String ownerName = UtUtils.getSharedRepositoryOwner();

                    // A null owner, a missing repository or invalid grants all give
                    // NO_SHARED_REPO. Because that is tested first, ownerName is non-null in both
                    // later branches that put it into messages.
                    if (ownerName == null || !repoExists || !isValidGrants)
                        MessageDialog.information(Ide.getMainWindow(),
                                                  UtAddinArb.getString( "NO_SHARED_REPO" ),
                                                  UtAddinArb.getString( "SHARED_REPO_TITLE" ),
                                                  null );
                    else if (isLocalRepos && !connectionUserName.equals( ownerName ))
                    {
                        MessageDialog.information(Ide.getMainWindow(),
                                                  UtAddinArb.format( "SHARED_REPO_ACCESS_LOCAL", ownerName, UtUtils.getUserName( UtAddin.getRepositoryManager().getConnection() ) ),
                                                  UtAddinArb.getString( "SHARED_REPO_TITLE" ),
                                                  null );
                    }
                    else
                    {
                        // Covers a non-local repository and a local one owned by the connecting
                        // user; only the owner is named.
                        MessageDialog.information(Ide.getMainWindow(),
                                                  UtAddinArb.format( "SHARED_REPO_ACCESS_SHARED", ownerName ),
                                                  UtAddinArb.getString( "SHARED_REPO_TITLE" ),
                                                  null );
                    }
                    
                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format("RUN_FAILED", e.getLocalizedMessage()) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Creates synonyms for the local repository so it can be shared, refusing when it is already
     * shared or unreadable.
     */
    private void createSynonyms()
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "CREATE_SYNS_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    boolean repoExists = RepositoryManager.doesRepositoryExist( UtAddin.getRepositoryManager().getConnection() );
                    boolean isAdmin  = UtUtils.isAdmin();
                    boolean isLocalRepos = UtUtils.isLocalRepos();
                    boolean isSynonymsValid = UtUtils.isSynonymsValid();
                    boolean isValidGrants  = UtUtils.isGrantsValid();
                    
                    // Unlike dropRepo this is written as two negations, but it is the same rule: a
                    // missing or non-local repository is refused with LOCAL_REPO_MUST_EXIST.
                    if (!repoExists || !isLocalRepos)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "LOCAL_REPO_MUST_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    if ( !isAdmin )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "MUST_BE_ADMIN" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // Refused only when synonyms and grants are both already valid. If just one of
                    // them is valid, the method goes on and createSynonyms runs again.
                    if ( isSynonymsValid && isValidGrants)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "SHARED_REPOS_MUST_NOT_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // The version is queried here on a fresh call to getConnection, after the
                    // admin and sharing checks have passed.
                    if ( RepositoryManager.getCurentRepoVersion( UtAddin.getRepositoryManager().getConnection()) < 0 )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "BAD_REPO" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // No confirmation is asked; once every guard has passed, the nested task is
                    // queued directly.
                    RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "CREATE_SYNS_TASK" ), true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                    {
                        @Override
                        protected Void doWork() throws TaskException
                        {
                            try {
                                new RepositoryManager().createSynonyms( UtAddin.getRepositoryManager().getConnection() );
                                setMessage( UtAddinArb.getString( "CREATE_SYNS_TASK_SUCCEEDED" ) );
                                return null;
                            }
                            catch (Exception e)
                            {
                                Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                                setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                                throw new TaskException( e );
                            }
                        }
                    };
                    runTask( task );

                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Removes the synonyms of a shared repository. It needs admin rights, valid grants and
     * synonyms, and a readable version, but makes no separate doesRepositoryExist check.
     */
    private void dropSynonyms()
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "DROP_SYNS_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    boolean isAdmin  = UtUtils.isAdmin();
                    boolean isValidGrants  = UtUtils.isGrantsValid();
                    boolean isSynonymsValid  = UtUtils.isSynonymsValid();
            
                    if ( !isAdmin )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "MUST_BE_ADMIN" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    // Mirrors createSynonyms: here both grants and synonyms must already be valid,
                    // and either one missing stops the drop with SHARED_REPO_MUST_EXIST.
                    if ( !isValidGrants || !isSynonymsValid )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "SHARED_REPO_MUST_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    if ( RepositoryManager.getCurentRepoVersion( UtAddin.getRepositoryManager().getConnection()) < 0 )
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "BAD_REPO" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "DROP_SYNS_TASK" ), true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                    {
                        @Override
                        protected Void doWork() throws TaskException
                        {
                            try {
                                new RepositoryManager().dropSynonyms( UtAddin.getRepositoryManager().getConnection() );
                                setMessage( UtAddinArb.getString( "DROP_SYNS_TASK_SUCCEEDED" ) );
                                return null;
                            }
                            catch (Exception e)
                            {
                                Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                                setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                                throw new TaskException( e );
                            }
                        }
                    };
                    runTask( task );
                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format( "RUN_FAILED", e.getLocalizedMessage() ) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Opens the user-management dialog on a separate connection chosen by the user, which does not
     * need to be the repository connection.
     */
    private void manageUsers()
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    // which connection
                    String adminAccount = ConnectionSelectorUI.getConnection(
                                                                             UtAddinArb.getString( "UT_USER_ADMIN_CONNECTION_CHOICE_TITLE" ),
                                                                             UtAddinArb.getString( "UT_USER_ADMIN_CONNECTION_CHOICE_LABEL" ),
                                                                             null, true, false );
                    // Here the chooser runs inside the task, unlike setCurrentRepo; a null choice
                    // ends the task without any message.
                    if ( adminAccount == null )
                        return null;

                    // get a connection
                    Connection adminConnection = null;
                    try {
                        // getUniqueConnection gives this task its own connection, which the
                        // finally block below closes once loadDialog returns or throws.
                        adminConnection = Connections.getInstance().getUniqueConnection( adminAccount );
                    }
                    catch (ConnectionException e)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "BAD_CONNECTION" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;
                    }
                    
                    try
                    {
                        new UserDialog( adminConnection, adminAccount ).loadDialog();
                    }
                    finally
                    {
                        // Finally block to ensure connection is closed
                        try
                        {
                            adminConnection.close();
                        }
                        catch (SQLException e)
                        {
                            // A failed close is only logged, so it neither fails the task nor
                            // replaces an exception thrown by the dialog, which still propagates
                            // to the outer catch.
                            Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                        }
                    }
                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format("RUN_FAILED", e.getLocalizedMessage()) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Combo box entry pairing a shown label with the conflict policy it selects; JComboBox's
     * default renderer displays toString, which is why toString returns the label.
     */
    private class ImportOption {

        private String label;

        private ImportManager.ConflictOption conflictOption;

        private ImportOption(String label, ImportManager.ConflictOption conflictOption) {
            this.label = label;
            this.conflictOption = conflictOption;
        }

        public ImportManager.ConflictOption conflictOption() {
            return conflictOption;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Mutable holder filled by getImportInfo: fileInfo carries the open reader, file name and
     * encoding, and Browse replaces it as a whole.
     */
    private class ImportInfo {
        UtUtils.ImportFileInfo fileInfo;
        ImportManager.ConflictOption conflictOption; // what to do in the event of a name conflict
    }

    // Get information about what to import and where to import it from.  Return
    // a non-null ImportInfo if we get what we need, null if the user cancels.
    private ImportInfo getImportInfo() {
        // Stays null unless the dialog is accepted and a reader for a non-empty path is obtained;
        // the check at the end uses it to decide whether to close the reader.
        ImportInfo result = null;

        JPanel panel = new JPanel( new GridBagLayout() );
        // Starts with a wildcard pattern in the default import/export directory, for example that
        // directory plus the separator plus *.xml, in a field sized for 40 columns.
        JTextField path =
            new JTextField( UtUtils.getDefaultImportExportDirectory() +
                            File.separator +
                            "*.xml", 40 );
        JButton browse = new JButton( UtAddinArb.getString( "IMPORT_BROWSE_LABEL" ) );
        JComboBox options = new JComboBox( new Object[] {new ImportOption( UtAddinArb.getString( "IMPORT_OVERWRITE_LABEL" ),
                                                                           ImportManager.ConflictOption.OVERWRITE ),
                                                         new ImportOption( UtAddinArb.getString( "IMPORT_SKIP_LABEL" ),
                                                                           ImportManager.ConflictOption.SKIP )} );
        // Two-row grid: row 0 holds the label, path field and Browse button in columns 0 to 2, and
        // row 1 holds the conflict label and choice. Only the path field has nonzero weights and
        // HORIZONTAL fill, so it takes any extra width.
        panel.add( new JLabel( UtAddinArb.getString( "IMPORT_FILE_LABEL" ) ),
                   new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        panel.add( path, new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0,
                                                 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                 new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        panel.add( browse, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets( 10, 10, 0, 10 ), 0, 0 ) );

        panel.add( new JLabel( UtAddinArb.getString( "IMPORT_CONFLICT_LABEL" ) ),
                   new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        panel.add( options, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0,
                                                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 10, 0, 10 ), 0, 0 ) );

        HelpSystem.getHelpSystem().registerTopic(panel,"f1_import_info_dialog_html");
        
        // Final so the Browse listener can replace its fileInfo. It starts with the IDE encoding
        // and no file name, so a typed path is opened with that encoding.
        final ImportInfo importInfo = new ImportInfo();
        importInfo.fileInfo = new UtUtils.ImportFileInfo();
        importInfo.fileInfo.encoding = IdeUtil.getIdeEncoding();

        browse.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e )
                {
                    // Browse passes the current text, wildcard included, to getImportFileReader; a
                    // null result leaves both fileInfo and the field unchanged.
                    UtUtils.ImportFileInfo fileInfo = UtUtils.getImportFileReader( path.getText() );
                    if ( fileInfo != null )
                    {
                        // The previous reader is closed before being replaced, so repeated
                        // browsing keeps at most one reader from this dialog open.
                        Closeables.close( importInfo.fileInfo.reader );
                        importInfo.fileInfo = fileInfo;
                        path.setText( fileInfo.fileName );
                    }
                }
            } );

        // Blocks until the user accepts or cancels; on cancel ok is false, result stays null, and
        // any reader Browse opened is closed at the end.
        boolean ok = OnePageWizardDialogFactory.runDialog( panel, path, UtAddinArb.getString( "IMPORT_UNIT_TESTS_TITLE" ) );
        if ( ok ) {
            String fileName = path.getText();
            // Empty text is folded into null so one test handles it; the dialog counts as
            // accepted, but no result is produced.
            if ( fileName.equals( "" ) )
                fileName = null;
            if ( fileName == null )
                MessageDialog.error( Ide.getMainWindow(),
                                     UtAddinArb.getString( "IMPORT_EMPTY_PATH" ),
                                     UtAddinArb.getString( "IMPORT_EMPTY_PATH_TITLE" ),
                                     null );
            else if (!fileName.equals( importInfo.fileInfo.fileName ))
            {
                // if the user didn't browse for the file, open it here.
                try {
                    // Reached when the text differs from the name Browse set. For example, the
                    // user browses to a.xml and then edits the field to b.xml: the a.xml reader is
                    // closed, and b.xml is opened with the encoding held in fileInfo, which is the
                    // IDE encoding unless Browse supplied another.
                    Closeables.close( importInfo.fileInfo.reader );
                    importInfo.fileInfo.reader = new InputStreamReader( new FileInputStream( fileName ), importInfo.fileInfo.encoding );
                }
                catch (IOException ioe) {
                    MessageDialog.error( Ide.getMainWindow(),
                                         UtAddinArb.getString( "IMPORT_BAD_PATH" ),
                                         UtAddinArb.getString( "IMPORT_BAD_PATH_TITLE" ),
                                         null );
                    // Nulling the name makes the block below skip, so result stays null and the
                    // reader is closed at the end.
                    fileName = null;
                }
            }
            if ( fileName != null ) {
                importInfo.fileInfo.fileName = fileName;
                // The combo holds only ImportOption items, so the cast holds; untouched, the
                // selection is the first entry, OVERWRITE.
                importInfo.conflictOption = ((ImportOption)options.getSelectedItem()).conflictOption();

                result = importInfo;
            }
        }

        // On cancel, an empty path or an unopenable file, the reader opened by Browse or by the
        // typed path is closed here. On success the open reader is handed to the caller, which
        // passes it to ImportManager.
        if ( result == null )
            Closeables.close( importInfo.fileInfo.reader );
        return result;
    }

    /**
     * Imports unit tests, suites and library items from a file into the repository, after closing
     * unit-test editors and asking for the file and the conflict policy.
     */
    private void importFile()
    {
        RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "CREATE_REPO_TASK" ), true, IRaptorTaskRunMode.IDE_STATUSBAR )
        {
            protected Void doWork() throws TaskException {
                try
                {
                    boolean repoExists = RepositoryManager.doesRepositoryExist( UtAddin.getRepositoryManager().getConnection() );
                    // The repository must exist before any editor is closed or dialog shown.
                    if (!repoExists)
                    {
                        MessageDialog.error(Ide.getMainWindow(),
                                            UtAddinArb.getString( "REPO_MUST_EXIST" ),
                                            UtAddinArb.getString( "ERROR" ),
                                            null );
                        return null;

                    }

                    // Close any open UT editors.
                    boolean hasUtEditor = false;
                    // The raw List cast lets the IDE's editor list be iterated as Editor; this
                    // loop only finds out whether any UtEditor is open.
                    for ( Editor ed : (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors() ) {
                        if ( ed instanceof UtEditor ) {
                            hasUtEditor = true;
                            break;
                        }
                    }
                    // Declining to close the editors cancels the whole import before any file is
                    // chosen.
                    if ( hasUtEditor ) {
                        if ( !MessageDialog.confirm( Ide.getMainWindow(),
                                                     UtAddinArb.getString( "IMPORT_CLOSE_OPEN_EDITORS" ),
                                                     UtAddinArb.getString( "IMPORT_CLOSE_OPEN_EDITORS_TITLE" ),
                                                     null ) )
                            return null;
                        // Editors are closed on the Swing event thread while this task waits, so
                        // none is open when the import starts; the list is rebuilt there because
                        // the open editors may have changed since the scan.
                        SwingUtilities.invokeAndWait(new Runnable(){
                            public void run() {
                                final List<Editor> eds = new ArrayList<Editor>();
                                for ( Editor ed : (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors() )
                                    if ( ed instanceof UtEditor )
                                        eds.add( ed );
                                if (!eds.isEmpty())
                                    EditorManager.getEditorManager().closeEditors( eds );
                            }
                        });
                    }

                    // OK, ask the user what to do
                    final ImportInfo importInfo = getImportInfo();
                    // Null means the user cancelled or gave an empty or unopenable path;
                    // getImportInfo has already closed any reader, and nothing more is queued.
                    if (importInfo != null)
                    {
                        RaptorTask<Void> task =
                            new RaptorTask<Void>( DataImportArb.getString( "DATA_FILE_IMPORT_LABEL" ),
                                                  true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                        {
                            @Override
                            protected Void doWork() throws TaskException
                            {
                                ImportManager importManager = null;
                                String message = null;
                                try {
                                    // Built from the reader and conflict option chosen in the
                                    // dialog; the finally below closes the manager whether or not
                                    // importObjects throws.
                                    importManager = new ImportManager( importInfo.fileInfo.reader,
                                                                       importInfo.conflictOption );
                                    // TreeSets keep the names sorted and merge duplicates, so a
                                    // test and a suite with the same name appear once in the
                                    // summary.
                                    final TreeSet<String> importedObjects = new TreeSet<String>();
                                    final TreeSet<String> skippedObjects = new TreeSet<String>();
                                    try {
                                        // The listener only records names: each imported or
                                        // skipped test, suite or library item adds its name to the
                                        // matching set.
                                        importManager.importObjects( new ImportListener() {
                                                public void onImportTest( UtTest test ) {
                                                    importedObjects.add( test.getTestName() );
                                                }
                                                    
                                                public void onImportSuite( UtSuite suite ) {
                                                    importedObjects.add( suite.getSuiteName() );
                                                }
                                                    
                                                public void onImportLibraryItem( UtLibraryItem item ) {
                                                    importedObjects.add( item.getRef().getName() );
                                                }
                                                    
                                                public void onSkipTest( UtTest test ) {
                                                    skippedObjects.add( test.getTestName() );
                                                }
                                                    
                                                public void onSkipSuite( UtSuite suite ) {
                                                    skippedObjects.add( suite.getSuiteName() );
                                                }
                                                    
                                                public void onSkipLibraryItem( UtLibraryItem item ) {
                                                    skippedObjects.add( item.getRef().getName() );
                                                }
                                            } );
                                    }
                                    finally {
                                        // Finally block to ensure streams are closed
                                        importManager.close();
                                    }
                                    // A null error message counts as success, and only then is the
                                    // summary built and shown as the task message.
                                    if ( importManager.getErrorMessage() == null ) {
                                        // Example: imported {"T2","T1"} with nothing skipped gives
                                        // the IMPORTED_OBJECTS header, then "\n  T1", "\n  T2",
                                        // "\n", and no skipped section; with nothing imported,
                                        // IMPORT_NONE is listed instead.
                                        StringBuffer sb = new StringBuffer();
                                        sb.append( UtAddinArb.getString( "IMPORT_IMPORTED_OBJECTS" ) );
                                        if ( importedObjects.size() > 0 )
                                            for ( String importedObject : importedObjects ) {
                                                sb.append( "\n  " );
                                                sb.append( importedObject );
                                            }
                                        else {
                                            sb.append( "\n  " );
                                            sb.append( UtAddinArb.getString( "IMPORT_NONE" ) );
                                        }
                                        sb.append( "\n" );
                                        // The skipped section is added only when at least one
                                        // object was skipped, for instance under the SKIP conflict
                                        // option.
                                        if ( skippedObjects.size() > 0 ) {
                                            sb.append( UtAddinArb.getString( "IMPORT_SKIPPED_OBJECTS" ) );
                                            for ( String skippedObject : skippedObjects ) {
                                                sb.append( "\n  " );
                                                sb.append( skippedObject );
                                            }
                                            sb.append( "\n" );
                                        }
                                        message = sb.toString();
                                        setMessage( message );
                                    }
                                }
                                catch (Exception e)
                                {
                                    // An exception from construction, import or close yields
                                    // IMPORT_FAILED with the cause on an indented line, plus the
                                    // summary when one had already been built.
                                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                                    String failure = UtAddinArb.getString("IMPORT_FAILED") +
                                        "\n  " +
                                        e.getLocalizedMessage();
                                    if ( message != null )
                                        failure = failure + "\n\n" + message;
                                    setMessage( failure );
                                    throw new TaskException( e );
                                }
                                // Reached only when no exception occurred. A recorded error
                                // message fails the task with an empty Exception, because the real
                                // cause is carried only in the text set just above.
                                if ( importManager.getErrorMessage() != null ) {
                                    String failure = UtAddinArb.getString("IMPORT_FAILED") +
                                        "\n  " +
                                        importManager.getErrorMessage();
                                    if ( message != null )
                                        failure = failure + "\n\n" + message;
                                    setMessage( failure );
                                    throw new TaskException( new Exception() );
                                }
                                else
                                    // force refresh of RootFolder to get imported objects to appear
                                    UpdateMessage.fireStructureChanged( RootFolder.getInstance() );
                                return null;
                            }
                        };
                        // Runs through the repository manager, so update keeps the repository
                        // commands disabled while it runs, as far as isTaskInProgress reports it.
                        runTask( task );
                    }
                    return null;
                }
                catch (Exception e)
                {
                    Logger.getLogger( this.getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
                    setMessage( UtAddinArb.format("RUN_FAILED", e.getLocalizedMessage()) );
                    throw new TaskException( e );
                }
            }
        };

        RaptorTaskManager.getInstance().addTask( task );
    }

    /**
     * Installs the demo schema script into a connection the user chooses, refusing any schema that
     * already holds a repository.
     */
    private void createDemo() {

        // which connection
        String dbName = ConnectionSelectorUI.getConnection(
                                                           UtAddinArb.getString( "UT_DEMO_CONNECTION_CHOICE_TITLE" ),
                                                           UtAddinArb.getString( "UT_DEMO_CONNECTION_CHOICE_LABEL" ),
                                                           null, true, false );
        // Null means the chooser was cancelled; nothing is opened.
        if ( dbName == null )
            return;
       
        try
        {
            // get a connection
            final ScriptRunnerContext m_context = new ScriptRunnerContext();
            // This is its own unique connection. It is closed when it is no longer needed.
            final Connection conn = Connections.getInstance().getUniqueConnection(dbName);
            // The demo must go into a schema without a repository. On refusal the connection is
            // closed here, because no task will take ownership of it.
            if ( RepositoryManager.doesRepositoryExist( conn )) {
                MessageDialog.error( Ide.getMainWindow(),
                                     UtAddinArb.getString( "REPOS_USER" ),
                                     UtAddinArb.getString( "ERROR" ),
                                     null );
                Closeables.close( conn );
                return;
            }

            // From here the task owns conn: its finally block closes it whether the script
            // succeeds, reports an error, or throws.
            RaptorTask<Void> task = new RaptorTask<Void>( UtAddinArb.getString( "CREATE_DEMO_TASK" ), true, IRaptorTaskRunMode.MODAL_OPTIONAL )
                {
                    @Override
                    protected Void doWork() throws TaskException
                    {
                        try {
                        // The script is loaded as a class-path resource next to RepositoryManager,
                        // and that URL is also recorded on the context as the last URL.
                        URL url = RepositoryManager.class.getResource( "testSchema.sql" );
                        m_context.setTopLevel(true);
                        m_context.setLastUrl(url);
                        // Error-handling settings for the script run are set on the context before
                        // the executor is created and attached to it.
                        m_context.setSqlError(1);
                        m_context.setOsError(5);
                        ScriptExecutor m_executor = null;
                        // Script output goes into this in-memory buffer and is not shown to the
                        // user.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        final BufferedOutputStream out = new BufferedOutputStream(bytes);
                        m_executor = new ScriptExecutor(url, conn);
                        m_executor.setScriptRunnerContext(m_context);
                        m_executor.setOut(out);
                        m_executor.setName("Migration Execution Thread");
                        // run() is called directly, so the script executes on this task's thread
                        // and finishes before the error property is read.
                        m_executor.run();
            
                        // The executor records failure in the context property sqldev.error; only
                        // Boolean.TRUE is treated as an error, and then the last error message is
                        // shown through RUN_FAILED.
                        Object err = m_context.getProperty("sqldev.error");
                        boolean error = err.equals(Boolean.TRUE);
                        if(error){
                            String message = (String)m_context.getProperty("sqldev.last.err.message") ;
                            setMessage( UtAddinArb.format( "RUN_FAILED", message ) );
                            throw new TaskException( new Exception( "script run error" ));
                        }
                        else
                        {
                            setMessage( UtAddinArb.getString( "CREATE_DEMO_TASK_SUCCEEDED" ) );
                            return null;
                        }
                        }
                        finally
                        {
                            Closeables.close( conn );
                        }
                    }
                };
            // Queued through runTask only after the repository check passed; a ConnectionException
            // from getUniqueConnection skips straight to the BAD_CONNECTION dialog.
            runTask( task );
        }
        catch( ConnectionException e )
        {
            // tell the user that there's a missing connection
            MessageDialog.error(Ide.getMainWindow(),
                                UtAddinArb.getString( "BAD_CONNECTION" ),
                                UtAddinArb.getString( "ERROR" ),
                                null );
        }
    }
    
    /**
     * Maps a fired command to its action. Most actions only queue a task, so this returns before
     * their work is done; true means the command was recognised, and false that it is not one of
     * these.
     */
    public boolean handleEvent( IdeAction ideAction, Context context )
    {
        boolean ret = true;

        // Commands arrive as numeric ids; the name lookup lets every branch below compare against
        // fixed strings.
        String command = Ide.findCmdName( ideAction.getCommandId() );

        if ( "CreateUTRepository".equals( command ) )
            createRepo();
        else if ( "DropUTRepository".equals( command ) )
            dropRepo();
        else if ( "PurgeUTResults".equals( command ) )
            purgeResults();
        else if ( "PurgeUTRepository".equals( command ) )
            purgeRepo();
        else if ( "DefaultUTRepository".equals( command ) )
            setCurrentRepo();
        else if ( "UnsetUTRepository".equals( command ) )
            clearCurrentRepo();
        else if ( "ShowShared".equals( command ) )
            showSharedRepo();
        else if ( "CreateSynonyms".equals( command ) )
            createSynonyms();
        else if ( "DropSynonyms".equals( command ) )
            dropSynonyms();
        else if ( "ManageUsers".equals( command ) )
            manageUsers();
        else if ( "ImportFile".equals( command ) )
            importFile();
        else if ( "CreateDemo".equals( command ) )
            createDemo();
        else
            ret = false;

        return ret;
    }

    // Commands that are only enabled while no background task is in progress
    private static List _noTaskInProgressRequiredActions = new ArrayList();
    /**
     * Commands that also need an open repository; update enables them only when one is open and no
     * task is running.
     */
    private static List _isOpenAndNoTaskRequiredActions = new ArrayList();
    
    static {
        // ManageUsers picks its own admin connection, so it needs no open repository, only the
        // absence of a running task.
        _noTaskInProgressRequiredActions.add("ManageUsers");
        
        _isOpenAndNoTaskRequiredActions.add("UnsetUTRepository");
        _isOpenAndNoTaskRequiredActions.add("CreateUTRepository");
        _isOpenAndNoTaskRequiredActions.add("DropUTRepository");
        _isOpenAndNoTaskRequiredActions.add("PurgeUTResults");
        _isOpenAndNoTaskRequiredActions.add("PurgeUTRepository");
        _isOpenAndNoTaskRequiredActions.add("ShowShared");
        _isOpenAndNoTaskRequiredActions.add("CreateSynonyms");
        _isOpenAndNoTaskRequiredActions.add("DropSynonyms");
        _isOpenAndNoTaskRequiredActions.add("ImportFile");
    }
    
    /**
     * Sets the enabled state for each known command and returns true; unknown commands return
     * false with their state untouched.
     */
    public boolean update( IdeAction ideAction, Context context )
    {
       boolean ret = true;

        String command = Ide.findCmdName(ideAction.getCommandId());

        // CreateDemo chooses its own connection and is enabled in every state, even while a task
        // runs.
        if ( "CreateDemo".equals( command )) {
            ideAction.setEnabled( true );
        }
        else if ("DefaultUTRepository".equals(command)) {
            // Choosing a repository is enabled only when none is open and no task runs, so
            // switching repositories means running UnsetUTRepository first.
            if (isTaskInProgress())
                ideAction.setEnabled(false);
            else
                ideAction.setEnabled(!UtAddin.isRepositoryOpen());
        }
        else if (_noTaskInProgressRequiredActions.contains(command) ) {
            ideAction.setEnabled(!isTaskInProgress());
        }
        else if (_isOpenAndNoTaskRequiredActions.contains(command) ) {
            // For every command in this list, a running task disables it outright; otherwise it
            // follows whether a repository is open.
            if (isTaskInProgress())
                ideAction.setEnabled(false);
            else
                ideAction.setEnabled(UtAddin.isRepositoryOpen());
        }
        else
            ret = false;
        
        return ret;
    }
    
    /**
     * Nested tasks go to the repository manager rather than straight to RaptorTaskManager; that
     * manager is the same object isTaskInProgress queries.
     */
    private void runTask( RaptorTask<Void> task )
    {
        UtAddin.getRepositoryManager().runTask(task);
    }
    
    /**
     * Delegates to the repository manager, whose answer gates every command in update except
     * CreateDemo.
     */
    private boolean isTaskInProgress()
    {
        return UtAddin.getRepositoryManager().isTaskInProgress();
    }

    /**
     * The same UT_OPERATION_INVALID text is returned for every action and context.
     */
    public Object getInvalidStateMessage(IdeAction ideAction,Context newContext) {
        return UtAddinArb.getString("UT_OPERATION_INVALID");
    }
}
