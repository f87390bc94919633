/*
 * Lets the user pick Oracle tables to copy into TimesTen, using a schema tree on the left and a
 * load table on the right that holds one row per table to load. Tree actions and the custom-query
 * dialog run SwingWorkers that query Oracle through the passthrough or call
 * ttTableSchemaFromOraQueryGet, and each result is added to the shared load table as a
 * LoadTableRow. In grid mode each new row also gets its primary, unique and foreign keys, and
 * checkReferencedTables links foreign keys across the selected rows and may switch a row to
 * REFERENCE distribution. onEntry builds the UI once and must come first. onExit validates the
 * rows, starts OracleTableLoader and holds the page until updateOnFinish marks the context READY
 * and moves on.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TT2ColGridBagConstraints;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.Constraint.DistributionType;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.Constraint.TableDistribution;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.IndexInfo.ConstraintType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

/**
 * Besides being a wizard page it implements the loader-facing interfaces, and onExit passes this
 * panel to OracleTableLoader.loadData; those interface methods forward to the load table or to the
 * wizard context.
 */
public class LoadSelectedTraversablePanel extends DefaultTraversablePanel
    implements ActionListener, LoaderPanel, TableRefresher,ComponentEnabler {
  private static final long serialVersionUID = 1L;
  /**
   * The logger is named after the package, so every class that asks java.util.logging for the same
   * name shares it.
   */
  private static Logger _logger = Logger.getLogger(LoadSelectedTraversablePanel.class.getPackage().getName());
  private DBObject _dbObject;
  
  private JPanel _leftPanel;
  private JPanel _buttonPanel;
  private JScrollPane _scrollTree;
  
  private SchemaTreePanel _tree;
 
  private LoadPanel _loadPanel;
  private JSplitPane _splitPane;
  
  private JButton _plusButton;
  private JButton _lessButton;
  /**
   * Holds every schema name reported by the provider, without duplicates; the plus dialog offers
   * the ones not yet in _openedSchemas.
   */
  private List<Object> _allSchemas;
  /**
   * Holds the schemas added with the plus button; an entry is removed by matching its toString
   * against the removed node's label.
   */
  private List<Object> _openedSchemas;
  private SchemaTreeNode _treeRoot;
  /**
   * This node for the connection's own schema is added in init, and the minus button refuses to
   * remove a schema node with this name.
   */
  private SchemaTreeNode _currentSchemaNode;
  private SchemasTreeModel _treeModel;
  private LoadTablesTable _loadTable;
  private TimesTenPassthrough _passthrough;
  
  //for loading schema
  private SchemaProvider provider;
  
  /**
   * Set at the end of init, so later onEntry calls, for example after moving back and forward in
   * the wizard, keep the built UI and the tree state.
   */
  private boolean initialized;
  
  /*
   * Advanced mapping variables
   */
  private boolean advancedMapping;
  /**
   * Created on the first advanced mapping and reused afterwards; onExit frees its resources after
   * it starts the load.
   */
  private Analyzer analyzer;
  
   /**
    * Read from the context on each onEntry; every newly generated row copies its parallel-load
    * count from here.
    */
   private LoadOptions loadOptions;
     /**
      * Kept from the last onEntry so that executeAdvancedMapping can read the analysis parameters
      * and updateOnFinish can set READY and advance the wizard.
      */
     private TraversableContext dataContext;
	public TraversableContext getDataContext()
	{
		return dataContext;
		
	}
  
  /**
   * Runs once, from onEntry, and builds the whole page: the schema tree with the connection's own
   * schema under a root node, the plus and minus buttons above the tree, and the load table to the
   * right of a split pane. It then fills _allSchemas from the provider and starts loading the
   * tables of the connection's schema in the background.
   */
  private void init(DBObject object)
  {
	  setLayout(new BorderLayout());
	  _dbObject = object;
	  // Created before the tree is loaded, because every Oracle query from loadSchemaNodeTable and
	  // obtainTableConstraints goes through this passthrough.
	  _passthrough = new TimesTenPassthrough(_dbObject);
	  //schema provider
	  provider =new LoadSchema(_dbObject);
	
	  /*
	   * Construct tree root and put current schema on tree
	   */
	  _treeRoot = new SchemaTreeNode(Messages.getString("LoadTablesFromOracle.schemas"),1, null); //$NON-NLS-1$
	  // The connection's own schema becomes a child of the root before any schema from the
	  // provider is known.
	  _currentSchemaNode = new SchemaTreeNode(_dbObject.getSchemaName(),2, null);
	  _treeRoot.add(_currentSchemaNode);
	  // A LinkedList keeps schemas in the order they were reported, and the selection combo shows
	  // them in that order.
	  _allSchemas = new LinkedList<Object>();
	  _openedSchemas = new LinkedList<Object>();
	  
	  
	  
	  _plusButton = new JButton("+");
	  _lessButton = new JButton("-");
	  
	  _buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	  _buttonPanel.add(_plusButton);
	  _buttonPanel.add(_lessButton);
	  
	  _leftPanel = new JPanel(new BorderLayout());
	  
	  _loadTable = new LoadTablesTable(this,_dbObject);
	  _loadPanel = new LoadPanel(_loadTable,false);
	  _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	  _leftPanel.add(_buttonPanel,BorderLayout.NORTH);
	  _treeModel = new SchemasTreeModel(_treeRoot);
	  _tree = new SchemaTreePanel(_treeModel);
	  
	  _tree.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	  
	  _scrollTree = new JScrollPane(_tree);
	  _leftPanel.add(_scrollTree,BorderLayout.CENTER);
	  _splitPane.setLeftComponent(_leftPanel);
	  _splitPane.setRightComponent(_loadPanel);	  
	  _splitPane.setDividerLocation(160);
	  _splitPane.setContinuousLayout(true);
	  add(_splitPane,BorderLayout.CENTER);
	  
	  _plusButton.addActionListener(this);
	  _lessButton.addActionListener(this);
	  // Whatever the provider has put into the list by the time getSchemas returns is merged into
	  // _allSchemas without duplicates.
	  if(provider != null)
	  {
	    List<Object> list = new ArrayList<Object>();
	    provider.getSchemas(list, this);
	    for (Object o : list)
	    {
	      if(!_allSchemas.contains(o))
	        _allSchemas.add(o);
	      if(_allSchemas.isEmpty())
	        _plusButton.setEnabled(false);
	    }
	  }
	  // The connection's own schema is filled with its tables right away; other schemas wait until
	  // they are chosen with the plus button.
	  loadSchemaNodeTable(_currentSchemaNode);
	  
      //Initialize the system property of number of parallel data load tasks
      if (System.getProperty("oracle.dbtools.raptor.timesten.maxparallelloads") ==
          null)
      {
        // The property is set only when it is absent, so a value set as a system property before
        // this runs takes precedence.
        System.setProperty("oracle.dbtools.raptor.timesten.maxparallelloads",
                           String.valueOf(16));
      }

	  initialized = true;
  }
  
  /**
   * Merges the given names into _allSchemas with a contains check, so a name reported twice is
   * kept once.
   */
  public void loadSchema(List<Object> list)
  {
    for (Object o : list)
    {
      if(!_allSchemas.contains(o))
        _allSchemas.add(o);
    }
    // The provider reads its schemas in the background and hands them over here; with none,
    // there is nothing to add.
    if(_allSchemas.isEmpty())
      _plusButton.setEnabled(false);
  }
  
  /**
   * Replaces the children of a schema node with that owner's tables from Oracle's ALL_TABLES,
   * narrowed by the node's filter when one is set. The old children are removed at once on the
   * calling thread. The query runs in doInBackground, and each table node is added through
   * invokeLater because the Swing tree model must be changed on the event thread.
   */
  private void loadSchemaNodeTable(final SchemaTreeNode node)
  {
	  final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
	  		LoadSelectedTraversablePanel.this,
	  		Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$
	  
	  // Clearing and reloading first makes the node show empty while the query runs, and keeps a
	  // repeated load (after a filter change) from listing tables twice.
	  node.removeAllChildren();
	  _treeModel.reload(node);
	  @SuppressWarnings("unchecked")
      SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>()
	  {
		@Override
		protected Void doInBackground() throws Exception {
         waitDialog.display();
		  try{
			  List<Object []> elements;
			  String query;
			  if(node.getFilter()==null)
			  {
				  // The owner is the node label verbatim, so the match against ALL_TABLES.OWNER is
				  // on that exact text.
				  query = "SELECT table_name FROM all_tables WHERE owner = '#user#'".replace("#user#",node.getLabel()); //$NON-NLS-1$ //$NON-NLS-2$
			  }
			  else
			  {
				  // The filter text is appended after table_name as it stands;
				  // FilterPanel.getFilter produces an operator followed by a quoted literal, such
				  // as LIKE '%EMP%'.
				  query = "SELECT table_name FROM all_tables WHERE owner = '#user#' AND table_name #filter#".replace("#user#",node.getLabel()).replace("#filter#", node.getFilter()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			  }
			  elements = _passthrough.executeQueryOnOracle(query);
			  for(Object[] element:elements )
			  {
				  // Only the first column, TABLE_NAME, is read from each result line.
				  final String nodeName=element[0].toString();
				  SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() 
					{		    	
				        // A name starting with an ASCII letter is used bare; any other name, such
				        // as 1SALES or _TMP, is wrapped in double quotes, and helpLoadTable later
				        // puts the label into its SELECT as it stands.
				        if(nodeName.matches("[A-Za-z].*"))
				        	node.add(new SchemaTreeNode(nodeName,3,node.getLabel()));
				        else
				        	node.add(new SchemaTreeNode("\""+nodeName+"\"", 3,node.getLabel()));
				        // Reloading after each add makes tables appear as they arrive, at the cost
				        // of one model refresh per table.
				        _treeModel.reload(node);
					}
				  });
			  }
			  
		  }catch(SQLException ex){
        _logger.log(Level.SEVERE,"Error while loading tables into schema", ex); //$NON-NLS-1$
        // Error code 15022 gets the fixed localized text under
        // LoadTablesFromOracle.errorWithOraclePassword. Any other error is passed through
        // TTSQLExceptionScrubber, together with the passthrough's connection and last error, for a
        // readable message.
        if (ex.getErrorCode() == 15022)
        {
          MessageDialog.error(null,
        		  Messages.getString("LoadTablesFromOracle.errorWithOraclePassword"),
        		  Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
        }
        else {
        	MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_passthrough.getConnection(), _passthrough.getLastError(), ex),Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
        }
			  
		  }
          return null;
		}
		
		@Override
		protected void done() {
			// The invokeLater tasks were posted before done, so they have run by the time done
			// reloads the node; done runs whether or not doInBackground threw, so the wait dialog
			// is always closed.
			_treeModel.reload(node);
			waitDialog.close();
		}
		  
	  };
      worker.execute();
	  
  }
  
  /**
   * Loads one table node on a background thread, where helpLoadTable turns it into a SELECT *
   * query and a generated load row. A SQLException is kept by the SwingWorker because done never
   * calls get; in the plain path the error dialog comes from generateTableSchemaFromOracleQuery
   * itself.
   */
  @SuppressWarnings("unchecked")
  private void loadTable(final SchemaTreeNode node)
  { 
	  final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
		  		LoadSelectedTraversablePanel.this,
		  		Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$
	  
	  
	  SwingWorker<Void, Void> worker = new SwingWorker<Void,Void>()
	  {
		@Override
		protected Void doInBackground() throws Exception {
		  waitDialog.display();
		  helpLoadTable(node);
		  return null;
		}
		
		@Override
		protected void done() {
			waitDialog.close();
		}
	  };
	  worker.execute();
  }
  
  /**
   * Loads every table under a schema node into the TimesTen user typed in the load-all dialog, one
   * table after another on a single background thread.
   */
  @SuppressWarnings("unchecked")
  private void loadAllTables(final SchemaTreeNode node, final String timestenUsername)
  {
	  final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
		  		LoadSelectedTraversablePanel.this,
		  		Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$
	  
	  SwingWorker<Void, Void> worker = new SwingWorker<Void,Void>()
	  {
		@Override
		protected Void doInBackground() throws Exception 
		{
		  waitDialog.display();
		  if(node.isSchema())
	      {
	        // The depth-first enumeration visits the schema node itself as well as its tables;
	        // helpLoadTable ignores any node that is not a table.
	        Enumeration e = node.depthFirstEnumeration();
	        SchemaTreeNode loadNode = null;
	        try
	        {
	          while(e.hasMoreElements())
	          {
	            loadNode = (SchemaTreeNode) e.nextElement();
	            // The TimesTen user is stored on the node only for one helpLoadTable call and
	            // cleared in finally, so a later single-table load falls back to the Oracle owner.
	            loadNode.setLoadAllSchema(timestenUsername);
	            try
	            {
	              helpLoadTable(loadNode);
	            }
	            finally
	            {
	              loadNode.setLoadAllSchema(null);
	            }
	          }
	        }
	        catch(SQLException ex)
	        {
	          // The first failing table ends the loop, so the tables after it are not loaded; in
	          // the plain path its error dialog has already been shown.
	          return null;
	        }
	      }
	      return null;
		}
		
		@Override
		protected void done() 
		{
			waitDialog.close();
		}
	  };
      worker.execute();
  }
  
  public void setPassthrough(TimesTenPassthrough pTimesTenPassthrough)
  {
    _passthrough =pTimesTenPassthrough;
  }
  
  /**
   * Reads the enabled, validated primary (P), foreign (R) and unique (U) constraints of the row's
   * Oracle table and attaches them to the row, one Constraint per name with its columns. The query
   * returns one line per constraint column, ordered by type, name and position, and an equal
   * constraint already on the row is reused. So a key PK_EMP on ID (position 1) and DEPT_ID
   * (position 2) arrives as two lines that build one Constraint holding both columns.
   */
  public void obtainTableConstraints(LoadTableRow row) throws SQLException
  {
	try
	{
	  String query = "SELECT AC.CONSTRAINT_NAME, AC.CONSTRAINT_TYPE, AC.R_CONSTRAINT_NAME, ACC.COLUMN_NAME, ACC.POSITION FROM ALL_CONSTRAINTS AC, ALL_CONS_COLUMNS ACC WHERE AC.OWNER = '#owner#' AND AC.STATUS = 'ENABLED' AND AC.VALIDATED = 'VALIDATED' AND AC.TABLE_NAME = '#table#' AND AC.OWNER = ACC.OWNER AND AC.CONSTRAINT_NAME = ACC.CONSTRAINT_NAME  AND AC.CONSTRAINT_TYPE IN ('P', 'R', 'U') ORDER BY AC.CONSTRAINT_TYPE, AC.CONSTRAINT_NAME, ACC.POSITION";
	  query = query.replace("#owner#", row.getOracleUser()); //$NON-NLS-1$
	  query = query.replace("#table#", row.getOracleTable()); //$NON-NLS-1$
	  List<Object[]> list = _passthrough.executeQueryOnOracle(query);
	  for(Object[] os : list)
	  {
		  String constraintName = (String) os[0];	  
		  String constraintType = (String) os[1]; 
		  ConstraintType type=ConstraintType.NONE;
		  if(null != constraintType)
		  {
			  if(constraintType.equalsIgnoreCase("P")) //$NON-NLS-1$
			  {
				  type=ConstraintType.PRIMARY;
			  }
			  else if(constraintType.equalsIgnoreCase("R")) //$NON-NLS-1$
			  {
				  type=ConstraintType.FOREIGN;
			  }
			  else if(constraintType.equalsIgnoreCase("U")) //$NON-NLS-1$
			  {
				  type=ConstraintType.UNIQUE;
			  }
		  }
		  // R_CONSTRAINT_NAME names the key that a foreign key refers to and is null for primary
		  // and unique keys; checkReferencedTables later resolves foreign keys by that name.
		  Constraint constraint = new Constraint(constraintName, type, (String) os[2]);
	
		  String column = (String) os[3];	  
		  // POSITION is cast to BigDecimal, as the passthrough returns it for this numeric column.
		  int position =((BigDecimal) os[4]).intValue();
		  // Reuse depends on Constraint's equality and on getConstraint returning the stored
		  // instance, so columns accumulate on the object the row holds.
		  if(row.getConstraints()!=null && row.getConstraints().contains(constraint))
		  {
			  constraint=row.getConstraint(constraint);
		  }
		  else
		  {
			  row.addConstraint(constraint);
		  }
		  // The contains check keeps a column from being added twice when constraints for the same
		  // row are read again.
		  if(!constraint.containsColumn(column, position))
			  constraint.addColumn(column, position);
	  }
	  // Sorting uses Constraint's natural order, so the row lists its constraints in that order
	  // whatever order they were read in.
	  if(row.getConstraints()!=null)
		  Collections.sort(row.getConstraints());
	}catch(SQLException e)
	{
	    _logger.log(Level.SEVERE,"Couldn't get table constraints",e); //$NON-NLS-1$
	    throw e;
	}
 }
  
  /**
   * Used by the custom query dialog, this form takes the Oracle user from the connection's
   * metadata, which is the user the connection logged in as.
   */
  private void generateTableSchemaFromOracleQuery(String timesTenUser, String timesTenTable, String selectQuery) throws SQLException
  {
	  String oracleUser;
	  Connection con = _dbObject.getConnection();
      oracleUser = con.getMetaData().getUserName();
	  generateTableSchemaFromOracleQuery(timesTenUser, timesTenTable, selectQuery,oracleUser);
  }
 
  /**
   * Turns one Oracle SELECT into load table rows. With advanced mapping the Analyzer builds the
   * row. Otherwise ttTableSchemaFromOraQueryGet is called with the owner, table and query, and
   * each line it returns becomes a LoadTableRow carrying that line's first column. In grid mode
   * the last row made also gets its Oracle table, Oracle user and constraints, and foreign-key
   * links are rechecked without prompting. Errors are shown in a dialog and rethrown.
   */
  private void generateTableSchemaFromOracleQuery(String pTimesTenUser, String pTimesTenTable, String pSelectQuery,String pOracleUser) throws SQLException
  {
	  LoadTableRow row;
	  if(advancedMapping)
		  executeAdvancedMapping(pTimesTenUser, pTimesTenTable, pSelectQuery, pOracleUser);	    
	  else
	  {	  
          Connection con = null;
		  String query;	  
		  Statement s = null;
		  ResultSet rs;
		  try{
            con = _dbObject.getConnection();
            // Connections.lock is paired with unlock in finally, so every exit path releases the
            // connection, including a failed createStatement.
            Connections.getInstance().lock(con);
			s = con.createStatement();	  
			query = "call ttTableSchemaFromOraQueryGet('#owner#','#table#','#query#');"; //$NON-NLS-1$
			// Each value goes through Common.doubleSingleQuotedString before substitution; the
			// query passes false and the two names pass true as its second argument.
			query = query.replace("#query#", Common.doubleSingleQuotedString(pSelectQuery, false)); //$NON-NLS-1$
			query = query.replace("#table#", Common.doubleSingleQuotedString(pTimesTenTable, true)); //$NON-NLS-1$
			query = query.replace("#owner#", Common.doubleSingleQuotedString(pTimesTenUser, true)); //$NON-NLS-1$
			rs = s.executeQuery(query);
			row = null;
			// One LoadTableRow is made per returned line; row ends up holding the last one, and
			// only that row gets the grid processing below.
			while(rs.next())
			{
				row = new LoadTableRow(pTimesTenUser, pTimesTenTable, pSelectQuery, rs.getString(1));
				_loadTable.addRow(row);
				row.setParallelLoads(loadOptions.getParallelLoads());
			}
			// In grid mode the Oracle table is parsed back out of the SELECT by
			// Common.getOracleTableFromQuery, because the constraint query needs both owner and
			// table.
			if(null!=row && Common.isGrid())
			{
				row.setOracleTable(Common.getOracleTableFromQuery(row.getSelectQuery()));
				row.setOracleUser(pOracleUser);
				obtainTableConstraints(row);
				checkReferencedTables(false);
			}
		  }catch(SQLException ex){
			_logger.log(Level.SEVERE,"Couldn't get select query while loading", ex); //$NON-NLS-1$
			//scrubbing and getting user friendly message
			StringBuffer msgs = new StringBuffer();
			// Walks the whole getNextException chain and adds one message line per exception,
			// skipping any exception with error code 2207.
			for (SQLException i = ex; i != null; i = i.getNextException()) 
			{	
			  if (2207 == i.getErrorCode())
			    continue;
			  
			  msgs.append(TTSQLExceptionScrubber.getInstance()
			                    .getMessage(con, s != null ? s.toString() : "", i) + "\n");
			}
			MessageDialog.error(this, msgs.toString(), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$ 
			// Rethrown after the dialog so that loadAllTables stops and onEntry logs the failed
			// row.
			throw ex;
          } 
	      finally
	      {
	        try
	        {
	          if(s != null)
	            s.close();
	        }
	        catch (SQLException e)
	        {
	          _logger.log(Level.SEVERE,"Error on closing statement",e); //$NON-NLS-1$
	        }
	        if (con != null)
	        {
	          Connections.getInstance().unlock(con);
	        }
	      }
	  }
  }
  
  /**
   * Builds the row for an advanced mapping with the shared Analyzer. A non-null status in the
   * row's analysis data counts as an error: it is shown and the row is not added. Otherwise the
   * row gets the current parallel-load count, is added, and in grid mode gets its constraints just
   * as in the plain path.
   */
  private void executeAdvancedMapping(String pTimesTenUser, String pTimesTenTable, String pSelectQuery, String pOracleUser) throws SQLException
  {
	 if(analyzer==null)
		 analyzer = new Analyzer(_dbObject);
    // The parameters are read from the context on every call, so the values currently in the
    // context are always the ones used.
    analyzer.setAnalysisParameters((AnalysisParam)dataContext.get("ANALYSISPARAM")); //$NON-NLS-1$
	 LoadTableRow row = analyzer.getTable(pTimesTenUser, pTimesTenTable, pSelectQuery, pOracleUser);
	 if(row!=null)
	 {
		 if(row.getAnalysisData()!=null && row.getAnalysisData().getStatus()!=null)
		 {
			 MessageDialog.error(this, row.getAnalysisData().getStatus(), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
			 return;
		 }
		 row.setParallelLoads(loadOptions.getParallelLoads());
		 _loadTable.addRow(row);
		 if(Common.isGrid())
		 {
				row.setOracleTable(Common.getOracleTableFromQuery(row.getSelectQuery()));
				row.setOracleUser(pOracleUser);
				obtainTableConstraints(row);
				checkReferencedTables(false);
		 }
	 }
  }
  
  /**
   * Builds the load for a single table node. The SELECT is SELECT * from owner.table, using the
   * node's schema and label, and the TimesTen table takes the same label. The TimesTen user is the
   * load-all user when one is set, otherwise the Oracle owner. For example, table EMP under schema
   * HR with no load-all user gives row HR.EMP, fed by SELECT * from HR.EMP.
   */
  private void helpLoadTable(SchemaTreeNode node) throws SQLException
  {
	  if(node.isTable())
	  {
		  String timesTenUser = node.getLoadAllSchema();
		  String oracleOwner = node.getSchema();
		  String oracleTable = node.getLabel();
		  String selectQuery;
		  if(timesTenUser==null)
		  {
			  timesTenUser = oracleOwner;
		  }
		  
		  selectQuery = "SELECT * from #schema#.#tableName#".replace("#tableName#", oracleTable).replace("#schema#", oracleOwner); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		  generateTableSchemaFromOracleQuery(timesTenUser, oracleTable,selectQuery,oracleOwner);
	  }	  
  }
  
  /**
   * Runs the custom dialog's TimesTen user, table and query through
   * generateTableSchemaFromOracleQuery on a background thread while the wait dialog shows.
   */
  private void loadCustomQueryRow(final String schema, final String table, final String query)
  {
	  final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
		  		LoadSelectedTraversablePanel.this,
		  		Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$

	  @SuppressWarnings("unchecked")
      SwingWorker<Void, Void> worker = new SwingWorker<Void,Void>()
	  {
		@Override
		protected Void doInBackground() throws Exception 
		{
		  waitDialog.display();
		  generateTableSchemaFromOracleQuery(schema, table, query);
		  
		  return null;
		}
		
		@Override
		protected void done() 
		{
			waitDialog.close();
		}
	  };
	  worker.execute();
  }
  
  /**
   * Returns the schemas of _allSchemas not yet in _openedSchemas, in _allSchemas order.
   */
  private List<Object> getNotOpenedSchemas()
  {
	  List<Object> list = new LinkedList<Object>();
	  for(Object o : _allSchemas)
	  {
		  if(!_openedSchemas.contains(o))
			  list.add(o);
	  }
	  return list;
  }
  
  /**
   * Removes only the first opened schema whose toString equals the name; the node label was built
   * from that same toString, so the two match.
   */
  private void removeOpenedSchema(String schema)
  {
	  for(int i=0; i<_openedSchemas.size();i++)
	  {
		  if(_openedSchemas.get(i).toString().equals(schema))
		  {
			  _openedSchemas.remove(i);
			  return;
		  }
	  }
  }
  
  /**
   * The plus button opens a combo of unopened schemas, adds the chosen one under the root and
   * loads its tables. The minus button removes the selected schema node, unless it is a non-schema
   * node or the connection's own schema (compared ignoring case). Removing a schema re-enables
   * plus, since that schema can be chosen again.
   */
  @Override
  public void actionPerformed(ActionEvent e) 
  {
	if(e.getSource()==_plusButton)
	{
		SelectSchemaPanel panel = new SelectSchemaPanel();
		JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.chooseSchema"), null);  //$NON-NLS-1$
		dialog.setButtonMask(3);
		if(dialog.runDialog())
		{
			Object schema = panel.getSchema();
			if(schema!=null)
			{
				_openedSchemas.add(schema);
				// Plus is disabled as soon as every known schema is open, so the chooser is not
				// opened empty after the last schema is picked.
				if(getNotOpenedSchemas().isEmpty())
					_plusButton.setEnabled(false);
				SchemaTreeNode node = new SchemaTreeNode(schema.toString(),2, null);
				_treeRoot.add(node);
				_treeModel.reload(_treeRoot);
				
				loadSchemaNodeTable(node);	
			}
		}
	}
	else if(e.getSource()==_lessButton)
	{
		// getSelectionPath returns null when nothing is selected, so that case does nothing.
		if(_tree.getSelectionPath() != null && _tree.getSelectionPath().getPath().length > 0)
		{
			SchemaTreeNode node = (SchemaTreeNode) _tree.getSelectionPath().getLastPathComponent();
			if(node.isSchema() && !node.toString().equalsIgnoreCase(_dbObject.getSchemaName()))
			{
				_treeModel.removeNodeFromParent(node);
				removeOpenedSchema(node.toString());
				_plusButton.setEnabled(true);
			}		
		}
	}
  }
  
  /**
   * A plain DefaultTreeModel subclass; node changes go through its reload and removeNodeFromParent
   * so that the tree view is notified.
   */
  private class SchemasTreeModel extends DefaultTreeModel
  {
  
    private static final long serialVersionUID = 1L;

    public SchemasTreeModel(TreeNode treeNode)
	{
		super(treeNode);
	}
  }
  
  /**
   * Shows the schema tree and its context menu. The menu is rebuilt each time it opens to match
   * the chosen node: load all plus apply filter or remove filter for a schema, load for a table,
   * and custom query for the root. Menu actions call back into the outer panel's loaders, and a
   * flag blocks the menu while the panel's controls are disabled.
   */
  private class SchemaTreePanel extends JTree implements ActionListener, TreeWillExpandListener
  {
	  private static final long serialVersionUID = 1L;
	private JPopupMenu _menu;
	  private JMenuItem _load;
	  private JMenuItem _loadAll;
	  private JMenuItem _filter;
	  private JMenuItem _removeFilter;
	  private JMenuItem _custom;
	  /**
	   * The node the menu was opened for; menu actions act on this node, not on the tree selection
	   * at the time of the click.
	   */
	  private SchemaTreeNode _selectedNode;
	  private boolean enabledComponents;
	  
	  public SchemaTreePanel(SchemasTreeModel model)
	  {
		super(model);
	
		MouseAdapter mouseAdapter = new MouseAdapter() {
		  @Override
		  public void mousePressed(MouseEvent e) {
		    // Both press and release are checked because platforms differ in which of the two
		    // events is the popup trigger.
		    if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger())
		    {
		      displayPopUp(e);
		    }		    
		  }
		  
		  @Override
		  public void mouseReleased(MouseEvent e) {
		    if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger())
		    {
		      displayPopUp(e);
		    }   
		  }
		};
		addMouseListener(mouseAdapter);
		_menu = new JPopupMenu();
	    setCellRenderer(new TreeIconRenderer());
	    setupMenuItems();
	    this.addTreeWillExpandListener(this);
	    // Shift+F10 (on key release) and the context-menu key open the same menu from the
	    // keyboard, placed at the selected node.
	    KeyStroke kE = KeyStroke.getKeyStroke(KeyEvent.VK_F10,ActionEvent.SHIFT_MASK,true);
	    KeyStroke kA = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
	    KeyStroke escapeKS = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
	    ActionListener pAL = new ActionListener() 
	    {
          @Override
          public void actionPerformed(ActionEvent e) {
            displayPopup();           
          }
        };
        registerKeyboardAction(pAL,kE,JComponent.WHEN_FOCUSED);
        registerKeyboardAction(pAL,kA,JComponent.WHEN_FOCUSED);
        
        ActionListener escapePAL = new ActionListener() {
          
          @Override
          public void actionPerformed(ActionEvent e) 
          {
        	  _menu.setVisible(false);
          }
        };
        
        // Escape is bound on the menu itself so that it closes the menu while the menu has focus.
        _menu.registerKeyboardAction(escapePAL, escapeKS, JComponent.WHEN_FOCUSED);
      
        enabledComponents=true;
	  }
	  
	  private void setupMenuItems()
	  {
		_custom = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.custom"),_menu); //$NON-NLS-1$
		_load = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.load"),_menu); //$NON-NLS-1$
		_loadAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.loadAll"),_menu); //$NON-NLS-1$
		_filter   = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.applyFilter"),_menu); //$NON-NLS-1$
		_removeFilter = new  ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.removeFilter"),_menu); //$NON-NLS-1$
		_custom.addActionListener(this);
		_load.addActionListener(this);
		_loadAll.addActionListener(this);
		_filter.addActionListener(this);
		_removeFilter.addActionListener(this);
	  }
	  
	  /**
	   * For a right click, the row nearest the pointer is selected first so that the menu refers
	   * to what was clicked.
	   */
	  private void displayPopUp(MouseEvent e)
	  {
		if(!enabledComponents)
		  return;
		this.setSelectionRow(this.getClosestRowForLocation(e.getX(),e.getY()));
		TreePath[]paths = this.getSelectionModel().getSelectionPaths();
		// Only a single selected path gets a menu; with several selected, nothing is shown.
		if(paths.length == 1)
		{
			_selectedNode = (SchemaTreeNode) paths[0].getLastPathComponent();
			_menu.removeAll();
			// A schema gets apply filter or remove filter depending on whether a filter is set, so
			// the two never appear together.
			if(_selectedNode.isSchema())
			{
				_menu.add(_loadAll);
				if(_selectedNode.getFilter()==null)
					_menu.add(_filter);
				else
					_menu.add(_removeFilter);
			}	
			if(_selectedNode.isTable())
				_menu.add(_load);
			// Both branches show the menu; the root branch first adds the custom query item, which
			// is the root's only entry.
			if(!_selectedNode.isRoot())
			{
				_menu.show(e.getComponent(), e.getX(), e.getY());
			}
			else
			{
				_menu.add(_custom);
				_menu.show(e.getComponent(), e.getX(), e.getY());
			}			
		}
	  }
	  
	  private void displayPopup()
	  {
        if(!enabledComponents)
          return;
        TreePath[]paths = this.getSelectionModel().getSelectionPaths();
        if(paths.length == 1)
        {
            _selectedNode = (SchemaTreeNode) paths[0].getLastPathComponent();
            _menu.removeAll();
            // getPathBounds gives the node's rectangle in tree coordinates, so the menu opens at
            // the node rather than at a mouse position.
            Rectangle bounds = this.getPathBounds(paths[0]);
            if(_selectedNode.isSchema())
            {
                _menu.add(_loadAll);
                if(_selectedNode.getFilter()==null)
                    _menu.add(_filter);
                else
                    _menu.add(_removeFilter);
            }   
            if(_selectedNode.isTable())
                _menu.add(_load);
            if(!_selectedNode.isRoot())
            {
                _menu.show(this, bounds.x, bounds.y);
            }
            else
            {
                _menu.add(_custom);
                _menu.show(this, bounds.x, bounds.y);
            }           
        }
      }
	  
	  /**
	   * Runs the chosen menu item against _selectedNode. Load starts a single-table load. Custom
	   * query opens an editor dialog whose own OK button starts the load and closes the dialog.
	   * Load all asks for a TimesTen user and rejects an empty one. Apply filter stores the new
	   * filter and reloads the schema; remove filter clears it and reloads.
	   */
	  @Override
	public void actionPerformed(ActionEvent e) 
	  {
		if(e.getSource()==_load)
		{
		  loadTable(_selectedNode);
		}
		else if(e.getSource()==_custom)
		{
		  	final CustomPanel customPanel = new CustomPanel(); 
		  	JEWTDialog dialog = UIUtils.createPanelDialog(customPanel, Messages.getString("LoadTablesFromOracle.customQuery"), null);  //$NON-NLS-1$
		  	// The mask supplies only the cancel button; OK is a custom button whose listener runs
		  	// loadCustomQueryRow and disposes the dialog directly.
		  	dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
		    JButton customButton = new JButton();
		    dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton"))); //$NON-NLS-1$
		    dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton"))); //$NON-NLS-1$
		    customButton.setText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton"))); //$NON-NLS-1$
		    customButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton"))); //$NON-NLS-1$
		    customButton.addActionListener(new ActionListener()
		    {

              @Override
              public void actionPerformed(ActionEvent e) 
              {
               LoadSelectedTraversablePanel.this.loadCustomQueryRow(customPanel.getUserName(),customPanel.getTableName(),customPanel.getQuery());
               dialog.dispose();
              }
		    });
		    dialog.addCustomButton(customButton);
		    dialog.setVisible(true);
		}
		else if(e.getSource()==_loadAll)
		{
			final UsernamePanel panel = new UsernamePanel();
			JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.timestenUsername"), null);  //$NON-NLS-1$
			dialog.setButtonMask(3);
			dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton"))); //$NON-NLS-1$
			dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton"))); //$NON-NLS-1$
		    dialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton"))); //$NON-NLS-1$
			dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton"))); //$NON-NLS-1$
			if(dialog.runDialog())
			{
				final String userName = panel.getUserName();
				// UsernamePanel trims the entry, so a name of only blanks counts as empty.
				if(userName.length() == 0)
					MessageDialog.error(null,"USERNAME CANT BE EMPTY ",Messages.getString("TimesTen.common.error"),null); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				else
					loadAllTables(_selectedNode,userName);
			}
		}
		else if(e.getSource()==_filter)
		{
			final FilterPanel panel  = new FilterPanel();
			JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.filter"), null);  //$NON-NLS-1$
			dialog.setButtonMask(3);
			dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton"))); //$NON-NLS-1$
			dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton"))); //$NON-NLS-1$
			dialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton"))); //$NON-NLS-1$
			dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton"))); //$NON-NLS-1$
			if(dialog.runDialog())
			{
				// The filter stays on the node, so the next menu for it offers remove filter and
				// every later reload applies the filter.
				_selectedNode.setFilter(panel.getFilter());
				loadSchemaNodeTable(_selectedNode);
			}
		}
		else if(e.getSource()==_removeFilter)
		{
			_selectedNode.removeFilter();
			loadSchemaNodeTable(_selectedNode);
		}
	  }
      @Override
      public void treeWillExpand(TreeExpansionEvent e)
          throws ExpandVetoException
      {
      }
      @Override
      public void treeWillCollapse(TreeExpansionEvent e)
          throws ExpandVetoException
      {
          // Vetoing a collapse of the root keeps the list of schemas from being folded away.
          if((SchemaTreeNode)e.getPath().getLastPathComponent()==_treeRoot)
              throw new ExpandVetoException(e);
      }
      
      /**
       * Set by the outer setEnabledComponents, so no menu opens while the panel's controls are
       * disabled.
       */
      public void setEnabledComponents(boolean pEnabledComponents)
      {
        enabledComponents = pEnabledComponents;
      }
	  }
  
  
  /**
   * Dialog body holding one combo of the schemas not yet open; the list is taken once, when the
   * panel is built.
   */
  private class SelectSchemaPanel extends JPanel
  {
	
    private static final long serialVersionUID = 1L;
    private JPanel _contentPanel;
	private TT2ColGridBagConstraints constraint;
    private GridBagLayout _gridBag;
    private JComboBox<Object> _combo;
	  
	  public SelectSchemaPanel()
	  {
		_gridBag = new GridBagLayout();
		_contentPanel = new JPanel(_gridBag);
		add(_contentPanel);
		constraint = new TT2ColGridBagConstraints();
		constraint.new_row();
		JLabel label = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName")); //$NON-NLS-1$
		_gridBag.setConstraints(label, constraint);
		_contentPanel.add(label);
		constraint.col2();
		_combo = new JComboBox<Object>(getNotOpenedSchemas().toArray());
		_gridBag.setConstraints(_combo, constraint);
		_contentPanel.add(_combo);
	  }
	  
	  public Object getSchema()
	  {
		return _combo.getSelectedItem();
	  }
  }
  
  /**
   * Dialog body that asks for the TimesTen user the load-all action should use.
   */
  private class UsernamePanel extends JPanel
  {
    

    private static final long serialVersionUID = 1L;
    private JLabel _text  = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername")); //$NON-NLS-1$
	  private JTextField _user = new JTextField(20);
	  
	  public UsernamePanel()
	  {
		add(_text);
		add(_user);
	  }
	  
	  public String getUserName()
	  {
		return _user.getText().trim();
	  }
  }
  
  /**
   * Builds the table_name condition for a schema filter from an operator chosen in
   * Common.likeOptions and a typed value.
   */
  private class FilterPanel extends JPanel
  {
	  private static final long serialVersionUID = 1L;
	private JLabel _tableText = new JLabel(Messages.getString("LoadTablesFromOracle.tableName")); //$NON-NLS-1$
	  private JComboBox<String> _options = new JComboBox<String>(Common.likeOptions);
	  private JTextField _value;
	  
	  public FilterPanel()
	  {
		_options.setSelectedIndex(2);
		_value = new JTextField(10);
		add(_tableText);
		add(_options);
		add(_value);
	  }
	  
	  /**
	   * For an operator containing LIKE, a value without % is wrapped as %value%. So LIKE with EMP
	   * gives '%EMP%', LIKE with EMP% gives 'EMP%', and any other operator just quotes the value.
	   */
	  private String getValue()
	  {
		// single quotes are doubled so the value stays one SQL literal
		String text = _value.getText().replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
		if(_options.getSelectedItem().toString().contains("LIKE")) //$NON-NLS-1$
		{
			if(text.contains("%")) //$NON-NLS-1$
			{
				return "'"+text+"'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				return "'%"+text+"%'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
			return "'"+text+"'"; //$NON-NLS-1$ //$NON-NLS-2$
	  }
	  
	  /**
	   * The result, such as LIKE '%EMP%', goes right after table_name in the query built by
	   * loadSchemaNodeTable.
	   */
	  public String getFilter()
	  {
		return _options.getSelectedItem().toString()+" "+getValue(); //$NON-NLS-1$
	  }
  }
  
  /**
   * Dialog body for a custom load: TimesTen user and table fields, defaulting to the panel's
   * DBObject schema and name, a read-only Oracle user taken from the connection, and an SQL editor
   * for the SELECT.
   */
  private class CustomPanel extends JPanel
  {
    

    private static final long serialVersionUID = 1L;
    private BasicEditorPane _queryEditor;
	  private JLabel _queryEditorLable;
	  private JLabel _ttUsernameLabel;
	  private JLabel _tableNameLabel;
	  private JLabel _oraUsernameLabel;
	  private JTextField _ttUsernameJTF;
	  private JTextField _tableNameJTF;
	  private JTextField _oraUsernameJTF;
	  public String getUserName()
	  {
		return _ttUsernameJTF.getText();
	  }
	  public String getTableName()
	  {
		return _tableNameJTF.getText();
	  }
	  public String getQuery()
	  {
		return _queryEditor.getText();
	  }
	  public CustomPanel()
	  {
		setLayout(new GridBagLayout());
		_ttUsernameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername")); //$NON-NLS-1$
		_ttUsernameJTF = new JTextField(15);
		_tableNameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timesTenTableName")); //$NON-NLS-1$
		_tableNameJTF = new JTextField(15);
		_oraUsernameLabel = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName")); //$NON-NLS-1$
		_oraUsernameJTF = new JTextField(15);
		// The field is read-only and never read back; generateTableSchemaFromOracleQuery takes the
		// Oracle user from the connection's metadata again.
		_oraUsernameJTF.setEditable(false);
		_queryEditorLable = new JLabel(Messages.getString("LoadTablesFromOracle.selectQuery")); //$NON-NLS-1$
		_queryEditor = EditorFactory.createIdeEditorPane();
		((BasicDocument) _queryEditor.getDocument())
		        .setLanguageSupport(LanguageModule
		                .createSupportForFileType(".sql")); //$NON-NLS-1$
		_queryEditor.setPreferredSize(new Dimension(200, 200));
		_queryEditorLable.setVerticalAlignment(SwingConstants.TOP);
		_queryEditorLable.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		
		ResourceUtils.resLabel(_ttUsernameLabel, _ttUsernameJTF, Messages.getString("LoadTablesFromOracle.timestenUsername")); //$NON-NLS-1$
		ResourceUtils.resLabel(_oraUsernameLabel, _oraUsernameJTF, Messages.getString("LoadTablesFromORacle.schemaName")); //$NON-NLS-1$
		ResourceUtils.resLabel(_tableNameLabel, _tableNameJTF, Messages.getString("LoadTablesFromOracle.timesTenTableName")); //$NON-NLS-1$
		ResourceUtils.resLabel(_queryEditorLable, _queryEditor, Messages.getString("LoadTablesFromOracle.selectQuery")); //$NON-NLS-1$
		
		Insets insets = new Insets(2,2,2,2);
		add(_oraUsernameLabel,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insets,0,0));
		add(_oraUsernameJTF, new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insets,0,0));
		add(_ttUsernameLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insets,0,0));
		add(_ttUsernameJTF, new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insets,0,0));
		add(_tableNameLabel,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insets,0,0));
		add(_tableNameJTF,new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insets,0,0));
		add(_queryEditorLable,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,insets,0,0));
		add(_queryEditor,new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,insets,0,0));
		
		_tableNameJTF.setText(_dbObject.getObjectName());
		_ttUsernameJTF.setText(_dbObject.getSchemaName());
		// If the metadata call fails, the field stays empty and the dialog still opens.
		try
        {
          _oraUsernameJTF.setText(_dbObject.getConnection().getMetaData().getUserName());
        }
        catch (SQLException e)
        {
        }
	  }
	  
  }
  
  /**
   * Picks the icon by node kind after the super call has set the text, colors and selection state.
   */
  private class TreeIconRenderer extends DefaultTreeCellRenderer
  {

    private static final long serialVersionUID = 1L;

    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf,
			int row, boolean hasFocus) 
	{
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if(value instanceof SchemaTreeNode)
		{
			SchemaTreeNode node = (SchemaTreeNode) value;
			if(node.isRoot())
			{
				setIcon(Common.SCHEMA_FOLDER_ICON);
			}
			else if(node.isSchema())
			{
				setIcon(Common.SCHEMA_ICON);
			}
			else if(node.isTable())
			{
				setIcon(Common.TABLE_ICON);
			}
		}
		return this;
	}
  }

/**
 * Turns the plus and minus buttons and the tree's context menu on or off together.
 */
@Override
public void setEnabledComponents(boolean flag) 
{
  _plusButton.setEnabled(flag);
  _lessButton.setEnabled(flag);
  _tree.setEnabledComponents(flag);
}

/**
 * Closes the passthrough connection if it is still open, then the provider's connection; a
 * SQLException from either is logged.
 */
public void freeResources()
{
  try
  {
    if(!_passthrough.getConnection().isClosed())
      _passthrough.getConnection().close();
    provider.closeConnection();
  }
  catch(SQLException ex)
  {
    _logger.log(Level.SEVERE,"Can't close connection",ex); //$NON-NLS-1$
  }
}

/**
 * Called each time the wizard shows this page. It records the context and load options, decides on
 * advanced mapping by whether ANALYSISPARAM is present, and builds the UI on first entry. When the
 * context holds TABLES from an earlier visit, it regenerates every row in the background, so the
 * rows reflect the current options.
 */
@Override
public void onEntry(final TraversableContext pDataContext) 
{
	dataContext=pDataContext;
    pDataContext.getWizardCallbacks().wizardEnableButtons(true,true,false);
    // LOAD_OPTIONS is read again on each entry, so rows generated afterwards use the values
    // currently in the context.
    loadOptions = (LoadOptions)pDataContext.get("LOAD_OPTIONS");//$NON-NLS-1$
    // Decided on each entry; because onExit removes ANALYSISPARAM on a backward move, returning
    // without it makes later loads use the plain procedure call.
    advancedMapping = pDataContext.contains("ANALYSISPARAM"); //$NON-NLS-1$
    // init runs only once, so DBOBJECT is read only on the first entry.
    if(!initialized)
      init((DBObject) pDataContext.get("DBOBJECT")); //$NON-NLS-1$
    
 
    if(pDataContext.contains("TABLES")) //$NON-NLS-1$
    {
    
      final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
              LoadSelectedTraversablePanel.this, Messages
                      .getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$

      SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
      {

        @Override
        protected Void doInBackground() throws Exception
        {
          waitDialog.display();

          @SuppressWarnings("unchecked")
          List<LoadTableRow> rows =
            (List<LoadTableRow>) pDataContext.get("TABLES");//$NON-NLS-1$

          // Work on a copy, the table rows are deleted below
          rows = new ArrayList<LoadTableRow>(rows);

          // The table is cleared first so rows are not doubled. Rows are rebuilt only from their
          // TimesTen user, table, query and Oracle user, so other settings of the old rows are not
          // carried over.
          _loadTable.deleteAllRows();
          for (LoadTableRow row : rows)
          {
            try
            {
              // A failing row is logged and skipped, and the remaining rows are still rebuilt.
              generateTableSchemaFromOracleQuery(row.getTimesTenUser(),
                      row.getTimesTenTable(), row.getSelectQuery(), row
                              .getOracleUser());
            }
            catch (SQLException ex)
            {
              _logger.log(Level.SEVERE, "Couldn't rebuild table row", ex); //$NON-NLS-1$
            }
          }

          return null;
        }

        @Override
        protected void done()
        {         
          waitDialog.close();
        }

      };
      worker.execute();
    }
 
}

  /**
   * Runs when the wizard leaves the page. Unless READY is set, a forward move validates the rows,
   * stores them as TABLES, starts OracleTableLoader and vetoes the move. updateOnFinish later sets
   * READY and calls nextPage, and that second exit skips all of this. A backward move stores the
   * rows and drops ANALYSISPARAM. In every case the passthrough is put in the context for the next
   * page.
   */
  @Override
  public void onExit(TraversableContext pDataContext) throws TraversalException
  {
	  List<LoadTableRow> data;
	  List<String> names;
	  String name;
      if(pDataContext.get("READY") == null) //$NON-NLS-1$
      {
          if(pDataContext.getDirection()==TraversableContext.FORWARD_TRAVERSAL)
          {
        	  data = _loadTable.getData();
        	  if(data.size()==0)
        		  throw new TraversalException(Messages.getString("LoadTablesFromOracle.noTableSelected")); //$NON-NLS-1$
        	  names = new ArrayList<String>();
        	  // Rows are compared by their user.table text, and the message gives both 1-based
        	  // positions: rows HR.EMP, HR.DEPT, HR.EMP fail with positions 3 and 1.
        	  for(int i=0;i<data.size();i++)
        	  {
        		  name = data.get(i).getTimesTenUser()+"."+data.get(i).getTimesTenTable(); //$NON-NLS-1$
        		  if(names.contains(name))
        			  throw new TraversalException(MessageFormat.format(Messages.getString("LoadTablesFromOracle.repeatedTableName"), (i+1), names.indexOf(name)+1)); //$NON-NLS-1$
        		  names.add(name);
        	  }
        	  // In grid mode, checkReferencedTables may ask about foreign keys to unselected
        	  // tables and notLoadedParentTable about parents created without data; declining
        	  // either keeps the user on the page.
        	  if(Common.isGrid())
        	  {
        		  if(!checkReferencedTables(true))
        			  throw new TraversalException(null);
        		  if(notLoadedParentTable())
        			  throw new TraversalException(null);
        	  }		
    	      pDataContext.put("TABLES", data); //$NON-NLS-1$
              // The loader receives the load table and this panel; the page stays open while it
              // runs because of the exception thrown below.
              OracleTableLoader loader = new OracleTableLoader(_dbObject);
              loader.loadData(_loadTable, this);
              if(analyzer!=null)
                  analyzer.freeResources();
              // A TraversalException with no message vetoes leaving the page without showing any
              // text.
              throw new TraversalException(null);
          }
          else if(pDataContext.getDirection() == TraversableContext.BACKWARD_TRAVERSAL)
          {
        	  // Removing ANALYSISPARAM turns advanced mapping off after a backward move until it
        	  // is put in the context again.
        	  pDataContext.remove("ANALYSISPARAM"); //$NON-NLS-1$
        	  pDataContext.put("TABLES", _loadTable.getData()); //$NON-NLS-1$
          }
      }
      
      pDataContext.put("TIMESTENPASSTHROUGH", _passthrough); //$NON-NLS-1$
  }
  
  /**
   * Replaces the load table and reruns the grid reference checks without the missing-table prompt;
   * the result of the parent check is not used here.
   */
  public void loadReferences(LoadTablesTable loadTable)
  {
	  this._loadTable = loadTable;
	  checkReferencedTables(false);
	  notLoadedParentTable();
  }
  
  
  /*
   *check whatever all parent tables are loading without data iff child table is loading 
   */
  private boolean notLoadedParentTable()
  {
	  // Returns true when the user cancels a warning about a parent table created without data
	  // while a child table that refers to it loads data. A first pass marks each row as child
	  // when it has an active foreign key, or as parent when it has an active primary or unique
	  // key. Active means addConstraint() is true, as set by checkReferencedTables. A second pass
	  // checks each active foreign key of each child against its parent. The flags are only ever
	  // set here, never cleared.
	  LoadTableRow row;
	  LoadTableRow parent; 
	  List<LoadTableRow> table = _loadTable.getData();
	  List<Constraint> constraints;
	  for(int i=0;i<table.size();i++)
	  {
		  row = table.get(i);
		  constraints = row.getConstraints();
		  if(constraints==null)
			  continue;
		  for(int j=0;j<constraints.size();j++)
		  {
			  //determine whatever table is a parent or a child table
			  if(constraints.get(j).getConstraintType()==ConstraintType.FOREIGN && constraints.get(j).addConstraint())
			  {
				  row.setChildTable(true);
			  }
			  else if((constraints.get(j).getConstraintType()==ConstraintType.PRIMARY || constraints.get(j).getConstraintType()==ConstraintType.UNIQUE) && constraints.get(j).addConstraint())
		      {
		    	  row.setParentTable(true);		    	  
		      }
		  }		  
	  }
	  for(int i=0;i<table.size();i++)
	  {
	      row = table.get(i);
	      if(row.isChildTable())
	      {
	    	  constraints = row.getConstraints();
	    	  for(int j=0;j<constraints.size();j++)
	    	  {
	    		  // The parent is looked up by the foreign key's referenced TimesTen table name,
	    		  // filled in by setRTableName in checkReferencedTables; a key with no such name
	    		  // is skipped.
	    		  if(constraints.get(j).getConstraintType()==ConstraintType.FOREIGN && constraints.get(j).addConstraint())
	    		  {
	    			  String rTable = constraints.get(j).getRTableName();  
	    			  if(rTable!=null)
	    			  {
    					  parent = findParentTable(rTable);
	    				  if(parent!=null && parent.getCreateTableOnly() && row.getCreateTableOnly()==false)
	    				  {
						  	  // Any answer other than 1 stops the check and returns true at once,
						  	  // so later rows are not checked.
						  	  if(1 != MessageDialog.confirmOrCancel(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.parenTableNotLoaded"),parent.getTimesTenTable(),row.getTimesTenTable()), Messages.getString("TimesTen.common.warning"))) //$NON-NLS-1$
						  	  {
						  		  return true; 
						  	  }
	    				  }
	    			  }
	    		  }
	    	  }
	      }
	  }
	  return false;
  }
  
  /*
   * @param String referenceTable table name which is reference by a child table
   * @return row whic is parent of referenceTable
   */
  private LoadTableRow findParentTable(String referenceTable)
  {
	  // Returns the first row marked as a parent whose TimesTen table matches the name ignoring
	  // case, or null.
	  List<LoadTableRow> table = _loadTable.getData();
	  LoadTableRow row;
	  for(int i=0;i<table.size();i++)
	  {
		  row=table.get(i);
		  if(row.isParentTable() && row.getTimesTenTable()!=null && row.getTimesTenTable().equalsIgnoreCase(referenceTable))
		    return row;
	  }
	  return null;
  }
  
  
  /*
   * check and warn if referenced table name from foreign key is not found in selected tables 
   * and if referenced constraint is selected with its table , refer on it as refrencial constraint
   * Then if we have selected a table / foreign key refering to a selected constraint and the table
   * has the default distribution, we set its table distribution to REFERENCE
   * @param confirm whatever confirm window for missing foreign key table should appear
   */
  private boolean checkReferencedTables(boolean confirm)
  {
	  // Links foreign keys among the selected rows. It returns false only when confirm is true,
	  // some foreign key points at a constraint on no selected row, and the user cancels the
	  // warning. Constraints are indexed by name. For example, with rows DEPT (key DEPT_PK) and
	  // EMP (key EMP_FK referencing DEPT_PK), both keys become active, EMP_FK is linked to
	  // DEPT_PK, and EMP_FK gets DEPT's TimesTen table as its referenced table.
	  Hashtable<Constraint, String> foreignKeyContraints= new Hashtable<Constraint,String>();
	  Hashtable<String, Constraint> constraintName = new Hashtable<String,Constraint>();
	  Hashtable<String, String> constraintTableName = new Hashtable<String,String>();
	  List<LoadTableRow> data = _loadTable.getData();
	  LoadTableRow row;
	  List<Constraint> constraints;
	  Set<Constraint> set;
	  Iterator<Constraint> iter;
	  Constraint constraint;
	  for(int i=0; i<data.size();i++)
	  {
		row = data.get(i);
		constraints = row.getConstraints();
		if(constraints==null)
			continue;
		for(int j=0;j<constraints.size();j++)
		{
			if(constraints.get(j).getConstraintType()==ConstraintType.FOREIGN)
				foreignKeyContraints.put(constraints.get(j), row.getOracleTable());	
			// Both maps are keyed by constraint name only, so a later row overwrites an earlier
			// one that has a constraint of the same name.
			constraintName.put(constraints.get(j).getName(), constraints.get(j));
			constraintTableName.put(constraints.get(j).getName(), row.getTimesTenTable());
		}
	  }
	  StringBuilder builder=new StringBuilder();
	  int num=0;
	  set = foreignKeyContraints.keySet();
	  iter = set.iterator();
	  while(iter.hasNext())
	  {
		constraint = iter.next();
		// A foreign key is resolved when its R name matches a constraint of any selected row;
		// marking both ends active is what notLoadedParentTable and the distribution step below
		// rely on.
		if(constraintName.containsKey(constraint.getRName()))
		{
				//we add contraints
			constraint.setAddConstraint(true);
		    Constraint cons =constraintName.get(constraint.getRName());
		    cons.setAddConstraint(true);
			constraint.setRConstraint(cons);
		}
		else
		{
			// num counts unresolved foreign keys, not tables, so two such keys on one table add
			// that table's name to the message twice.
			num++;
			if(builder.length()==0)
				builder.append(foreignKeyContraints.get(constraint));
			else
				builder.append(", "+foreignKeyContraints.get(constraint)); //$NON-NLS-1$
		}
	  }
	  TableDistribution distribution;
	  for(int i=0; i<data.size();i++)
	  {
		row = data.get(i);
		// distribution starts as the row's current value and is written back unchanged unless a
		// REFERENCE distribution replaces it.
		distribution  = row.getTableDistribution();
	    if(row.isDefaultDistribution()) //if no specified distribution on a tabl set distribution REFERENCE
	    {
	      if(row.getConstraints()!=null)
	      {
	        for(Constraint cons:row.getConstraints())
	        {
	          if(cons.getConstraintType()==ConstraintType.FOREIGN && cons.addConstraint())
	          {
	            // A new REFERENCE distribution is made for each active foreign key, so with
	            // several keys the last one in the row's constraint order wins.
	            distribution = new TableDistribution(DistributionType.REFERENCE);
	            distribution.setForeignKey(cons);
	            cons.setRTableName(constraintTableName.get(cons.getRName()));
	          }
	          
	        }
	      }       
	    }
	    else
	    {
	    	if(row.getConstraints()!=null)
	        {
	        	for(Constraint cons:row.getConstraints())
	        	{
	        		if(cons.getConstraintType()==ConstraintType.FOREIGN && cons.addConstraint())
	        			cons.setRTableName(constraintTableName.get(cons.getRName()));
	        	}
	        }
	    }
	    row.setTableDistribution(distribution);
	  }
	  // The warning picks a singular or plural message by count and lists the Oracle tables;
	  // without confirm the links are still made, but nothing is asked.
	  if(num>0 && confirm)
	  {
		  if(1 != MessageDialog.confirmOrCancel(this, (num==1)?MessageFormat.format(Messages.getString("LoadTablesFromOracle.notSelectedTableWithRFK"),builder.toString()):MessageFormat.format(Messages.getString("LoadTablesFromOracle.notSelectedTablesWithRFK"),builder.toString()), Messages.getString("TimesTen.common.warning"))) //$NON-NLS-1$
			  return false;		  
	  }
	  return true;
  }
  
 
  /**
   * Returns the name of the wizard page that follows this one.
   */
  @Override
  public Object getExitTransition() 
  {
     return "LoadSummary"; //$NON-NLS-1$
  }
  
  @Override
  public LoadOptions getLoadOptions()
  {
    return loadOptions;
  }
  
  /*
   * It is used for refreshing rows while loading
   * @param int pIndex
   */
  public void refreshRow(int pIndex)
  {
	  // Forwards the index unchanged to the load table.
	  _loadTable.refreshRow(pIndex);
  }

  @Override
  public TimesTenPassthrough getPassthrough()
  {
    return _passthrough;
  }
  
  @Override
  public Component getLoadComponent()
  {
    return this;
  }

  @Override
  public void refreshTheCompleteTable()
  {
    _loadTable.refreshTheCompleteTable();
  }

  /**
   * READY is put before nextPage runs, and nextPage is queued on the event thread, so onExit sees
   * READY and lets the wizard move on without validating or loading again.
   */
  @Override
  public void updateOnFinish()
  {
  	dataContext.put("READY", 1);
    SwingUtilities.invokeLater(() -> dataContext.getWizardCallbacks().nextPage());
  }
}
