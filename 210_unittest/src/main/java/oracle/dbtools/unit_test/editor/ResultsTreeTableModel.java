/*
 * Builds the Results tree-table from unit-test results stored in the repository database, for
 * either one test or one suite. updateContent fills a new root node (l_root) with queries, assigns
 * it to the inherited root, and then fires a whole-tree structure change on the Swing event
 * thread. A test expands to its runs, newest first, and each run expands to its implementations.
 * An implementation holds startup, operation (with argument results), validation and teardown
 * children. A suite expands to its runs, and each run holds a startup, its items in sequence order
 * (test runs or nested suite runs) and a teardown. The load methods that fetch the repository
 * connection lock it through Connections and do nothing if the lock is refused, while the three
 * innermost ones reuse the connection their caller already holds. A SQLException is logged as a
 * warning, and the nodes added before it stay in the tree.
 */
package oracle.dbtools.unit_test.editor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.process_validation.ValidationArb;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.TreeTableModel;

/**
 * TreeTableModel class used for displaying test and suite results in the Results viewlet of the core editor.
 */
public class ResultsTreeTableModel extends AbstractTreeTableModel
{
    /**
     * Column indexes switched on in getValueAt; they follow the order of _columnNames and
     * _columnClasses, so all three must be reordered together.
     */
    public static final int TEST_RUN = 0;
    public static final int STATUS = 1;
    public static final int DURATION = 2;
    public static final int MESSAGE = 3;
    
    /**
     * Header labels, looked up once when the class is initialised; index i labels the column
     * numbered by the constant with value i.
     */
    private static final String[] _columnNames =
    {
        UiArb.getString("RESULTS_TEST_RUN"),
        UiArb.getString("RESULTS_STATUS"),
        UiArb.getString("RESULTS_DURATION"),
        UiArb.getString("RESULTS_MESSAGE")
    };
    
    /**
     * Column 0 reports TreeTableModel.class, which marks it as the column that draws the tree; the
     * other entries declare the value types getValueAt returns for each column.
     */
    private static final Class[] _columnClasses =
    {
        TreeTableModel.class,
        String.class,
        Double.class,
        String.class
    };
    
    /**
     * Working root that updateContent replaces and fills before assigning it to root; this initial
     * node is never assigned to root, since the constructor supplies its own placeholder.
     */
    private ResultsTreeNode l_root = new ResultsTreeNode("ROOT",null,null,true);
    
    /**
     * The test last given to updateContent(UtTest); it is set only after that load finishes, never
     * cleared, and read by updateContent() to reload.
     */
    private UtTest _test;
    /**
     * The suite last given to updateContent(UtSuite), kept for reloading in the same way as _test.
     */
    private UtSuite _suite;
    
    /**
     * Constructor
     */
    public ResultsTreeTableModel()
    {
        // Starts with a placeholder root so the view has a node to show before any test or suite
        // is loaded.
        super(new ResultsTreeNode("Loading...",null,null,true));
        invokeStructureChanged();
    }
    
    /**
     * Fires a tree structure change for the root on the EDT.
     */
    private void invokeStructureChanged()
    {
        // The runnable reads root when it runs rather than when it is created, so a queued
        // notification reports whatever root is current at that moment.
        Runnable r = new Runnable()
         {
            public void run()
            {
                // A path holding only the root, with null child indices and children, signals that
                // the whole tree below the root has changed.
                ResultsTreeTableModel.this.fireTreeStructureChanged(
                                                                        ResultsTreeTableModel.this,
                                                                        new TreeNode[] {(TreeNode)root},
                                                                        null,
                                                                        null);
            }
         };
         
         // Listeners are notified directly when already on the event thread; from any other thread
         // the notification is queued with invokeLater.
         if (SwingUtilities.isEventDispatchThread()) {
            r.run();
         } else {
            SwingUtilities.invokeLater(r);
         }
     }
    
    /**
     * 
     * Creates the new root and loads all the test run results.
     * 
     */
    public void updateContent(UtTest test)
    {
        // The new tree is filled completely before it replaces root, so the old tree remains the
        // model's root while the queries run.
        l_root = new ResultsTreeNode(test.getTestName(), null, null, true);
        loadTestRuns(l_root, test.getId());
        root = l_root;
        // Remembered only after loading succeeds in building the tree, so that updateContent() can
        // rebuild it later.
        _test = test;
        invokeStructureChanged();
    }
    
    /**
     * 
     * Creates the new root and loads all the suite run results.
     * 
     */
    public void updateContent(UtSuite suite)
    {
        // Same order as for a test: fill a fresh node, swap it into root, remember the suite, then
        // notify.
        l_root = new ResultsTreeNode(suite.getSuiteName(), null, null, true);
        loadSuiteRuns(l_root, suite.getSid());
        root = l_root;
        _suite = suite;
        invokeStructureChanged();
    }
    
    /**
     * Update the test or suite last opened in this model
     */
    public void updateContent()
    {
    	// _test is checked first, so when both a test and a suite have been loaded the test is the
    	// one rebuilt; with neither set nothing happens.
    	if ( _test != null )
    		updateContent(_test);
    	else if ( _suite != null )
    		updateContent(_suite);
    }
    
    /**
     * Get the number of columns in the model
     * @return
     */
    public int getColumnCount()
    {
        // Always 4, one per header label.
        return _columnNames.length;
    }
    
    /**
     * Get the class for a particular column
     * @param column
     * @return
     */
    public Class getColumnClass(int column)
    {
        // A column outside 0–3 throws ArrayIndexOutOfBoundsException.
        return _columnClasses[column];
    }
    
    /**
     * Get the column name for a column
     * @param column
     * @return
     */
    public String getColumnName(int column)
    {
        return _columnNames[column];
    }
    
    /**
     * Get the value of an object/column combination.
     * @param object
     * @param column
     * @return
     */
    public Object getValueAt(Object object, int column)
    {
        // Every node this model builds is a ResultsTreeNode, so the cast holds for any row the
        // tree-table asks about.
        ResultsTreeNode node = (ResultsTreeNode) object;
        
        switch (column)
        {
            case TEST_RUN : return node.getName();
            case STATUS : return node.getStatusDisplayValue();
            case DURATION : return node.getRolledUpDuration();
            case MESSAGE : return node.getMessage();
            // Unknown columns yield null instead of throwing.
            default: return null;
        }
    }
    
    /**
     * Get the child for a given parent.
     * @param parent
     * @param index
     * @return
     */
    public Object getChild(Object parent, int index)
    { 
       // These casts treat ResultsTreeNode as a DefaultMutableTreeNode, so child access and counts
       // come straight from the node's own child list.
       return ((DefaultMutableTreeNode)parent).getChildAt(index);
    }
    
    /**
     * Gets the count of children for a given parent.
     * @param parent
     * @return
     */
    public int getChildCount(Object parent)
    {
        return ((DefaultMutableTreeNode)parent).getChildCount();
    }
    
    /**
     * Load the test runs under the test node, ordered by date desc.
     * @param testNode
     * @param testId
     */
    private void loadTestRuns(ResultsTreeNode testNode, String testId)
    {
        ResultSet testRs = null;
        // Bind names without the leading colon, mapped to their values, as passed to
        // DBUtil.executeQuery.
        HashMap binds = new HashMap();
        Connection cn = UtAddin.getRepositoryManager().getConnection();
        Connections conns = Connections.getInstance();
        // If the lock is refused the method returns at once, adding no children and logging
        // nothing.
        if (conns.lock(cn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(cn);
                dbu.setRaiseError(true);
                
                String sql =
                "select utr_id from ut_test_results where ut_id = :ID order by run_date desc";
                
                // The key "ID" fills the :ID placeholder in the query above.
                binds.put("ID", testId);
                
                testRs = dbu.executeQuery(sql,binds);
                
                if (null != testRs) {
                    // Each run id, newest first, becomes a child through loadTestRun with
                    // useRunDateForName true, so top-level runs are labelled by run date rather
                    // than stored name.
                    while (testRs.next()) {
                        loadTestRun(testNode, testRs.getString(1),true);
                    }

                }
            } catch (SQLException e) {
                // Only a warning is logged; run nodes added before the failure stay under
                // testNode.
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         e.getStackTrace()[0].toString(),
                                                                       e);
            } finally {
                DBUtil.closeResultSet(testRs);
                // The result set is closed first and the lock released last, in finally, so both
                // happen even when a query fails.
                conns.unlock(cn);
            }
        }
    }
    
    /**
     * Load the suite runs under the suite node, ordered by date desc.
     * @param suiteNode
     * @param suiteId
     */
    private void loadSuiteRuns(ResultsTreeNode suiteNode, String suiteId)
    {
        ResultSet suiteRs = null;
        HashMap binds = new HashMap();
        Connection cn = UtAddin.getRepositoryManager().getConnection();
        Connections conns = Connections.getInstance();
        if (conns.lock(cn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(cn);
                dbu.setRaiseError(true);
                
                String sql =
                "select utsr_id from ut_suite_results where ut_sid = :UT_SID order by run_date desc";
                
                binds.put("UT_SID", suiteId);
                
                suiteRs = dbu.executeQuery(sql,binds);
                
                if (null != suiteRs) {
                    while (suiteRs.next()) {
                        // Each suite run id, newest first, is loaded with useRunDateForName true,
                        // so top-level suite runs are labelled by run date.
                        loadSuiteRun(suiteNode, suiteRs.getString(1),true);
                    }

                }
            } catch (SQLException e) {
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         e.getStackTrace()[0].toString(),
                                                                       e);
            } finally {
                DBUtil.closeResultSet(suiteRs);
                // Released in finally so a failed query does not leave the connection locked.
                conns.unlock(cn);
            }
        }
    }
    
    /**
     * Load a specific test run
     * @param testRunNode
     * @param testRunId
     * @param useRunDateForName
     */
    private void loadTestRun(ResultsTreeNode testRunNode, String testRunId, boolean useRunDateForName)
    {
        ResultSet testRunRs = null;
        HashMap binds = new HashMap();
        Connection cn = UtAddin.getRepositoryManager().getConnection();
        Connections conns = Connections.getInstance();
        if (conns.lock(cn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(cn);
                dbu.setRaiseError(true);
                
                String sql =
                "select name, status, message, run_date,coverage,test_user_name from ut_test_results where utr_id = :ID";
                
                // testRunId is both the bind value and, below, the id stored on each node built
                // from the result.
                binds.put("ID", testRunId);
                
                testRunRs = dbu.executeQuery(sql,binds);
                
                if (null != testRunRs) {
                    // One run node is added for each returned row; no row means nothing is added
                    // for this id.
                    while (testRunRs.next()) {
                        String name = testRunRs.getString(1);
                        String status = testRunRs.getString(2);
                        String message = testRunRs.getString(3);
                        // run_date is turned into text with Timestamp.toString before it is placed
                        // in the RUN_ON or COVERAGE_RUN_ON label.
                        String runOn = testRunRs.getTimestamp(4).toString();
                        // A true coverage value selects the COVERAGE_RUN_ON label; per JDBC, a SQL
                        // NULL reads as false.
                        boolean coverageRun = testRunRs.getBoolean(5);
                        String testUserName = testRunRs.getString(6);
                        String prefix = null;
                        // Only a non-null, non-empty user name yields a prefix; for example "HR"
                        // gives "HR: ", and null or "" gives no prefix.
                        if ((testUserName!=null && !testUserName.equals(""))){
                        	prefix = testUserName + ": ";
                        }else{
                        	prefix = "";
                        }
                        // Example: user "HR", stored name "T1" and useRunDateForName false give
                        // "HR: T1"; with true, the stored name is replaced by the formatted
                        // run-date message, still after the prefix.
                        ResultsTreeNode trRunNode = new ResultsTreeNode(prefix + (useRunDateForName?UiArb.format(coverageRun?"COVERAGE_RUN_ON":"RUN_ON", runOn):name), status, message);
                        // Keeps the result id on the node so the row can be traced back to its
                        // ut_test_results record.
                        trRunNode.setTestResultId(testRunId);
                        testRunNode.add(trRunNode);
                        trRunNode.setParent(testRunNode);
                        
                        // Implementations are loaded on the same connection while this method
                        // still holds its lock, which is why loadTestImpls does not lock it again.
                        loadTestImpls(testRunId, trRunNode, cn);
                    }

                }
            } catch (SQLException e) {
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         e.getStackTrace()[0].toString(),
                                                                       e);
            } finally {
                DBUtil.closeResultSet(testRunRs);
                conns.unlock(cn);
            }
        }
    }
    
    
    /**
     * Load a specific suite run
     * @param suiteRunNode
     * @param suiteRunId
     * @param useRunDateForName
     */
    private void loadSuiteRun(ResultsTreeNode suiteRunNode, String suiteRunId, boolean useRunDateForName)
    {
        ResultSet suiteRunRs = null;
        HashMap binds = new HashMap();
        Connection cn = UtAddin.getRepositoryManager().getConnection();
        Connections conns = Connections.getInstance();
        if (conns.lock(cn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(cn);
                dbu.setRaiseError(true);
                
                // The startup and teardown columns describe the suite-level phases and become
                // separate children of the run node.
                String sql =
                "select name, status, message, run_date,startup_status, startup_message, startup_duration, teardown_status, teardown_message,teardown_duration,coverage from ut_suite_results where utsr_id = :UT_SRID";
                
                binds.put("UT_SRID", suiteRunId);
                
                suiteRunRs = dbu.executeQuery(sql,binds);
                
                if (null != suiteRunRs) {
                    while (suiteRunRs.next()) {
                        String name = suiteRunRs.getString(1);
                        String status = suiteRunRs.getString(2);
                        String message = suiteRunRs.getString(3);
                        String runOn = suiteRunRs.getTimestamp(4).toString();
                        String startupStatus = suiteRunRs.getString(5);
                        String startupMessage = suiteRunRs.getString(6);
                        // getDouble reads SQL NULL as 0.0, so a missing phase duration shows as
                        // zero.
                        double startupDuration = suiteRunRs.getDouble(7);
                        String shutdownStatus = suiteRunRs.getString(8);
                        String shutdownMessage = suiteRunRs.getString(9);
                        double shutdownDuration = suiteRunRs.getDouble(10);
                        boolean coverageRun = suiteRunRs.getBoolean(11);
                        
                        // Unlike test runs, suite run labels never get a user-name prefix.
                        ResultsTreeNode suiteRunPartNode = new ResultsTreeNode((useRunDateForName?UiArb.format(coverageRun?"COVERAGE_RUN_ON":"RUN_ON", runOn):name), status, message);
                        suiteRunPartNode.setSuiteResultId(suiteRunId);
                        suiteRunNode.add(suiteRunPartNode);
                        suiteRunPartNode.setParent(suiteRunNode);
                        
                        //Startups
                        if (null != startupStatus && !startupStatus.equals("")) {
                            // The order of the add calls fixes child order: startup first, then
                            // the suite items, then teardown; startup and teardown are added only
                            // when their status is non-null and non-empty.
                            ResultsTreeNode startupPartNode = new ResultsTreeNode(UiArb.getString("STARTUPS"), startupStatus, startupMessage, startupDuration);
                            suiteRunPartNode.add(startupPartNode);
                            startupPartNode.setParent(suiteRunPartNode);
                        }
                        
                        //Suite Items
                        loadSuiteItemRuns(suiteRunPartNode, suiteRunId);
                        
                        //Teardowns
                        if (null != shutdownStatus && !shutdownStatus.equals("")) {
                            // Added after the items, so teardown is always the last child of the
                            // suite run node.
                            ResultsTreeNode shutdownPartNode = new ResultsTreeNode(UiArb.getString("TEARDOWNS"), shutdownStatus, shutdownMessage, shutdownDuration);
                            suiteRunPartNode.add(shutdownPartNode);
                            shutdownPartNode.setParent(suiteRunPartNode);
                        }
                        
                    }

                }
            } catch (SQLException e) {
                // Only logged; any startup or item nodes already added stay in the tree.
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         e.getStackTrace()[0].toString(),
                                                                       e);
            } finally {
                DBUtil.closeResultSet(suiteRunRs);
                // Unlocked only after every nested item load has returned.
                conns.unlock(cn);
            }
        }
    }
    
    
    /**
     * Load the items for a suite run
     * @param suiteRunNode
     * @param suiteRunId
     */
    private void loadSuiteItemRuns(ResultsTreeNode suiteRunNode, String suiteRunId)
    {
        ResultSet siRs = null;
        HashMap binds = new HashMap();
        Connection cn = UtAddin.getRepositoryManager().getConnection();
        Connections conns = Connections.getInstance();
        if (conns.lock(cn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(cn);
                dbu.setRaiseError(true);
                
                // Items are returned in SEQUENCE order, the order in which they appear under the
                // suite run.
                String sql =
                "select UTR_ID,UTR_NSID from UT_SUITE_ITEM_RESULTS where UTSR_ID = :ID order by SEQUENCE asc";
                
                binds.put("ID", suiteRunId);
                
                siRs = dbu.executeQuery(sql,binds);
                
                if (null != siRs) {
                    while (siRs.next()) {
                        String utrId = siRs.getString(1);
                        // A non-null UTR_ID marks a test item; otherwise UTR_NSID is taken as a
                        // nested suite run id, and loadSuiteRun then recurses into that run's own
                        // items. Nested calls pass false, so items are labelled by their stored
                        // names. Each nested call locks cn again while this method still holds the
                        // lock, and if that lock is refused the item adds no node.
                        if (null != utrId) {
                            loadTestRun(suiteRunNode, utrId,false);
                        } else {
                            loadSuiteRun(suiteRunNode, siRs.getString(2),false);
                        }
                    }

                }
            } catch (SQLException e) {
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         e.getStackTrace()[0].toString(),
                                                                       e);
            } finally {
                DBUtil.closeResultSet(siRs);
                conns.unlock(cn);
            }
        }
    }
    
    
    /**
     * Load the test implementation runs below a specific test run
     * @param testRunId
     * @param testRunNode
     * @param cn
     */
    private void loadTestImpls(String testRunId, ResultsTreeNode testRunNode, Connection cn)
    {
        // No locking here: this method is called only from loadTestRun, which already holds the
        // lock on cn.
        ResultSet testImplRs = null;
        HashMap binds = new HashMap();
        try
        {
            DBUtil dbu = DBUtil.getInstance(cn);
            dbu.setRaiseError(true);
            
            // Implementation results are listed oldest first, in the order they ran.
            String sql =
            "select utir_id,name,status,message,duration,startup_status, startup_message, startup_duration, op_call_status, op_call_message, op_call_duration, teardown_status, teardown_message, teardown_duration from ut_test_impl_results where utr_id = :UTR_ID order by run_date asc";
            
            binds.put("UTR_ID", testRunId);
            
            testImplRs = dbu.executeQuery(sql,binds);
            
            // With no result set the method returns early; finally still runs and is given a null
            // result set.
            if (null == testImplRs)
                return;
            
            while (testImplRs.next()) {
                String utirId = testImplRs.getString(1);
                String name = testImplRs.getString(2);
                String status = testImplRs.getString(3);
                String message = testImplRs.getString(4);
                // As with the other durations, a SQL NULL reads as 0.0.
                double duration = testImplRs.getDouble(5);
                String startupStatus = testImplRs.getString(6);
                String startupMsg = testImplRs.getString(7);
                double startupDuration = testImplRs.getDouble(8);
                String operationStatus = testImplRs.getString(9);
                String operationMsg = testImplRs.getString(10);
                double operationDuration = testImplRs.getDouble(11);
                String teardownStatus = testImplRs.getString(12);
                String teardownMsg = testImplRs.getString(13);
                double teardownDuration = testImplRs.getDouble(14);
                
                // The implementation node gets no duration of its own, while each phase child
                // below carries its own.
                ResultsTreeNode implNode = new ResultsTreeNode(UiArb.format("IMPLEMENTATION", name), status, message);
                testRunNode.add(implNode);
                implNode.setParent(testRunNode);
                
                // Startup
                if (null != startupStatus && !startupStatus.equals("")) {
                    // Children are added in the order startup, operation, validations, teardown,
                    // each only when its status is non-null and non-empty.
                    ResultsTreeNode startupNode = new ResultsTreeNode(UiArb.getString("STARTUPS"), startupStatus, startupMsg, startupDuration);
                    implNode.add(startupNode);
                    startupNode.setParent(implNode);
                }
                
                // Operation 
                if (null != operationStatus && !operationStatus.equals("")) {
                    ResultsTreeNode opNode = new ResultsTreeNode(UiArb.getString("OPERATION"), operationStatus, operationMsg, operationDuration);
                    implNode.add(opNode);
                    opNode.setParent(implNode);
                    
                    // Argument results are placed under the operation node itself.
                    loadTestImplArgs(utirId, opNode, cn);
                    // Validation results go under the implementation node, not the operation node,
                    // so they appear as siblings between Operation and Teardown; they are loaded
                    // only when an operation status exists.
                    loadValidationResults(utirId, implNode, cn);
                }
                
                // Teardown
                if (null != teardownStatus && !teardownStatus.equals("")) {
                    // Always added last, after any validation nodes.
                    ResultsTreeNode teardownNode = new ResultsTreeNode(UiArb.getString("TEARDOWNS"), teardownStatus, teardownMsg, teardownDuration);
                    implNode.add(teardownNode);
                    teardownNode.setParent(implNode);
                }
            }
        } catch (SQLException e) {
            Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                     e.getStackTrace()[0].toString(),
                                                                   e);
        } finally {
            // Only the result set is closed here; the connection and its lock belong to the
            // caller.
            DBUtil.closeResultSet(testImplRs);
        }
    }
    
    
    /**
     * Load the arguments passed to a specific test runs' test implementation
     * @param testImplRunId
     * @param testImplNode
     * @param cn
     */
    private void loadTestImplArgs(String testImplRunId, ResultsTreeNode testImplNode, Connection cn)
    {
        ResultSet argRs = null;
        HashMap binds = new HashMap();
        try
        {
            DBUtil dbu = DBUtil.getInstance(cn);
            dbu.setRaiseError(true);
            
            // Joins each argument result to its argument definition for position and IN/OUT mode,
            // ordered by position and then by status.
            String sql =
                "select r.name,r.status,r.message,a.position,a.in_out from ut_test_impl_arg_results r, ut_test_arguments a where r.arg_id = a.arg_id and r.utir_id = :UTIR_ID order by a.position asc, r.status asc";
            
            binds.put("UTIR_ID", testImplRunId);
            
            argRs = dbu.executeQuery(sql,binds);
            
            if (null == argRs)
                return;
            
            while (argRs.next()) {
                String name = argRs.getString(1);
                String status = argRs.getString(2);
                String message = argRs.getString(3);
                String position = argRs.getString(4);
                String ioMode = argRs.getString(5);
                
                // A null or empty name gives the RETURNS_ARG_NAME label; otherwise PARAMETER is
                // formatted from mode, position and name, for example "IN", "1", "P_ID".
                ResultsTreeNode argNode = new ResultsTreeNode(null==name || 0 == name.length()?UtAddinArb.getString("RETURNS_ARG_NAME"):UiArb.format("PARAMETER", ioMode, position, name), status, message);
                testImplNode.add(argNode);
                argNode.setParent(testImplNode);
            }
        } catch (SQLException e) {
            Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                     e.getStackTrace()[0].toString(),
                                                                   e);
        } finally {
            DBUtil.closeResultSet(argRs);
        }
    }
    
    
    /**
     * Load all the validation results for a specific test runs' test implementation
     * @param testImplRunId
     * @param testImplNode
     * @param cn
     */
    private void loadValidationResults(String testImplRunId, ResultsTreeNode testImplNode, Connection cn)
    {
        ResultSet valRs = null;
        HashMap binds = new HashMap();
        try
        {
            DBUtil dbu = DBUtil.getInstance(cn);
            dbu.setRaiseError(true);
            
            // The Oracle (+) outer join keeps validations that have no library validation, and for
            // those rows lib_validation_name comes back null.
            String sql =
                "select lib_validation_name,status,message,val_duration,index_no,val_type from ut_test_impl_val_results r, ut_validations v, ut_lib_validations lv where r.utir_id = :UTIR_ID and v.validation_id=r.val_id and lv.lib_validation_id(+)=v.lib_validation_id order by index_no asc";
            
            binds.put("UTIR_ID", testImplRunId);
            
            valRs = dbu.executeQuery(sql,binds);
            
            if (null == valRs)
                return;
            
            while (valRs.next()) {
                String libValidationName = valRs.getString(1);
                String status = valRs.getString(2);
                String message = valRs.getString(3);
                double duration = valRs.getDouble(4);
                // index_no counts from 0 and is shown from 1, so 0 becomes 1; a NULL reads as 0
                // through getInt and also becomes 1.
                int valIndex = valRs.getInt(5) + 1;
                String valType = valRs.getString(6);
                
                // A validation with no library entry is labelled with the LIB_LOCAL text instead
                // of null.
                libValidationName = null==libValidationName? ValidationArb.getString("LIB_LOCAL") : libValidationName;
                // RESULTS_LABEL combines number, library name and type, and the result is then
                // wrapped in the VALIDATION label.
                String valName = ValidationArb.format("RESULTS_LABEL", valIndex, libValidationName, valType);
                ResultsTreeNode valNode = new ResultsTreeNode(UiArb.format("VALIDATION", valName), status, message, duration);
                testImplNode.add(valNode);
                valNode.setParent(testImplNode);
            }
        } catch (SQLException e) {
            Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                     e.getStackTrace()[0].toString(),
                                                                   e);
        } finally {
            // Only the result set is closed; cn stays open and locked for loadTestRun.
            DBUtil.closeResultSet(valRs);
        }
    }
}
