package oracle.dbtools.raptor.timesten.commands;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.commands.autotrace.AutotracePanel;
import oracle.dbtools.worksheet.commands.autotrace.AutotraceTreeModel;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;


/**
 * Autotrace TreeModel implementation for Timesten providing the
 * AutotracePanel with a model that directly reflects the results from a 
 * Autotrace query. Several calls are made to parse the results of the
 * query and build it into the tree.
 */
public class TTAutotraceTreeModel extends AutotraceTreeModel {

  /**theConnection Instance of the TreeModel's connection to the database.*/
  private Connection theConnection;

  /**theCurrentSql SQL that created the ExplainPlan. */
  private String theCurrentSql;
  /**
   * Read from the connection's X10 properties. It decides whether sys.plan has an eighth column to
   * read and which columns are displayed.
   */
  private boolean isAcadia = false;
  private static Logger _logger = Logger.getLogger(TTAutotraceTreeModel.class.getPackage().getName());

  /**
   * Constructor.
   * @param traceP AutotracePanel container
   */
  public TTAutotraceTreeModel(AutotracePanel traceP) {
    super(traceP);
    // A missing property parses as false, so the standard seven-column plan is assumed.
    isAcadia = Boolean.parseBoolean(X10ConnectionProperties.getTheInstance().getProperty(Connections.getDisplayName(traceP.getContext().getConnectionName()), "isAcadia"));
  }

  /**
   * Initiate the process of generating the ExplainPlan from the database.
   * @param theSQLQuery SQL Statement that ExplainPlan is created for
   * @param theExplainSQL OVERLOAD ignored
   * @param theConn The connection that database operations are executed
   */
  @Override
  public void explainPlan(String theSQLQuery, 
                          String theExplainSQL, 
                          Connection theConn) {
    //AutoCommit mode prior to initiating explainPlan
    boolean isNewAutocommitMode = false;
    // Holds the autocommit value from before the call; it is restored only when this method
    // changed it.
    boolean autocommit = false;
    Statement stmt = null;
    PreparedStatement explnStmt = null;

    // Save the SQL to class variables
    theCurrentSql = theSQLQuery;
    // Also stored in the inherited originalSQL field.
    originalSQL = theSQLQuery;

    try {
      // Save AutoCommitMode
      if (autocommit = theConn.getAutoCommit()) {
        // Autocommit is switched off so that preparing the statement and reading sys.plan happen
        // in one transaction.
        theConn.setAutoCommit(false);
        isNewAutocommitMode = true;
      }

      // Enable plan generation
      stmt = theConn.createStatement();
      // Plan generation must be switched on before the prepare, because sys.plan is filled when
      // the statement is prepared.
      stmt.execute("call ttOptSetflag('GenPlan', 1)");

      // Autotrace / explain plan for query
      explnStmt = theConn.prepareStatement(theSQLQuery);
      // Invoke sys.plan to get the explain plan for the sql in question.
      ResultSet rs = stmt.executeQuery("select * from sys.plan order by step");

      TTExplainPlanNode rootNode = null;

      // Groups nodes by depth. TreeMap iterates in ascending depth, which lets each level look up
      // its parents at depth - 1.
      TreeMap<Integer, List<TTExplainPlanNode>> steps = null;
      int minDepth = Integer.MAX_VALUE;

      //Map of internal entities serving the tree
      // Create tree with TTExplainPlanNode objects
      steps = new TreeMap<Integer, List<TTExplainPlanNode>>();
      while (rs.next()) {
        TTExplainPlanNode child = new TTExplainPlanNode(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getString(4),
                                                        rs.getString(5), rs.getString(6), rs.getString(7), 
                                                        (isAcadia)? rs.getString(8) : "");
        Integer currDepth = child.depth();
        // The smallest depth seen marks the top level of the plan. If there are no rows it stays
        // at Integer.MAX_VALUE, no root is found and root becomes null.
        minDepth = (currDepth < minDepth)? currDepth : minDepth;

        if (steps.containsKey(currDepth)) {
          steps.get(currDepth).add(child);
        } else {
          List<TTExplainPlanNode> children = new ArrayList<TTExplainPlanNode>();
          children.add(child);
          steps.put(currDepth, children);
        }
      }

      // Look for the root node (could be single root node)
      List<TTExplainPlanNode> minDepthNodes = null;
      boolean forest = false;
      if ((minDepthNodes = steps.get(minDepth)) != null) {
        if (minDepthNodes.size() > 1) {
          // Forest - create an artificial root node above it
          rootNode = new TTExplainPlanNode(minDepth--, minDepth , "SQL Developer Plan's root", "", "", "", "", "");
          forest = true;
          _logger.warning("Explain Plan: " + "Plan is a forest, not a tree.");
        } else {
          // Single root node
          rootNode = minDepthNodes.get(0);
        }
      }
      // add children to the parent using 'step number.'
      for (Integer i : steps.keySet()) {
        Integer currDepth = i;
        for (TTExplainPlanNode child : steps.get(currDepth)) {
          // find parent
          // Case forest input and is current node root's child?
          TTExplainPlanNode parent = (forest && currDepth - 1 <= 0)? rootNode : getParentNode(steps.get(currDepth - 1), child);
          // Parent step not found - trap error and continue
          child.setTheParent(parent);
          // A node with no parent is left out of the tree but still has its parent field set to
          // null.
          if (parent != null) {
            parent.add(child);
          }
        }
      }

      // Set the root node
      root = rootNode;
      // The result set is closed only on success. On an error it is closed along with its
      // statement in the finally block.
      rs.close();
    } catch (SQLException se) {
      String sqlMsg = TTSQLExceptionScrubber.getMessage(se.getLocalizedMessage(), theSQLQuery);
      MessageDialog.error(Ide.getMainWindow(), sqlMsg, 
                          Messages.getString("TTAutotraceTreeModel.failedToExplainPlan"), 
                          null);
    } finally {
      try {
        if (isNewAutocommitMode) {
          // Restores autocommit before the statements are closed. If the restore throws, the
          // closes are skipped.
          theConn.setAutoCommit(autocommit);
        }
        // Close statements
        if (stmt != null) {
          stmt.close();
        }
        if (explnStmt != null) {
          explnStmt.close();
        }
      } catch (SQLException closeEx) {
        //IGNORED ON PURPOSE
        }
    }
  }
  
  /**
   * Returns the parent node within the list of candidates.
   */
  private TTExplainPlanNode getParentNode(List<TTExplainPlanNode> stepCandidates, TTExplainPlanNode child) {
    // The parent is the candidate one level up whose step is closest above the child's step. For
    // example, with candidate steps 3, 5 and 8 and child step 4, the parent is 5.
    TTExplainPlanNode parent = null;
    int step = Integer.MAX_VALUE;
    // Validate candidates
    if (stepCandidates == null) {
      // Happens when no nodes exist at depth - 1, for example for the root level itself. The node
      // is then left unattached.
      _logger.warning("Explain Plan: " + "List of parent steps is empty.");
      return null;
    }
    for (TTExplainPlanNode p : stepCandidates) {
      if (p.getTheStep() > child.getTheStep() && p.getTheStep() < step) {
        step = p.getTheStep(); 
        parent = p;
      }
    }   
    
    if (parent == null) {
      _logger.warning("Explain Plan: " + "Step numbers of parent nodes are less than child step number.");
    }
    return parent;
  }

  /**
   * Arguments are ignored; the tree is reloaded.
   * @param theSQLQuery 
   * @param theExplainSQL 
   * @param theConn 
   */
  @Override
  public void fetchPlan(String theSQLQuery, 
                        String theExplainSQL, 
                        Connection theConn) {
    reload();
  }

  /**
   * Reload the Tree with an explain plan report. No re-querying is done.
   * @param theSQLQuery 
   * @param theExplainSQL 
   * @param theConn 
   */
  @Override
  public void reload(String theSQLQuery, 
                      String theExplainSQL, 
                      Connection theConn) {
    reload();
  }

  /**
   * Notify listeners that the tree structure changed, on the event thread.
   */
  private void reload() {
    // Tree listeners must be notified on the Swing event thread. The call runs immediately when
    // already on that thread and is queued otherwise.
    Runnable runnable = new Runnable() {
      public void run() {
        fireTreeStructureChanged(this, new TreeNode[] { (TreeNode)root}, null, null);
      }
    };
    // Make sure we're on GUI thread
    if (SwingUtilities.isEventDispatchThread())
      runnable.run();
    else
      SwingUtilities.invokeLater(runnable);
  }

  /**
   * Return the list of columns/values to be display based on whether the plan is Standard or Acadia.
   * @return Return a list of columns/values to be displayed
   */
  @Override
  public List<String> displayedColumns() {
    return TTExplainPlanNode.SysPlanColumns.getDisplayedColumns(isAcadia);
  }


  /**
   * Get the value of object at <code>row</code> and <code>columns</code>
   * @param row the <code>TreeNode</code> being queried
   * @param column the column for the <code>row<code>
   * 
   * @return the value of the Column at <code>row</code> 
   */
  @Override
  public Object getValueAt(Object row, int column) {

    // Plan rows supply their own column values; any other node falls back to the base model.
    if(row instanceof TTExplainPlanNode)
      return ((TTExplainPlanNode)row).getValue(column);

    return super.getValueAt(row, column);
  }
}
