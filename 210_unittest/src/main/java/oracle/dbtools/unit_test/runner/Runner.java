/*
 * Runs database unit tests and suites on a connection and records the outcome of each level
 * through ResultsWriter. A Runner either opens a named runner connection or wraps one it is given.
 * executeSuite and executeTest queue background tasks that call executeSuiteCMD or executeTestCMD;
 * when the task ends, a listener closes the connection and refreshes the matching editor. Suites
 * recurse into tests and child suites, tests run each implementation, and implementations step
 * through runner objects. Each runner object binds arguments, executes a callable statement and
 * checks the exception, the outputs and the validations, with startup and teardown hooks around
 * that work. Each level seeds its status from the connection status and does its work only while
 * that status reads UT_RUNNING; a child error marks its parent UT_ERROR and carries its message
 * upward.
 */
package oracle.dbtools.unit_test.runner;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.util.StringValue;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.editor.UiArb;
import oracle.dbtools.unit_test.editor.UtEditor;
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.NullStartup;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.NullTeardown;
import oracle.dbtools.unit_test.testObjects.UtStartup;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTeardown;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.dbtools.unit_test.testObjects.UtValidation;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Holds one connection at a time, shared by every execute method. Once closeConn clears it, later
 * executions get the UT_ERROR RUNNER_NO_CONN status from getConnectionStatus.
 */
public class Runner {
    /**
     * Connection that every hook, statement and coverage manager runs on. It is null when no
     * connection could be opened, and after closeConn.
     */
    private Connection _conn = null;
    /**
     * Qualified runner connection name returned by UtUtils.getRunnerConnection. Only openConn sets
     * it, so a Runner built from a given Connection keeps it null, and closeConn then skips
     * UtUtils.closeRunnerConnection.
     */
    private String _runnerDBQual = null;

    // This is used to hold the status of any connection attempt that fails.   Upon failure, it will hold 
    // the failures Status.   Upon success, it will hold a null value.
    private StatusObject _connStatus = null;

    //  The Date Format used by the Runner
    public static final String DATE_FORMAT_NOW     = "dd-MM-yyyy HH:mm:ss";

    /**
     * Opens the named runner connection. A cancel comes out as ConnectionCanceledException, but
     * any other open failure is swallowed: the Runner is still built, _conn stays null and
     * _connStatus carries the error message into every later status.
     */
    public Runner(String connName) throws ConnectionCanceledException {
        openConn(connName);
    }
    
    /**
     * Wraps an already open connection without looking up a runner qualifier. A null connection is
     * reported as a cancel rather than as an error status.
     */
    public Runner(Connection connection) throws ConnectionCanceledException {
        if (connection!=null){
        _conn = connection;
        return;
        } else {
        throw new ConnectionCanceledException();
        }
    }

    /**
     * Package-level accessors that give other runner classes in this package the shared connection
     * and its qualifier.
     */
    Connection getConn() {
        return _conn;
    }

    String getRunnerDBQual() {
        return _runnerDBQual;
    }

    /*
     * Is called once the background processing task completes (pass or fail)
     */
    class UtRunnerTaskListener extends RaptorTaskAdapter {
        /**
         * Element id of the suite (its sid) or test (its id) whose open editor is refreshed when
         * the task finishes.
         */
        private String _watchedObjId;

        public UtRunnerTaskListener(String watchedObjId) {
            // Rejected at once, because this id is the only key updateUI uses to find the editor
            // to refresh.
            if (null == watchedObjId || 0 == watchedObjId.length()) {
                String msg = "InternalError: watchedObjId must not be null/empty";
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, msg);
                throw new IllegalArgumentException(msg);
            }

            _watchedObjId = watchedObjId;
        }

        /**
         * Each of the three terminal callbacks closes the connection, so the connection is
         * released however the task ends. Only failures are logged, using the task descriptor's
         * name and message.
         */
        @Override
        public void taskFailed(RaptorTaskEvent event) {
            Object[] args = new Object[2];
            args[0] = event.getTaskDescriptor().getName();
            args[1] = event.getTaskDescriptor().getMessage();
            String msg = UtRunnerArb.format("UT_TASK_FAIL", args);
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, msg);
            closeConn();
        }

        @Override
        public void taskCancelled(RaptorTaskEvent event) {
            closeConn();
        }

        @Override
        public void taskFinished(RaptorTaskEvent event) {
            closeConn();

            // Editors must be touched on the Swing event thread. When completion is reported from
            // another thread the refresh is queued with invokeLater; on the event thread it runs
            // at once.
            if (!SwingUtilities.isEventDispatchThread())
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            else
                updateUI();
        }

        /**
         * Scans every open editor and refreshes only the first UtEditor whose element id equals
         * the watched id. Other editor kinds are skipped, and when nothing matches nothing
         * happens.
         */
        private void updateUI() {
            for (Editor editor: EditorManager.getEditorManager().getAllEditors()) {
                if (!(editor instanceof UtEditor))
                    continue;

                UtEditor ute = (UtEditor)editor;
                if (_watchedObjId.equals(ute.getElementId())) {
                    ute.refresh();
                    break;
                }
            } 
        } 
    }

    /**
     * Does nothing when a connection is already held. Otherwise it resolves connName to a runner
     * qualifier and opens it. On a failure that is not a cancel, _conn stays null and the failure
     * is kept in _connStatus instead of being thrown.
     */
    private void openConn(String connName) throws ConnectionCanceledException {

        if (_conn == null) {
            try {
                // Start the connection status as running 
                StatusObject statObj = new StatusObject("UT_RUNNING", null, false);

                _runnerDBQual = UtUtils.getRunnerConnection(connName);

                // A null qualifier is reported the same way as a cancelled connection, through
                // ConnectionCanceledException, rather than as an error status.
                if (_runnerDBQual == null)
                    throw new ConnectionCanceledException();

                _conn = UtUtils.openRunnerConnection(_runnerDBQual);

                statObj.setMessage(null);
                statObj.setStatus("UT_SUCCESS");
            }
            catch (ConnectionCanceledException e) {
                throw e;
            }
            // Connection open failed.   Set _connStatus to provide info on failure.
            catch (Exception e) {
                // A ConnectionCanceledException thrown directly, like the one above, is rethrown
                // by the catch above. Here a cancel wrapped as the cause is rethrown.
                if ((e.getCause() != e) && (e.getCause() instanceof ConnectionCanceledException)) {
                    // Connection was cancelled.   Rethrow it since not necessarily an error.
                    throw (ConnectionCanceledException)e.getCause();
                } else {
                    // Real connection failure, Log the failure in _connStatus
                    _connStatus = new StatusObject("UT_ERROR", null, false);
                    // The failure's localized message becomes the text that getConnectionStatus
                    // reports, and through it the text of every suite, test and impl status
                    // produced afterwards.
                    _connStatus.setMessage(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Called by the task listener when a background run ends. The finally block clears the
     * connection, the qualifier and the stored failure even if closing throws, so afterwards
     * getConnectionStatus reports UT_ERROR with RUNNER_NO_CONN.
     */
    void closeConn() {
        try {
            // Only connections opened through openConn have a qualifier, so a connection handed to
            // the constructor is dropped here without this class closing it.
            if (null != _runnerDBQual)
                UtUtils.closeRunnerConnection(_conn);
        } finally {
            _connStatus = null;
            _conn = null;
            _runnerDBQual = null;
        }
    }

    /*
     *   The Connection status from the last connect attempt made, if no current connection.
     */
    StatusObject getConnectionStatus() {
        // Every execute level calls this to seed its own status object and then changes that
        // object freely. Without a connection, each level therefore reports the same failure text
        // and skips its work.
        if (_connStatus!=null){
        // Clone the _connStatus object so it can safely be used for multiple Ut Objects
        return _connStatus.clone();
        }
        // If we have a connection and _connStatus==null, return Running Status.
        else if (_conn!=null){
        return new StatusObject("UT_RUNNING", null, false);
        }
        // If we don't have a connection and _connStatus==null then we will assume that the connection was cancelled.  
        // If this is the case, then return a status object that says ERROR and that there was no conneciton.
        return new StatusObject("UT_ERROR", UtRunnerArb.getString("RUNNER_NO_CONN"), false);

    }

    /**
     * Queues the suite run as a background task in MODAL_OPTIONAL mode and returns at once.
     * executeSuiteCMD writes the results on the task thread, and the listener closes the
     * connection and refreshes the suite's editor when the task ends.
     */
    public void executeSuite(UtSuite suite, String utsr_id, boolean doStart, boolean doTear) {
        RaptorTask task = new RaptorTask<StatusObject>(UtRunnerArb.format("UT_TASK_NAME", suite.getSuiteName()), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected StatusObject doWork() throws TaskException {
                return executeSuiteCMD(suite, utsr_id, doStart, doTear);
            }
        };
        // The listener is keyed by the suite sid, which updateUI matches against each UtEditor's
        // element id.
        task.getDescriptor().addListener(new UtRunnerTaskListener(suite.getSid()));
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Same flow as executeSuite but for a single test; the listener watches the test id.
     */
    public void executeTest(UtTest test, String utr_id, boolean doStart, boolean doTear) {
        RaptorTask task = new RaptorTask<StatusObject>(UtRunnerArb.format("UT_TASK_NAME", test.getTestName()), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
            @Override
            protected StatusObject doWork() throws TaskException {
                return executeTestCMD(test, utr_id, doStart, doTear);
            }
        };
        task.getDescriptor().addListener(new UtRunnerTaskListener(test.getId()));
        RaptorTaskManager.getInstance().addTask(task);
    }
    /* Execute a suite, its tests and its child suites on the current thread, recording the results.
     */
    public StatusObject executeSuiteCMD(UtSuite suite, String utsr_id, boolean doStart, boolean doTear) {
        // Coverage starts off here, so only the suite's own coverage flag can turn it on.
        return executeSuiteCMD(suite,utsr_id,false,doStart,doTear);
    }

    /**
     * Records the suite result, runs the startups, then runs each item in order (tests through
     * executeTestCMD, child suites by recursion), then runs the teardowns. utsr_id is the result
     * id to merge into, and the id ResultsWriter returns is carried as the status's return value.
     * Coverage is inherited: once it is true for a parent, it is passed to every child.
     */
    public StatusObject executeSuiteCMD(UtSuite suite, String utsr_id, boolean coveragein, boolean doStart, boolean doTear) {
        // Example: coveragein false and suite.getCoverage() true gives true; a null suite falls
        // back to coveragein alone.
        boolean coverage = coveragein||((suite !=null)?suite.getCoverage():false);
        // Without a usable connection this status is already UT_ERROR, so the work below is
        // skipped and only the merges record the failure.
        StatusObject suiteStatus = getConnectionStatus();
        suiteStatus.setCoverage(coverage);
        //Set return utsrId to parent in case of suite connection failure.
        suiteStatus.setReturn(utsr_id);
        // Hook statuses stay null unless their hook list is non-empty, and in that case they are
        // passed to mergeSuiteResult as null.
        StatusObject startupStatus = null;
        StatusObject teardownStatus = null;
        try {
            // Now that we have created a connection, or 
            // checked that an existing connection is usable, start the suite execution.

            // Add a result for the current suite.
            utsr_id = ResultsWriter.mergeSuiteResult(suite, utsr_id, suiteStatus,startupStatus,teardownStatus);
            // Later merges and item links use the id this merge returned, not the one passed in.
            suiteStatus.setReturn(utsr_id);

            // ONLY if the suite result writer was successful, we should try and process the tests and child suites.
            if ("UT_RUNNING".equals(suiteStatus.getStatus())) {

                // Perform any startup code hooks.
                IStartup startup = null;
                // startup ends up holding the hook of the last list entry read, a NullStartup
                // included. It is null when doStart is false or the list is empty, and the
                // teardowns below receive that value.
                if (doStart) {
                    List<UtStartup> startups = suite.getStartups();
                    int numStart = startups.size();

                    int curStart = 0;
                    if (numStart > 0) {
                        startupStatus = new StatusObject("UT_SUCCESS", null, coverage);
                        for (UtStartup currentStart : startups) {
                            curStart++;
                            startup = currentStart.getStartupCodeHook();

                            // NullStartup entries are skipped without timing but still count
                            // toward curStart, so the position shown in UT_HOOK_IDENT matches the
                            // list. Example: a failure in the second of three startups is
                            // identified with 2 and 3.
                            if (startup instanceof NullStartup)
                                continue;

                            startupStatus.beginTimer();
                            try {
                                startup.performWork(_conn);
                                startupStatus.endTimer();
                            } catch (Exception e) {
                                String message;

                                startupStatus.endTimer();
                                String startupName = startup.getDisplayName();
                                String startupDesc = UtRunnerArb.format("UT_STARTUP_NAME", startupName);
                                String startupId = UtRunnerArb.format("UT_HOOK_IDENT", startupDesc, curStart, numStart);
                                message = UtRunnerArb.format("UT_TASK_FAIL", startupId, e.getLocalizedMessage());
                                suiteStatus.setStatus("UT_ERROR");
                                suiteStatus.setMessage(message);
                                startupStatus = new StatusObject("UT_ERROR", message, coverage);
                                // The first failing startup stops the suite, so no items or
                                // teardowns run. The early return still passes through the finally
                                // block, which merges the suite result again with the error status
                                // unchanged.
                                utsr_id = ResultsWriter.mergeSuiteResult(suite, utsr_id, suiteStatus,startupStatus,teardownStatus);
                                suiteStatus.setReturn(utsr_id);
                                return suiteStatus;
                            }
                        }
                    }
                }

                // Position of each item in the suite result, counted across tests and child suites
                // together. Items [test, suite, test] get 0, 1 and 2.
                int orderId = 0;
                for (Iterator<UtSuite.SuiteItem> it = suite.getItems().iterator(); it.hasNext();) {
                    UtSuite.SuiteItem item = it.next();
                    String utsrId = null; // used to hold the results id that will attach to this entry.
                    // An item with a test id is a test; otherwise its nested-suite id names a
                    // child suite.
                    String itemId = item.getUtId();
                    if (itemId != null) {
                        // Run the test.
                        UtTest test = new UtTest(itemId);
                        // Each child run gets a fresh random result id, which is then linked to
                        // this suite's result.
                        utsrId = UUID.randomUUID().toString();
                        // The item's own startup and teardown flags decide whether the test's
                        // hooks run, independently of this suite's doStart and doTear.
                        StatusObject testStatus = executeTestCMD(test, utsrId, coverage, item.runStartup(), item.runTeardown());
                        // A failing child marks the suite UT_ERROR but does not stop the loop, so
                        // the later items still run.
                        if ("UT_ERROR".equals(testStatus.getStatus())) {
                            suiteStatus.setStatus("UT_ERROR");
                            // If you have messages from both a suite node and it's sub suites.   Add them together for
                            // the entire messages.
                            String message = null;
                            if (suiteStatus.getMessage() != null) {
                                // Failures from several children are joined with the
                                // platform line separator, so all children's messages
                                // appear in the suite status.
                                message = suiteStatus.getMessage() + System.lineSeparator() + UtRunnerArb.format("UT_TASK_FAIL", suite.getSuiteName(), testStatus.getMessage());
                            } else {
                                message = UtRunnerArb.format("UT_TASK_FAIL", suite.getSuiteName(), testStatus.getMessage());
                            }
                            suiteStatus.setMessage(message);
                        }
                        // The link is written whether the test passed or failed.
                        ResultsWriter.addTestToSuite(utsr_id, utsrId, orderId++);
                    } else {
                        itemId = item.getUtNsid();

                        // Call this method recursively to insert the suite.
                        UtSuite failedChildSuite = new UtSuite(itemId);
                        utsrId = UUID.randomUUID().toString();

                        // The child suite opens no connection of its own. It shares _conn and
                        // writes its own startups, items and teardowns under utsrId.
                        StatusObject childSuiteStatus = executeSuiteCMD(failedChildSuite, utsrId, coverage, item.runStartup(), item.runTeardown());
                        if ("UT_ERROR".equals(childSuiteStatus.getStatus())) {
                            suiteStatus.setStatus("UT_ERROR");
                            // If you have messages from both a suite node and it's sub suites.   Add them together for
                            // the entire messages.
                            String message = null;
                            if (suiteStatus.getMessage() != null) {
                                message = suiteStatus.getMessage() + System.lineSeparator() + UtRunnerArb.format("UT_TASK_FAIL", suite.getSuiteName(), childSuiteStatus.getMessage());
                            } else {
                                message = UtRunnerArb.format("UT_TASK_FAIL", suite.getSuiteName(), childSuiteStatus.getMessage());
                            }
                            suiteStatus.setMessage(message);
                        }
                        // As with tests, the link uses the child's random id and the next orderId.
                        ResultsWriter.addNestedSuiteToSuite(utsr_id, utsrId, orderId++);
                    }
                }

                // Perform any and all teardowns.
                if (doTear) {
                    // Teardowns run only if the suite got past its startups, and they run even
                    // when items failed.
                    List<UtTeardown> teardowns = suite.getTeardowns();

                    int numTear = teardowns.size();

                    int curTear = 0;
                    // Every teardown is attempted even after one fails. Only the first failure's
                    // message is kept and merged at that point; the final merge in the finally
                    // block records the rest.
                    boolean teardownFailed = false;
                    if (numTear > 0) {
                        teardownStatus = new StatusObject("UT_SUCCESS", null, coverage);
                        for (UtTeardown currentTear : teardowns) {
                            curTear++;
                            ITeardown teardownCodeHook = currentTear.getTeardownCodeHook();

                            if (teardownCodeHook instanceof NullTeardown)
                                continue;

                            teardownStatus.beginTimer();
                            try {
                                // Teardowns receive the connection and the startup value left
                                // above, so a teardown sees the last startup hook read, or null
                                // when no startups were read.
                                teardownCodeHook.performWork(_conn, startup);
                                teardownStatus.endTimer();
                            } catch (Exception e) {
                                String message;

                                teardownStatus.endTimer();
                                // Only the first teardown error is recorded.
                                if (!teardownFailed) {
                                    teardownFailed = true;
                                    String teardownName = teardownCodeHook.getDisplayName();
                                    String teardownDesc = UtRunnerArb.format("UT_TEARDOWN_NAME", teardownName);
                                    String teardownId = UtRunnerArb.format("UT_HOOK_IDENT", teardownDesc, curTear, numTear);
                                    message = UtRunnerArb.format("UT_TASK_FAIL", teardownId, e.getLocalizedMessage());
                                    suiteStatus.setStatus("UT_ERROR");
                                    suiteStatus.setMessage(message);
                                    teardownStatus.setStatus("UT_ERROR");
                                    teardownStatus.setMessage(message);
                                    utsr_id = ResultsWriter.mergeSuiteResult(suite, utsr_id, suiteStatus,startupStatus,teardownStatus);
                                    suiteStatus.setReturn(utsr_id);
                                }
                            }
                        } // Close for-loop for executing teardowns.
                    }
                }
            }
        } catch (RuntimeException e) {
            // An unexpected runtime error is reported with the suite name and the top stack frame.
            // It is rethrown after the finally block has merged the UT_ERROR status.
            Object[] args = new Object[2];
            args[0] = suite.getSuiteName();
            args[1] = e.getStackTrace()[0].toString();
            String message = UtRunnerArb.format("UT_TASK_FAIL", args);
            suiteStatus.setStatus("UT_ERROR");
            suiteStatus.setMessage(message);
            throw e;
        } finally {
            // Update the status of the task to be successful if it has not failed yet.
            if ("UT_RUNNING".equals(suiteStatus.getStatus())) {
                // Nothing set UT_ERROR, so the suite passed. An error status that came from the
                // connection or from any child is left as it is.
                suiteStatus.setStatus("UT_SUCCESS");
            }
            // Update the suite record to reflect the status of the task.    This is the final 
            // suite status at this level. 
            String endUtsrId = ResultsWriter.mergeSuiteResult(suite, utsr_id, suiteStatus,startupStatus,teardownStatus);
            // The final merge runs on every path (normal end, early return or exception), and its
            // id overwrites the return value.
            suiteStatus.setReturn(endUtsrId);
        }
        return suiteStatus;
        
    }

    /**
     * Coverage starts off here, leaving only the test's own coverage flag.
     */
    public StatusObject executeTestCMD(UtTest test, String utr_id, boolean doStart, boolean doTear) {
        return executeTestCMD(test, utr_id, false, doStart, doTear);
    }

    /**
     * Records the test result with the connection's display name and user, runs every
     * implementation through executeImpl (never in debug mode) and folds their errors into one
     * test status. Startups and teardowns do not run at this level; the flags are passed down so
     * that each runner object runs them.
     */
    public StatusObject executeTestCMD(UtTest test, String utr_id, boolean coveragein, boolean doStart, boolean doTear) {
        boolean coverage = coveragein||((test!=null)?test.getCoverage():false);
        StatusObject testStatus = getConnectionStatus();
        String dbName = null;
        String userName = null;
        
        
        // Set CoverageState at the Test level not Impl level.
        testStatus.setCoverage(coverage);
        testStatus.setReturn(utr_id);
        try {
                // Lookup the Connection information for this connection.
                if (_conn != null) {
                    // The qualified name is turned into the connection's display name for the
                    // result record. With no connection, both names stay null.
                    dbName = UtUtils.getDbQualName(_conn);
                    if (dbName != null)
                        dbName = Connections.getDisplayName(dbName);
                    
                    userName = UtUtils.getUserName(_conn);
                }
                utr_id = ResultsWriter.mergeTestResult(test, utr_id, userName, dbName, testStatus);
                testStatus.setReturn(utr_id);

                
                // ONLY if the connection was opened successfully and the Test result writer was successful, 
                // we should try and process the test impls.
                if ("UT_RUNNING".equals(testStatus.getStatus())) {
                    // All impls run even after one fails. Each failure replaces the test message,
                    // so the message reflects the last impl that failed.
                    for (UtTestImpl impl : test.getImpls()) {

                        // Execute this implementation by calling the executeImpl routine.
                        StatusObject implStatus = executeImpl(impl, utr_id, false, coverage, doStart, doTear);

                        // If no status object was returned, this is a serious error.
                        if (implStatus != null) {
                            if ("UT_ERROR".equals(implStatus.getStatus())) {
                                testStatus.setStatus("UT_ERROR");         
                              
                                testStatus.setMessage(UtRunnerArb.format("UT_TASK_FAIL", test.getTestName(), implStatus.getMessage()));
                            }
                        } else {
                            // A null status from executeImpl is recorded as an error with the
                            // DQV_NO_VALUES message.
                            testStatus.setStatus("UT_ERROR");
                            testStatus.setMessage(UtRunnerArb.getString("DQV_NO_VALUES"));
                        }
                    } //  Close for-loop for iterating through test impls.

                } // Close if-statement for testing the success of the runnerObjects execution.
            } catch (RuntimeException e) {
            // As in executeSuiteCMD: the test name and the top stack frame are reported, the error
            // is merged in the finally block, and the exception is rethrown.
            Object[] args = new Object[2];
            args[0] = test.getTestName();
            args[1] = e.getStackTrace()[0].toString();
            String message = UtRunnerArb.format("UT_TASK_FAIL", args);
            testStatus.setStatus("UT_ERROR");
            testStatus.setMessage(message);
            throw e;
        } finally {
            // Update the status of the task to be successful if it has not failed yet.
            if ("UT_RUNNING".equals(testStatus.getStatus())) {
                // Set to success only while it still reads UT_RUNNING; an error status from the
                // connection or from an impl is kept.
                testStatus.setStatus("UT_SUCCESS");
            }
            // Update the test record to reflect the status of the task.    This is the final 
            // test status at this level. 
            String endResultId = ResultsWriter.mergeTestResult(test, utr_id, userName, dbName, testStatus);
            testStatus.setReturn(endResultId);
        }
        return testStatus;
    }

    /**
     * Runs the runner objects produced for one implementation. The returned status is the last
     * runner object's status, or the connection status copy when none ran. isDebug limits the run
     * to the first runner object and stops executeRunnerObject from writing results.
     */
    protected StatusObject executeImpl(UtTestImpl impl, String utr_id, boolean isDebug, boolean coverage, boolean doStart, boolean doTear) {

        StatusObject implStatus = getConnectionStatus();
        
        // Implementation of the runnerObject iterator to be used during execution.   
        UtRunnerImplIterator runnerIter;

        // Set the coverage state.
        implStatus.setCoverage(coverage);
        
        // Note: If the connection status is anything other than UT_RUNNING, then return the status!
        if ("UT_RUNNING".equals(implStatus.getStatus())) {
            // A null impl is reported as DEBUG_NO_IMPL.
            if (impl != null) {

                // Get the runner object iterator for this implementation.
                runnerIter = impl.getRunnerIterator(UtAddin.getRunnerDataTypeFactory().getDataTypeConnectionProvider(_conn));
                // Only set Coverage if coverage is being used
                if (coverage) {
                    // Check if the Coverage can be used before trying.
                    if ((new CoverageManager(_conn)).profilerInstalled()) {
                        // Profiler is installed.   Set Iteratory to use it.
                        runnerIter.setCoverageManager(new CoverageManager(_conn));
                    } else {
                        // Profiler is not installed.   Set Status to error and update the status message.
                        implStatus.setStatus("UT_ERROR");

                        // When coverage is requested and the profiler is not installed, the impl
                        // fails before any runner object executes.
                        implStatus.setMessage(UtRunnerArb.getString("PROFILER_NOT_INSTALLED"));
                    }
                }
                // Check again on the ImplStatus   Coverage check may have changed it!
                if ("UT_RUNNING".equals(implStatus.getStatus())) {
                    try {
                        // The iterator is opened here and closed in the finally block below, even
                        // when open or next throws SQLException.
                        runnerIter.open();
                        // In debug mode only the first runner object is executed.
                        for (int i = 0; i < 1 || !isDebug;) {

                            // With isDebug false the loop condition is always true, so the loop
                            // ends only when the iterator runs out or a runner object fails. With
                            // isDebug true it stops once i reaches 1. If the iterator yields
                            // nothing, implStatus keeps the UT_RUNNING copy it started with.
                            if (!runnerIter.hasNext())
                                break;

                            UtRunnerObject runnerObject = runnerIter.next();
                            
                            // Perform the Impls.
                            implStatus = executeRunnerObject(impl, utr_id, runnerObject, isDebug, coverage, doStart, doTear);
                            // Each runner object's status replaces implStatus, and the first
                            // UT_ERROR stops the iteration, so the remaining runner objects do not
                            // run.
                            if ("UT_ERROR".equals(implStatus.getStatus())) {
                                break;
                            }
                            ++i;
                        }
                    } catch (SQLException e) {
                        // An SQL failure while opening or reading the iterator becomes a DQV_ERROR
                        // status for the impl.
                        String message = UtRunnerArb.format("DQV_ERROR", e.getLocalizedMessage());
                        implStatus.setStatus("UT_ERROR");
                        implStatus.setMessage(message);
                        
                    } finally {
                        // Close Iterator
                        runnerIter.close();
                    }

                } // Close if-statement to check if the iteration could be performed.

            } else {
                implStatus.setStatus("UT_ERROR");
                implStatus.setMessage(UtRunnerArb.getString("DEBUG_NO_IMPL"));
            } // Close if-statement to check of an impl exists.
        }
        return implStatus;
    }

    /**
     * Executes one runner object. It runs the test's startups, binds arguments into a
     * CallableStatement and executes it, compares any exception with the expected one, checks the
     * output values and runs the validations, then closes the statement and runs the teardowns.
     * Outcomes go into three part statuses (startup, runtime, teardown) and into implStatus. With
     * isDebug false each is written through ResultsWriter; with isDebug true the details become
     * debug lines on implStatus.
     */
    protected StatusObject executeRunnerObject(UtTestImpl impl, String utr_id, UtRunnerObject runnerObject, boolean isDebug, boolean coverage, boolean doStart, boolean doTear) {
        // Seeded from the connection status, so without a usable connection everything inside the
        // next check is skipped and only the result write and the coverage step run.
        StatusObject implStatus = getConnectionStatus();

        // Callable statement for the runner object's SQL.
        CallableStatement call = null;

        // Initialize results ids;
        String utiResultId = null;

        // A part status stays null when its part never runs, and in that case it is written as
        // null.
        StatusObject startupStatus = null;
        StatusObject runTmeStatus = null;
        StatusObject teardownStatus = null;
        implStatus.setCoverage(coverage);
        

        if (!isDebug) {
            // The first write creates the impl result. The returned utiResultId is passed to each
            // later write for this run and is the parent id of the argument and validation
            // results. In debug mode it stays null.
            utiResultId = ResultsWriter.mergeTestImplResult(impl, utr_id, null, implStatus,startupStatus,runTmeStatus,teardownStatus);
        }

        // Note: If the connection status is anything other than UT_RUNNING, skip the execution.
        if ("UT_RUNNING".equals(implStatus.getStatus())) {

            // Local variables for the bound arguments and the values passed to the validations.
            Map<String, Object> procVarMap;
            UtRunnerImplArgs procArg;
            String argUtrId = null;
            
            // Start the execution/runtime timer.   The timer will be not stop if it an error is
            // thrown, or where a return call is made,.
            implStatus.beginTimer();
            // An SQLException from call.execute is kept here rather than thrown, so that the
            // expected-exception check decides whether it counts as a failure.
            SQLException exception = null;
                // Perform any and all startups.
            IStartup startup = null;

                if (doStart) {
                    // Startups are taken from the impl's test, not from a suite.
                    List<UtStartup> startups = impl.getTest().getStartups();
                    int numStart = startups.size();

                    int curStart = 0;
                    if (numStart > 0) {
                        startupStatus = new StatusObject("UT_SUCCESS", null, coverage);
                        for (Iterator<UtStartup> currentStartupObjIt = startups.iterator(); currentStartupObjIt.hasNext();) {
                            curStart++;
                            UtStartup currentStartupObj = currentStartupObjIt.next();

                            startup = currentStartupObj.getStartupCodeHook();

                            // Null hooks and NullStartup entries are skipped but still count
                            // toward curStart.
                            if (startup == null || startup instanceof NullStartup)
                                continue;

                            startupStatus.beginTimer();
                            try {
                                startup.performWork(_conn);
                                startupStatus.endTimer();
                            } catch (Exception e) {
                                String message;

                                startupStatus.endTimer();
                                // Example: if the first of two startups fails, the hook ident is
                                // built with 1 and 2 and the UT_TASK_FAIL message includes the
                                // hook's error text.
                                String startupName = (startup != null ? startup.getDisplayName() : "<null>"); // $NON-NLS-1$
                                String startupDesc = UtRunnerArb.format("UT_STARTUP_NAME", startupName);
                                String startupId = UtRunnerArb.format("UT_HOOK_IDENT", startupDesc, curStart, numStart);
                                message = UtRunnerArb.format("UT_TASK_FAIL", startupId, e.getLocalizedMessage());
                                startupStatus.setStatus("UT_ERROR");
                                startupStatus.setMessage(message);
                                implStatus.setStatus("UT_ERROR");
                                implStatus.setMessage(message);
                                implStatus.endTimer();

                                // The failure is written before the early return. That return also
                                // skips the call, the teardowns, the final write and the coverage
                                // collection at the end of the method.
                                if (!isDebug) {
                                    utiResultId = ResultsWriter.mergeTestImplResult(impl, utr_id, utiResultId, implStatus,startupStatus, runTmeStatus,teardownStatus);
                                }
                                // A new status object is returned; it carries the message but not
                                // the timing kept on implStatus.
                                return new StatusObject("UT_ERROR", message, coverage);
                            }
                        }
        
                        // Save the startup results!
                        if (!isDebug) {
                            // Written once, after all startups have succeeded, so the result shows
                            // the startup outcome before the call runs.
                            utiResultId = ResultsWriter.mergeTestImplResult(impl, utr_id, utiResultId, implStatus,startupStatus, runTmeStatus,teardownStatus);
                        }
                    }
                }

                try {
                    try {
                        // Values handed to the validations: inputs under the argument name,
                        // outputs under the name plus "$", and the return value under "RETURNS$".
                        procVarMap = new HashMap<String, Object>();

                        runTmeStatus = new StatusObject("UT_SUCCESS", null, coverage);
                        try {
                            // The runner object's SQL is prepared anew for each runner object and
                            // closed in the outer finally block.
                            call = _conn.prepareCall(runnerObject.getSql());
                            for (BindingStrategy argRoot : runnerObject.getBinds()) {

                                // Cast it to an UtRunnerImplArg.
                                procArg = (UtRunnerImplArgs)argRoot.getParameter();

                                // Prebind/Bind the value.
                                procArg.bind(call, argRoot);

                                // Append the input value to the procVarMap, which 
                                // is used in running the second half of the testing
                                // sequence, the validations.

                                BindingMode mode = procArg.getMode();

                                // Each argument whose effective mode is not OUT contributes its
                                // input value to procVarMap. Outside debug mode it also gets an
                                // argument result whose status is the NONE label and whose message
                                // shows the value.
                                if (BindingMode.OUT != mode.getEffectiveMode()) {
                                    DataValue v = procArg.getInputDataValue();
                                    procVarMap.put(procArg.getName(), v);

                                    if (!isDebug) {
                                        // Generate the data type record
                                        argUtrId = procArg.getArgId();
                                        String argName = procArg.getName();
                                        Object[] args = new Object[1];
                                        args[0] = v.getStringValue();

                                        String value = UtRunnerArb.format("UT_VALUE_DETAIL", args);
                                        StatusObject implArgStatus = new StatusObject(UtRunnerArb.getString("NONE"), value, coverage);
                                        ResultsWriter.mergeTestImplArgResult(null, utiResultId, impl.getUtiId(), argUtrId, argName, implArgStatus);
                                    } 
                                }
                            }

                            // Coverage starts after binding, and the finally block stops it even
                            // when preparing, binding or executing throws.
                            if (runnerObject.getCoverageManager() != null) {
                                runnerObject.getCoverageManager().startCoverage();
                            }

                            // runTmeStatus times only the execute call, not the binding or the
                            // checks.
                            runTmeStatus.beginTimer();
                            // Execute and recieve as exceptions as errors.
                            try {
                                call.execute();
                            } catch (SQLException e) {
                                exception = e;
                            }
                            runTmeStatus.endTimer();
                        } finally {
                            if (runnerObject.getCoverageManager() != null) {
                                runnerObject.getCoverageManager().stopCoverage();
                            }
                        }

                        // Compare actual vs expected!
                        if (exception == null) {
                            // You didnt get an exception but you were supposed to!
                            if (UiArb.get("EXCEPTION").equals(impl.getExpectedStatus())) {
                                // No exception occurred but the impl expected one, so both
                                // statuses fail with DEBUG_NO_ERROR.
                                runTmeStatus.setStatus("UT_ERROR");
                                runTmeStatus.setMessage(UtRunnerArb.getString("DEBUG_NO_ERROR"));
                                implStatus.setStatus("UT_ERROR");
                                implStatus.setMessage(UtRunnerArb.getString("DEBUG_NO_ERROR"));
                                implStatus.addDebug(implStatus.getMessage());
                            }
                        } else {
                            // Check against the expected error code.
                            String expError = impl.getExpectedErrorCode();
                            // The driver's error code, as text, is compared with the expected
                            // code. Example: code 1234 with message M gives errstr "1234: M" and
                            // matches an expected code of "1234".
                            String errcode = String.valueOf(exception.getErrorCode());
                            String errstr = errcode + ": " + exception.getLocalizedMessage();

                            String message;

                            // Four cases when an exception occurred: an expected exception with
                            // ANY passes; an expected exception with an equal code passes; an
                            // exception that was not expected fails, with NONE shown as the
                            // expected value; an expected exception with a different code fails.
                            if (UiArb.get("EXCEPTION").equals(impl.getExpectedStatus()) && "ANY".equals(expError)) {
                                message = UtRunnerArb.format("UT_ASSERT_EXCEPTION_DETAIL", expError, errstr);
                                runTmeStatus.setMessage(message);
                                runTmeStatus.setStatus("UT_SUCCESS");
                                implStatus.setMessage(message);
                                implStatus.setStatus("UT_SUCCESS");
                            } else if (UiArb.get("EXCEPTION").equals(impl.getExpectedStatus()) && errcode.equals(expError)) {
                                message = UtRunnerArb.format("UT_ASSERT_EXCEPTION_DETAIL", expError, errstr);
                                runTmeStatus.setMessage(message);
                                runTmeStatus.setStatus("UT_SUCCESS");
                                implStatus.setMessage(message);
                                implStatus.setStatus("UT_SUCCESS");
                            } else if (!UiArb.get("EXCEPTION").equals(impl.getExpectedStatus())) {
                                message = UtRunnerArb.format("UT_ASSERT_EXCEPTION_DETAIL", UtRunnerArb.getString("NONE"), errstr);
                                runTmeStatus.setStatus("UT_ERROR");
                                runTmeStatus.setMessage(message);
                                implStatus.setStatus("UT_ERROR");
                                implStatus.setMessage(message);
                            } else {
                                // Exception error code did not match expected error code!
                                message = UtRunnerArb.format("UT_ASSERT_EXCEPTION_DETAIL", expError, errstr);
                                runTmeStatus.setStatus("UT_ERROR");
                                runTmeStatus.setMessage(message);
                                implStatus.setStatus("UT_ERROR");
                                implStatus.setMessage(message);
                            }
                            // Every exception outcome, pass or fail, is added as a debug line.
                            implStatus.addDebug(implStatus.getMessage());
                        }

                        // Pull out the output values and compare them with any expected values that were specified.
                        for (BindingStrategy argRoot : runnerObject.getBinds()) {
                            // A second pass over the same binds, after execution, reads the output
                            // of each argument whose mode is not IN, the return value included.
                            procArg = (UtRunnerImplArgs)argRoot.getParameter();
                            BindingMode mode = procArg.getMode();
                            String argName = procArg.getName();
                            StatusObject implArgStatus = new StatusObject(UtRunnerArb.getString("UT_RUNNING"), null, coverage);
                            if (mode != BindingMode.IN) {
                                argUtrId = procArg.getArgId();
                                String argResultId = null;
                                if (!isDebug) {
                                    // Outside debug mode a running result is written first, and
                                    // its id is reused for the final write below.
                                    argResultId = ResultsWriter.mergeTestImplArgResult(argResultId, utiResultId, impl.getUtiId(), argUtrId, argName, implArgStatus);
                                }
                                DataValue output;
                                // When reading the output fails, the output is treated as null and
                                // shown as an empty string in the message.
                                try {
                                    output = procArg.getOutput(argRoot);
                                } catch (SQLException | RuntimeException e) {
                                    output = null;
                                }
                                String varName;
                                // Example: an argument named P_OUT is stored as "P_OUT$", and the
                                // return value as "RETURNS$".
                                if (mode == BindingMode.RETURN) {
                                    varName = "RETURNS$";
                                } else {
                                    varName = procArg.getName() + "$";
                                }
                                procVarMap.put(varName, output);
                                DataValue expected = procArg.getResultDataValue();
                                StringValue expectedValue;
                                // When the output is not checked, the expected text shows
                                // OUT_VALUE_IGNORED and the argument result becomes UT_WARNING
                                // instead of success.
                                if (procArg.getTestOutVal()) {
                                    expectedValue = expected.getStringValue();
                                } else {
                                    expectedValue = new StringValue(UtRunnerArb.getString("OUT_VALUE_IGNORED"));
                                }
                                String message = UtRunnerArb.format("UT_ASSERT_DETAIL", expectedValue, output != null ? output.getStringValue() : "");
                                // A mismatch fails the argument. runTmeStatus and implStatus take
                                // only the first failure message, because later mismatches find
                                // them already UT_ERROR.
                                if (procArg.getTestOutVal() && !expected.equals(output)) {
                                    implArgStatus.setStatus("UT_ERROR");
                                    if (!runTmeStatus.getStatus().equals("UT_ERROR")) {
                                        runTmeStatus.setStatus("UT_ERROR");
                                        runTmeStatus.setMessage(UtRunnerArb.format("UT_TASK_FAIL", impl.getName(), message));
                                    }
                                    if (!implStatus.getStatus().equals("UT_ERROR")) {
                                        implStatus.setStatus("UT_ERROR");
                                        implStatus.setMessage(UtRunnerArb.format("UT_TASK_FAIL", impl.getName(), message));
                                    }
                                } else if (procArg.getTestOutVal()) {
                                    implArgStatus.setStatus("UT_SUCCESS");
                                } else {
                                    implArgStatus.setStatus("UT_WARNING");
                                }
                                implArgStatus.setMessage(message);
                                if (isDebug) {
                                    String debugName = procArg.getName();
                                    // An argument with a null or empty name is labelled with
                                    // RETURNS_ARG_NAME in the debug line.
                                    if (debugName != null && !debugName.equals("")) {
                                        implStatus.addDebug(procArg.getName() + " : " + implArgStatus.getMessage());
                                    } else {
                                        implStatus.addDebug(UtAddinArb.getString("RETURNS_ARG_NAME") + " : " + implArgStatus.getMessage());
                                    }
                                } else {
                                    ResultsWriter.mergeTestImplArgResult(argResultId, utiResultId, impl.getUtiId(), argUtrId, argName, implArgStatus);
                                }
                            }
                        }

                        // Run the validations; stop at the first one that fails.
                        for (int i = 0; i < impl.getValidationCount(); i++) {
                            // Validations run in index order against procVarMap and the runner
                            // object's provider; skipped ones are written as UT_WARNING.
                            String valResultId = null;
                            UtValidation validation = impl.getValidation(i);
                            if (validation.getApplyValidation()) {
                                // Outside debug mode a UT_RUNNING result is written before the
                                // validation runs and is overwritten with the outcome in the
                                // finally block.
                                StatusObject valStatus = new StatusObject("UT_RUNNING", null, coverage);
                                IValidation validationCodeHook = validation.getValidationCodeHook();
                                String validationKey = ValidationRegistry.getKeyFor(validationCodeHook.getClass().getName());
                                if (!isDebug) {
                                    valResultId = ResultsWriter.mergeTestImplValResult(valResultId, utiResultId, impl.getUtiId(), validation.getValidationId(), validationKey, valStatus);
                                }
                                try {
                                    valStatus.beginTimer();
                                    // A validation fails by throwing; returning normally counts as
                                    // success.
                                    validationCodeHook.runValidation(runnerObject.getProvider(), procVarMap);
                                    valStatus.endTimer();
                                    valStatus.setStatus("UT_SUCCESS");
                                } catch (Exception e) {
                                    valStatus.endTimer();
                                    String validationName = validationCodeHook.getDisplayName();
                                    String message = UtRunnerArb.format("UT_TASK_FAIL", UtRunnerArb.format("UT_VALIDATION_NAME", validationName), e.getLocalizedMessage());
                                    valStatus.setStatus("UT_ERROR");
                                    valStatus.setMessage(message);
                                    if (!implStatus.getStatus().equals("UT_ERROR")) {
                                        implStatus.setStatus("UT_ERROR");
                                        implStatus.setMessage(UtRunnerArb.format("UT_TASK_FAIL", impl.getName(), message));
                                    }
                                    if (isDebug) {
                                        implStatus.addDebug(valStatus.getMessage());
                                    }
                                    // The finally block still writes this failed validation's
                                    // result before the break leaves the loop, so the later
                                    // validations get no result.
                                    break;
                                } finally {
                                    if (!isDebug) {
                                        ResultsWriter.mergeTestImplValResult(valResultId, utiResultId, impl.getUtiId(), validation.getValidationId(), validationKey, valStatus);
                                    }
                                }
                            } else {
                                // Validations that are switched off do not run; they are recorded
                                // as UT_WARNING with VALIDATION_IGNORED.
                                StatusObject valStatus = new StatusObject("UT_WARNING", UtRunnerArb.getString("VALIDATION_IGNORED"), coverage);
                                String validationKey = ValidationRegistry.getKeyFor(validation.getValidationCodeHook().getClass().getName());
                                if (!isDebug) {
                                    ResultsWriter.mergeTestImplValResult(valResultId, utiResultId, impl.getUtiId(), validation.getValidationId(), validationKey, valStatus);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any unexpected failure in binding, checking or validating ends up here.
                        // Its text is cut to 1024 characters: for a 1500-character text, the first
                        // 1020 characters are kept and " ..." is appended.
                        String errMessage = UtUtils.asString(e);
                        if (1024 < errMessage.length()) {
                            errMessage = errMessage.substring(0, 1024 - 4) + " ..."; //$NON-NLS-1$
                        }
                        // An earlier, more specific failure message on either status is kept.
                        if (!runTmeStatus.getStatus().equals("UT_ERROR")) {
                            runTmeStatus.setStatus("UT_ERROR");
                            runTmeStatus.setMessage(errMessage);
                        }
                        if (!implStatus.getStatus().equals("UT_ERROR")) {
                            implStatus.setStatus("UT_ERROR");
                            implStatus.setMessage(errMessage);
                        }
                    }
                } // Always close the statement and run the teardowns, even if an error is thrown.
                finally {
                    // The statement is closed and the teardowns run on every path out of the block
                    // above, including its caught failures.
                    try {
                        if (call != null) {
                            call.close();
                        }

                        // Perform any and all teardowns.
                        if (doTear) {
                            // Teardowns come from the impl's test. They receive the startup hook
                            // left by the startup loop, or null when the startups were skipped.
                            List<UtTeardown> teardowns = impl.getTest().getTeardowns();
                            int numTear = teardowns.size();

                            int curTear = 0;
                            // All teardowns are attempted. Only the first failure sets the
                            // messages, and it does not overwrite an earlier impl error.
                            boolean teardownFailed = false;
                            if (numTear > 0) {
                                teardownStatus = new StatusObject("UT_SUCCESS", null, coverage);
                                for (Iterator<UtTeardown> currentTearObjIt = teardowns.iterator(); currentTearObjIt.hasNext();) {
                                    curTear++;
                                    UtTeardown currentTearObj = currentTearObjIt.next();

                                    ITeardown teardownCodeHook = currentTearObj.getTeardownCodeHook();
                                    if (teardownCodeHook == null || teardownCodeHook instanceof NullTeardown)
                                        continue;

                                    teardownStatus.beginTimer();
                                    try {
                                        // Note that makes the assumption that the startup pointer will not change value (for lifecycle)!!
                                        teardownCodeHook.performWork(_conn, startup);
                                        teardownStatus.endTimer();
                                    } catch (Exception e) {
                                        String message;

                                        teardownStatus.endTimer();
                                        // Only the first teardown error is recorded.
                                        if (!teardownFailed) {
                                            teardownFailed = true;
                                            String teardownName = (teardownCodeHook != null ? teardownCodeHook.getDisplayName() : "<null>"); // $NON-NLS-1$
                                            String teardownDesc = UtRunnerArb.format("UT_TEARDOWN_NAME", teardownName);
                                            String teardownId = UtRunnerArb.format("UT_HOOK_IDENT", teardownDesc, curTear, numTear);
                                            message = UtRunnerArb.format("UT_TASK_FAIL", teardownId, e.getLocalizedMessage());
                                            teardownStatus.setStatus("UT_ERROR");
                                            teardownStatus.setMessage(message);
                                            if (!implStatus.getStatus().equals("UT_ERROR")) {
                                                implStatus.setStatus("UT_ERROR");
                                                implStatus.setMessage(message);
                                            }
                                        }
                                    }
                                } // Close for-loop for executing teardowns.

                                // Save the teardown results!
                                if (!isDebug) {
                                    // Teardown results are written only when the teardown list is
                                    // non-empty.
                                    utiResultId = ResultsWriter.mergeTestImplResult(impl, utr_id, utiResultId, implStatus,startupStatus,runTmeStatus,teardownStatus);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while closing the statement or running the teardowns is
                        // reported by its top stack frame, replacing any earlier status.
                        implStatus.setStatus("UT_ERROR");
                        implStatus.setMessage(e.getStackTrace()[0].toString());
                    }
                } // Close finally statement to close the call and run the teardowns.

                // If the status still reads UT_RUNNING here, no part failed.
                if ("UT_RUNNING".equals(implStatus.getStatus())) {
                    implStatus.setStatus("UT_SUCCESS");
                }

                // Ends the timer begun before the startups, so the impl time covers the startups,
                // the call, the checks, the validations and the teardowns.
                implStatus.endTimer();
            }

        //Store the utrImplId
        if (!isDebug) {
            // Final write of the impl result with all part statuses; in debug mode nothing is
            // written.
            utiResultId = ResultsWriter.mergeTestImplResult(impl, utr_id, utiResultId, implStatus,startupStatus,runTmeStatus,teardownStatus);
        }

        // Check if there is profiling data to be written for running coverage.
        // If runner object was never executed, there will be no profile data.
        if (runnerObject.getCoverageManager() != null) {
            // On every path that reaches this point, including failures, coverage data is
            // collected for the impl and its result id whenever the runner object has a coverage
            // manager. In debug mode the result id passed is null.
            runnerObject.getCoverageManager().collectStats(impl.getUtiId(), utiResultId);
        }

        return implStatus;
    }
}
