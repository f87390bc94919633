/*
 * Builds a wizard page where the user picks Oracle tables from a tree of schemas and turns each
 * pick into a load row for TimesTen. onEntry runs init once with the DBOBJECT from the wizard
 * context. init fills the schema list and starts filling the tree with the tables of the
 * connection's own schema. Tree queries and row generation run on SwingWorker threads behind a
 * progress monitor, and tree nodes are added back on the event thread. Right-clicking a node or
 * pressing a menu key opens a context menu whose items call the loaders. onExit checks the
 * collected rows and stores them, with the passthrough, in the context under TABLES and
 * TIMESTENPASSTHROUGH.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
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
import oracle.dbtools.raptor.timesten.utils.ValidatedTextField;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.help.HelpInfo;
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
 * Split pane with the schema tree and its +/- buttons on the left and the load table on the right.
 * The tree, the schema lists and the load table are shared between the outer class and the inner
 * panels, which reach them directly.
 */
public class SelectTablesTraversablePanel extends DefaultTraversablePanel
		implements ActionListener, ComponentEnabler
{

	/**
	 * The logger is keyed by the package name, so every class in the package that does the same
	 * logs to one logger.
	 */
	static private Logger _logger = Logger.getLogger(SelectTablesTraversablePanel.class.getPackage().getName());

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
	 * Every schema offered by the provider, without duplicates; getNotOpenedSchemas subtracts
	 * _openedSchemas from it to fill the + dialog.
	 */
	private List<Object> _allSchemas;
	/**
	 * Schemas the user added with the + button; the connection's own schema is never put here, so
	 * it never appears in the + list's exclusions and cannot be removed with -.
	 */
	private List<Object> _openedSchemas;

	private SchemaTreeNode _treeRoot;
	private SchemaTreeNode _currentSchemaNode; // Node representing schema of
												// current connection

	private SchemasTreeModel _treeModel;
	/**
	 * Receives one LoadTableRow per generated table; its rows are what onExit checks and hands to
	 * the next page.
	 */
	private LoadTablesTable _loadTable;

	/**
	 * Runs queries against Oracle for the tree, the row counts and the constraints; closed in
	 * freeResources and passed on to later pages in onExit.
	 */
	private TimesTenPassthrough _passthrough;

	private SchemaProvider provider;

	/**
	 * Set at the end of init so that returning to this page does not rebuild the panel or reload
	 * the tree.
	 */
	private boolean initialized;

	/**
	 * Builds the whole UI and needs the DBObject first, because the passthrough, the provider, the
	 * current schema label and the load table all read from it.
	 */
	private void init(DBObject dbObj)
	{
		setLayout(new BorderLayout());
		_dbObject = dbObj;
		_passthrough = new TimesTenPassthrough(_dbObject);
		provider = new LoadSchema(_dbObject);

		// Nodes are created with kind 1 for the root, 2 for schemas and 3 for tables everywhere in
		// this class; the renderer and menus branch on that kind through isRoot, isSchema and
		// isTable.
		_treeRoot = new SchemaTreeNode(Messages.getString("LoadTablesFromOracle.schemas"), 1, null);
		_currentSchemaNode = new SchemaTreeNode(_dbObject.getSchemaName(), 2, null);
		_treeRoot.add(_currentSchemaNode);

		_allSchemas = new LinkedList<Object>();
		_openedSchemas = new LinkedList<Object>();

		_plusButton = new JButton("+");
		_lessButton = new JButton("-");

		_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		_buttonPanel.add(_plusButton);
		_buttonPanel.add(_lessButton);

		_leftPanel = new JPanel(new BorderLayout());
		_loadTable = new LoadTablesTable(this, _dbObject);
		_loadPanel = new LoadPanel(_loadTable, false);
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		_leftPanel.add(_buttonPanel, BorderLayout.NORTH);
		_treeModel = new SchemasTreeModel(_treeRoot);
		_tree = new SchemaTreePanel(_treeModel);

		_tree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		_scrollTree = new JScrollPane(_tree);
		_leftPanel.add(_scrollTree, BorderLayout.CENTER);

		_splitPane.setLeftComponent(_leftPanel);
		_splitPane.setRightComponent(_loadPanel);
		_splitPane.setDividerLocation(0.5);
		_splitPane.setContinuousLayout(true);

		add(_splitPane, BorderLayout.CENTER);

		_plusButton.addActionListener(this);
		_lessButton.addActionListener(this);

		// Collect the available schemas
		if (provider != null)
		{
			List<Object> schemas = new ArrayList<Object>();
			// The provider gets this panel as a callback target; whatever it puts in the list now
			// is merged here, with contains keeping each schema only once.
			provider.getSchemas(schemas, this);

			for (Object schema : schemas)
			{
				if (!_allSchemas.contains(schema))
				{
					_allSchemas.add(schema);
				}
				if (_allSchemas.isEmpty())
					_plusButton.setEnabled(false);
			}
		}

		// The current schema's tables are queried straight away so the tree is not empty when the
		// page first shows.
		loadSchemaNodeTable(_currentSchemaNode);

		// The default of 16 is only written when the property is unset, so a value given at JVM
		// start wins; being a system property it applies to the whole JVM.
		if (System.getProperty("oracle.dbtools.raptor.timesten.maxparallelloads") == null)
			System.setProperty("oracle.dbtools.raptor.timesten.maxparallelloads", String.valueOf(16));
		initialized = true;
	}

	public HelpInfo getHelpInfo()
	{
		// Help topic id for the F1 key on this page.
		return new HelpInfo("f1_mapview_html");
	}

	/**
	 * Merges schemas delivered after init; equality is by equals, so a schema already listed,
	 * whether from init or an earlier call, is skipped.
	 */
	public void loadSchema(List schemas)
	{
		for (Object cs : schemas)
		{
			if (!this._allSchemas.contains(cs))
				this._allSchemas.add(cs);
		}
		// The provider reads its schemas in the background and hands them over here; with none,
		// there is nothing to add.
		if (this._allSchemas.isEmpty())
			_plusButton.setEnabled(false);
	}

	/**
	 * Replaces a schema node's children with the tables Oracle lists in all_tables for that owner,
	 * honouring the node's filter if it has one. Used for the initial schema, for schemas added
	 * with +, and after a filter is applied or removed.
	 */
	private void loadSchemaNodeTable(final SchemaTreeNode node)
	{

		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this,
				Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$

		// Children are cleared before the query so a reload after a filter change replaces the
		// list instead of appending to it.
		node.removeAllChildren();
		_treeModel.reload(node);

		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{

				// The monitor is shown from the worker thread and closed in done on the event
				// thread, so it stays up for the whole query.
				waitDialog.display();

				try
				{
					String query;
					// Doubling single quotes keeps the owner inside the SQL literal, e.g. a label
					// O'X becomes O''X in the WHERE clause.
					String owner = node.getLabel().replace("'", "''");
					// With a filter such as LIKE '%EMP%' (built by FilterPanel), the query becomes
					// "... WHERE owner = 'HR' AND table_name LIKE '%EMP%'".
					if (node.getFilter() == null)
						query = "SELECT table_name FROM all_tables WHERE owner = '#user#'".replace("#user#", owner); //$NON-NLS-1$
					else
						query = "SELECT table_name FROM all_tables WHERE owner = '#user#' AND table_name #filter#".replace("#filter#", node.getFilter()).replace("#user#", owner); //$NON-NLS-1$

					// Each result row is an Object array whose first column holds the table name.
					for (Object registers[] : _passthrough.executeQueryOnOracle(query))
					{
						final String nodeName = registers[0].toString();
						// Tree nodes are added on the event thread because the tree model and the
						// JTree are not thread-safe.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// The table node is created with kind 3 and the schema's label,
								// which helpLoadTable later reads back as the Oracle owner.
								node.add(new SchemaTreeNode(nodeName, 3, node.getLabel()));
								_treeModel.reload(node);
							}
						});

					}
				}
				catch (SQLException e)
				{
					// Errors are logged and shown but not rethrown, so done still runs and the
					// progress monitor closes.
					_logger.log(Level.SEVERE, "Error while loading tables into schema", e);

					if (e.getErrorCode() == 15022) // Oracle password error
					{
						MessageDialog.error(null, Messages.getString("LoadTablesFromOracle.errorWithOraclePassword"), Messages.getString("TimesTen.common.error"), null);
					}

					else
					{ // Any other error
						// The scrubber builds the message from the passthrough connection, its
						// last statement and the exception.
						MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_passthrough.getConnection(), _passthrough.getLastError(), e),
								Messages.getString("TimesTen.common.error"), null);
					}
				}
				return null;
			}

			@Override
			protected void done()
			{
				// done runs on the event thread after the invokeLater tasks posted earlier, so
				// this last reload sees all the added children.
				_treeModel.reload(node);
				waitDialog.close();
			}
		}.execute();
	}

	/**
	 * Loads one table node in the background; helpLoadTable does the work and ignores nodes that
	 * are not tables.
	 */
	private void loadTable(final SchemaTreeNode node)
	{
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this,
				Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				waitDialog.display();
				helpLoadTable(node);
				return null;
			}

			@Override
			protected void done()
			{
				waitDialog.close();
			}
		}.execute();
	}

	/**
	 * Loads every table under a schema node into the TimesTen user the user typed.
	 * depthFirstEnumeration visits the children before the schema node itself, and helpLoadTable
	 * skips the schema node.
	 */
	private void loadAllTables(final SchemaTreeNode node, final String timestenUsername)
	{

		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this,
				Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				waitDialog.display();
				if (node.isSchema())
				{
					Enumeration children = node.depthFirstEnumeration();
					SchemaTreeNode n;
					try
					{
						while (children.hasMoreElements())
						{
							n = (SchemaTreeNode)children.nextElement();
							// The override makes helpLoadTable use the given TimesTen user instead
							// of the Oracle owner; the finally block clears it so a later
							// single-table load uses the owner again.
							n.setLoadAllSchema(timestenUsername);
							try
							{
								helpLoadTable(n);
							}
							finally
							{
								n.setLoadAllSchema(null);
							}
						}
					}
					catch (SQLException e)
					{
						// The first SQLException ends the walk, so tables after the failing one
						// are not loaded; generateTableSchemaFromOracleQuery has already shown the
						// error dialog.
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
		}.execute();
	}

	/**
	 * Asks TimesTen through _dbObject's connection whether owner.table already exists. Names are
	 * matched in upper case, only a count of exactly 1 gives true, and any SQL error gives false.
	 * Only the statement is closed; the connection belongs to _dbObject and stays open.
	 */
	private boolean tableAlreadyExist(String owner, String table)
	{
		Connection conn = null;
		Statement s = null;
		boolean exist = false;

		try
		{
			conn = _dbObject.getConnection();
			s = conn.createStatement();
			// Quotes are doubled so the names stay inside the SQL literals
			ResultSet ret = s.executeQuery(
					"SELECT COUNT(1) FROM ALL_TABLES WHERE TABLE_NAME = UPPER('#TABLE#') AND OWNER = UPPER('#OWNER#')"
							.replace("#TABLE#", table.replace("'", "''")).replace("#OWNER#", owner.replace("'", "''")));

			// COUNT always returns one row, so next only fails if the query itself produced no
			// result set.
			if (ret.next())
			{
				if (ret.getInt(1) == 1)
					exist = true;
			}
		}
		catch (SQLException e)
		{
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
			}
		}
		return exist;
	}

	/**
	 * Reads the enabled and validated primary, foreign and unique constraints of the row's Oracle
	 * table and attaches them, with their columns, to the row. A constraint over two columns
	 * arrives as two result rows with the same name. The first row creates the Constraint; the
	 * second finds it through contains and getConstraint and only adds its column.
	 */
	private void obtainTableConstraints(LoadTableRow row) throws SQLException
	{

		try
		{
			// 0 -> constraint_name, 1 -> constraint_type, 2 -> r_constraint_name, 3 -> column_name, 4 -> position
			for(Object[] a:_passthrough.executeQueryOnOracle("SELECT AC.CONSTRAINT_NAME, AC.CONSTRAINT_TYPE, AC.R_CONSTRAINT_NAME, ACC.COLUMN_NAME, ACC.POSITION FROM ALL_CONSTRAINTS AC, ALL_CONS_COLUMNS ACC WHERE AC.OWNER = '#owner#' AND AC.STATUS = 'ENABLED' AND AC.VALIDATED = 'VALIDATED' AND AC.TABLE_NAME = '#table#' AND AC.OWNER = ACC.OWNER AND AC.CONSTRAINT_NAME = ACC.CONSTRAINT_NAME  AND AC.CONSTRAINT_TYPE IN ('P', 'R', 'U') ORDER BY AC.CONSTRAINT_TYPE, AC.CONSTRAINT_NAME, ACC.POSITION".replace("#owner#", row.getOracleUser().replace("'", "''")).replace("#table#", row.getOracleTable().replace("'", "''"))))

			{
				// Collect the existing constraints of the row
				String type = (String)a[1];
				// NONE remains only when the type column is null, since the query's IN clause
				// admits only P, R and U.
				IndexInfo.ConstraintType constraintType = IndexInfo.ConstraintType.NONE;
				if (type != null)

				{
					if (type.equalsIgnoreCase("P")) //$NON-NLS-1$
						constraintType = IndexInfo.ConstraintType.PRIMARY;
					else if (type.equalsIgnoreCase("R")) //$NON-NLS-1$
						constraintType = IndexInfo.ConstraintType.FOREIGN;
					else if (type.equalsIgnoreCase("U")) //$NON-NLS-1$
						constraintType = IndexInfo.ConstraintType.UNIQUE;
				}

				Constraint constraint = new Constraint((String)a[0], constraintType, (String)a[2]);
				String columnName = (String)a[3];
				// POSITION is read through a BigDecimal cast, so the passthrough must return
				// Oracle NUMBER columns as BigDecimal or this line throws ClassCastException.
				int columnsPosition = ((BigDecimal)a[4]).intValue();

				if (row.getConstraints() != null && row.getConstraints().contains(constraint))
					constraint = row.getConstraint(constraint);
				else
					row.addConstraint(constraint);

				// containsColumn keeps a column from being added twice when the same name and
				// position come back again.
				if (!constraint.containsColumn(columnName, columnsPosition))
					constraint.addColumn(columnName, columnsPosition);

			}
			// Sorting happens once, after all constraints and columns are in, using Constraint's
			// own ordering.
			if (row.getConstraints() != null)
				Collections.sort(row.getConstraints());

		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "Couldn't get table constraints", e);
			// The exception is rethrown so the caller's handler shows the error and stops the
			// load.
			throw e;
		}
		return;
	}

	private void generateTableSchemaFromOracleQuery(String schema, String tableName, String query, int nParallelStreams, Integer rows) throws SQLException
	{

		// Uses the TimesTen connection's user name as the Oracle user, which custom-query rows
		// record for constraint lookups.
		generateTableSchemaFromOracleQuery(schema, tableName, query, nParallelStreams, rows, _dbObject.getConnection().getMetaData().getUserName());
	}

	/**
	 * Calls the TimesTen procedure ttTableSchemaFromOraQueryGet with the target schema, table and
	 * Oracle query, and turns each returned text into a LoadTableRow added to the load table. The
	 * connection is locked through Connections for the call and unlocked in finally. Errors are
	 * logged, shown with every chained exception, and rethrown.
	 */
	private void generateTableSchemaFromOracleQuery(String schema, String tableName, String query, int nParallelStreams, Integer rows, String oraUsername) throws SQLException

	{
		Connection conn = null;
		Statement s = null;
		// If the table has more than 500K rows, start with parallelism 2
		Integer dfltParallelism = 1;

		try
		{
			// Row count to parallelism: 750000 gives 2, exactly 500000 gives 1, and a null count
			// (unknown) gives 1.
			if (rows != null)
			{
				if (rows.intValue() > 500000)
				{
					dfltParallelism = 2;
				}
			}
			conn = _dbObject.getConnection();
			Connections.getInstance().lock(conn);
			PreparedStatement ps = conn.prepareStatement("call ttTableSchemaFromOraQueryGet(?,?,?)");
			s = ps;
			ps.setString(1, schema);
			ps.setString(2, tableName);
			ps.setString(3, query);
			ResultSet ret = ps.executeQuery();

			LoadTableRow r = null;
			// One LoadTableRow is added per result row; r is left pointing at the last one, and
			// only that row gets the grid constraints and the exists flag below.
			while (ret.next())
			{
				r = new LoadTableRow(schema, tableName, query, ret.getString(1), null, nParallelStreams, dfltParallelism);
				_loadTable.addRow(r);
			}

			// In grid mode the Oracle table is parsed back out of the query and its constraints
			// are read; checkReferencedTables in onExit depends on them.
			if (Common.isGrid() && r != null)
			{
				r.setOracleTable(Common.getOracleTableFromQuery(r.getSelectQuery()));
				r.setOracleUser(oraUsername);
				obtainTableConstraints(r);
			}
			// r is still null here when the procedure returned no rows.
			if (r != null)
				r.setAlreadyExist(tableAlreadyExist(r.getTimesTenUser(), r.getTimesTenTable()));

		}

		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "Couldn't get select query while loading", e);
			StringBuffer buf = new StringBuffer();
			// Each exception in the getNextException chain adds one scrubbed line; s is null if
			// getting the connection or preparing the call failed.
			for (SQLException next = e; next != null; next = next.getNextException())
			{
				buf.append(TTSQLExceptionScrubber.getInstance().getMessage(conn, s == null ? "" : s.toString(), next) + "\n");
			}

			MessageDialog.error(null, buf.toString(), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$

			// Rethrowing lets loadAllTables stop at the first failing table.
			throw e;
		}
		finally
		{
			try
			{
				if (s != null)
				{
					s.close();
				}
			}
			catch (SQLException e)
			{
				_logger.log(Level.SEVERE, "Error on closing statement", e);
			}
			// conn is null only if getConnection threw, in which case the lock was never taken.
			if (conn != null)
				Connections.getInstance().unlock(conn);
		}

	}

	/**
	 * Builds the load row for one table node. For owner HR and table EMPLOYEES the query is
	 * "SELECT * from HR.EMPLOYEES". The TimesTen user is the load-all override when set, otherwise
	 * the Oracle owner. The row count comes from Oracle's ALL_TABLES through the passthrough.
	 */
	private void helpLoadTable(SchemaTreeNode node) throws SQLException
	{
		if (node.isTable())
		{
			 String timestenUser = node.getLoadAllSchema();
	        String oracleUser = node.getSchema();
	        String oracleTable =node.getLabel();
	    	
	    	if (timestenUser == null)
	    		timestenUser = oracleUser;
		    
			// 4 is the parallel stream count for tree loads, the same default the custom-query
			// dialog shows.
			generateTableSchemaFromOracleQuery(timestenUser, oracleTable,
				"SELECT * from #schema#.#tableName#".replace("#tableName#", oracleTable).replace("#schema#",oracleUser ), 4, //$NON-NLS-1$ //$NON-NLS-2$
				_passthrough.executeTableCountOnOracleFromAllTables(oracleUser, oracleTable),oracleUser);

		}
	}

	/*
	 * Load table from custom query settings
	 */
	private void loadCustomQueryRow(final String schema, final String table, final String query, final Integer nParallelStreams)
	{
		// Loads a row from the custom-query dialog. The Oracle row count is fetched only when
		// Common.validQuery accepts the query; otherwise count stays null and the default
		// parallelism is 1. The stream count has already been checked to be at least 2 by the
		// dialog.
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this,
				Messages.getString("TimesTen.common.pleaseWait")); //$NON-NLS-1$
		new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				waitDialog.display();
				Integer count = null;
				if (Common.validQuery(query))
				{
					String oracleTable = Common.getOracleTableFromQuery(query);
					count = _passthrough.executeTableCountOnOracleFromAllTables(schema, oracleTable);
				}
				generateTableSchemaFromOracleQuery(schema, table, query, nParallelStreams.intValue(), count);
				return null;
			}

			@Override
			protected void done()
			{
				waitDialog.close();
			}
		}.execute();
	}

	/*
	 * Returns a new list with the schemas of _allSchemas that are not opened yet
	 */
	private List<Object> getNotOpenedSchemas()
	{
		// The result keeps the order of _allSchemas; it fills the schema combo and decides whether
		// + stays enabled.
		LinkedList<Object> tables = new LinkedList<Object>();
		for (Object t : _allSchemas)
		{
			if (_openedSchemas.contains(t))
			{
				continue;
			}
			tables.add(t);
		}
		return tables;
	}

	/*
	 * Remove the schema with the given name from _openedSchemas
	 */
	private void removeOpenedSchema(String schemaName)
	{
		// Matches on toString, removes only the first match and stops; an unknown name leaves the
		// list unchanged.
		String opendSchema;
		for (int i = 0; i < _openedSchemas.size(); i++)
		{
			opendSchema = _openedSchemas.get(i).toString();
			if (opendSchema.equals(schemaName))
			{
				_openedSchemas.remove(i);
				return;
			}
		}
	}

	/**
	 * Handles the + and - buttons: + adds a chosen schema to the tree and loads its tables, and -
	 * removes a selected added schema.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == _plusButton)
		{

			SelectSchemaPanel pan = new SelectSchemaPanel();
			JEWTDialog dialog = UIUtils.createPanelDialog(pan, Messages.getString("LoadTablesFromOracle.chooseSchema"), null); //$NON-NLS-1$
			dialog.setButtonMask(3);
			if (dialog.runDialog())
			{
				Object tableName = pan.getSchema();
				if (tableName != null)
				{
					// The schema is marked opened before the remaining list is checked, so picking
					// the last free schema disables + immediately.
					_openedSchemas.add(tableName);
					if (this.getNotOpenedSchemas().isEmpty())
						_plusButton.setEnabled(false);
					// Added schema nodes get kind 2 and no parent schema, like the current schema
					// node; the root is reloaded so the new node shows before its tables arrive.
					SchemaTreeNode node = new SchemaTreeNode(tableName.toString(), 2, null);
					_treeRoot.add(node);
					_treeModel.reload(_treeRoot);
					loadSchemaNodeTable(node);

				}

			}
		}
		else if (ae.getSource() == _lessButton)
		{

			// Only schema nodes other than the connection's own schema (compared ignoring case)
			// are removed; the root and table nodes are ignored. + is re-enabled because the
			// removed schema is free again.
			if (_tree.getSelectionPath() != null && _tree.getSelectionPath().getPath().length > 0)
			{
				SchemaTreeNode node = (SchemaTreeNode)_tree.getSelectionPath().getLastPathComponent();
				if (node.isSchema() && !(node.toString().equalsIgnoreCase(_dbObject.getSchemaName())))
				{
					_treeModel.removeNodeFromParent(node);
					removeOpenedSchema(node.toString());
					_plusButton.setEnabled(true);
				}
			}
		}

	}

	/**
	 * Tree with a context menu. The node under the menu is stored in _selectedNode when the menu
	 * opens, and actionPerformed acts on that stored node, not on the current selection.
	 */
	private class SchemaTreePanel extends JTree implements ActionListener, TreeWillExpandListener
	{

		private JPopupMenu _menu;
		private JMenuItem _load;
		private JMenuItem _loadAll;
		private JMenuItem _filter;
		private JMenuItem _removeFilter;
		private JMenuItem _custom;

		private SchemaTreeNode _selectedNode;

		/**
		 * Cleared through the outer setEnabledComponents; while false neither popup method opens
		 * the menu.
		 */
		private boolean enabledComponents;

		private MouseAdapter mouseAdapter = new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				// The popup trigger comes on press on some platforms and on release on others, so
				// both are checked.
				if (SwingUtilities.isRightMouseButton(evt) && evt.isPopupTrigger())
				{
					displayPopUp(evt);
				}
			}

			public void mouseReleased(MouseEvent evt)
			{
				if (SwingUtilities.isRightMouseButton(evt) && evt.isPopupTrigger())
				{
					displayPopUp(evt);
				}
			}
		};

		public SchemaTreePanel(SchemasTreeModel treeModel)
		{
			super(treeModel);

			addMouseListener(mouseAdapter);

			_menu = new JPopupMenu();

			setCellRenderer(new TreeIconRenderer());

			setupMenuItems();

			addTreeWillExpandListener(this);

			// Shift+F10 fires on key release (the third argument) and the context-menu key on
			// press; both open the menu at the selected row, and Escape hides it.
			final KeyStroke keyStrokeF10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK, true);
			final KeyStroke keyStrokeMenu = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
			final KeyStroke keyStrokeESC = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

			final ActionListener keyActionListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					displayPopup();
				}
			};

			this.registerKeyboardAction(keyActionListener, keyStrokeF10, JComponent.WHEN_FOCUSED);
			this.registerKeyboardAction(keyActionListener, keyStrokeMenu, JComponent.WHEN_FOCUSED);
			this._menu.registerKeyboardAction(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					_menu.setVisible(false);
				}
			}, keyStrokeESC, JComponent.WHEN_FOCUSED);
			enabledComponents = true;

		}

		private void setupMenuItems()
		{

			this._custom = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.custom"), this._menu);
			this._load = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.load"), this._menu);
			this._loadAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.loadAll"), this._menu);
			this._filter = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.applyFilter"), this._menu);
			this._removeFilter = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.removeFilter"), this._menu);

			this._custom.addActionListener(this);
			this._load.addActionListener(this);
			this._loadAll.addActionListener(this);
			this._filter.addActionListener(this);
			this._removeFilter.addActionListener(this);
		}

		private void displayPopUp(MouseEvent evt)
		{
			if (!enabledComponents)
				return;

			// The row nearest the pointer is selected first, so the menu applies to that row even
			// when the click lands beside its text.
			setSelectionRow(getClosestRowForLocation(evt.getX(), evt.getY()));

			TreePath[] path = getSelectionModel().getSelectionPaths();

			// The menu only opens when exactly one path is selected, and it is rebuilt each time.
			// Schema nodes get Load all plus Apply or Remove filter, table nodes get Load, and the
			// root gets the custom-query item.
			if (path.length == 1)
			{
				_selectedNode = (SchemaTreeNode)path[0].getLastPathComponent();
				_menu.removeAll();
				if (_selectedNode.isSchema())
				{
					_menu.add(_loadAll);
					if (_selectedNode.getFilter() == null)
						_menu.add(_filter);
					else
						_menu.add(_removeFilter);
				}
				if (_selectedNode.isTable())
					_menu.add(_load);
				if (!_selectedNode.isRoot())
					_menu.show(evt.getComponent(), evt.getX(), evt.getY());
				else
				{
					_menu.add(_custom);
					_menu.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}
		}

		/*
		 * Shift+F10 and keyboard context menu
		 */
		private void displayPopup()
		{
			if (!enabledComponents)
				return;
			TreePath[] path = getSelectionModel().getSelectionPaths();
			if (path.length == 1)
			{

				_selectedNode = (SchemaTreeNode)path[0].getLastPathComponent();
				_menu.removeAll();
				// Without a mouse position the menu is placed at the selected row's bounds.
				final Rectangle bounds = this.getPathBounds(path[0]);

				if (_selectedNode.isSchema())
				{
					_menu.add(_loadAll);
					if (_selectedNode.getFilter() == null)
						_menu.add(_filter);
					else
						_menu.add(_removeFilter);
				}
				if (_selectedNode.isTable())
					_menu.add(_load);
				if (!_selectedNode.isRoot())
					_menu.show(this, bounds.x, bounds.y);
				else
				{
					_menu.add(_custom);
					_menu.show(this, bounds.x, bounds.y);
				}
			}
		}

		/**
		 * Runs the menu item picked for _selectedNode; the dialogs are modal and the loads run in
		 * the background.
		 */
		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == _load)
			{

				loadTable(_selectedNode);
				return;
			}
			else if (event.getSource() == _custom)
			{
				final CustomPanel pan = new CustomPanel();
				final JEWTDialog dialog = UIUtils.createPanelDialog(pan, Messages.getString("LoadTablesFromOracle.customQuery"), null); //$NON-NLS-1$
				// The dialog keeps only Cancel and adds its own OK button, so an invalid thread
				// count can be reported without closing the dialog.
				dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);

				final JButton button = new JButton();
				dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));

				button.setText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
				button.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));

				button.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Integer nParallelStreams;

						try
						{
							// Both a non-number such as "abc" and a value such as "1" end in the
							// catch and show the same message; the dialog closes only after the
							// load has started.
							nParallelStreams = new Integer(pan.getThreadCount());
							if (nParallelStreams.intValue() < 2)
							{
								throw new Exception(); // go back to catch
														// statement and run
														// same error
														// message
														// minimum 2 threads
														// needed for parallel
														// loading
							}
							loadCustomQueryRow(pan.getUserName(), pan.getTableName(), pan.getQuery(), nParallelStreams);
							dialog.dispose();
						}
						catch (Exception ex)
						{
							MessageDialog.error(null, MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelThreadCountError"), pan.getThreadCount()) + " " + Messages.getString("LoadTablesFromOracle.parallelThreadHint"),
									Messages.getString("TimesTen.common.error"), null);

						}

					}
				});

				dialog.addCustomButton(button);
				dialog.setVisible(true);
				return;
			}
			else if (event.getSource() == _loadAll)
			{
				// Asks for the TimesTen user that receives every table of the schema; an empty
				// entry after trimming shows an error and loads nothing.
				final UsernamePanel pan = new UsernamePanel();

				final JEWTDialog dialog = UIUtils.createPanelDialog(pan, Messages.getString("LoadTablesFromOracle.timestenUsername"), null); //$NON-NLS-1$
				dialog.setButtonMask(3);

				dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));

				dialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
				dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));

				if (dialog.runDialog())
				{
					String username = pan.getUserName();
					if (username.length() == 0)
					{
						MessageDialog.error(null, "USERNAME CANT BE EMPTY ", Messages.getString("TimesTen.common.error"), null);
					}
					else
						loadAllTables(_selectedNode, username);
					return;
				}
			}
			else if (event.getSource() == _filter)
			{

				FilterPanel pan = new FilterPanel();
				final JEWTDialog dialog = UIUtils.createPanelDialog(pan, Messages.getString("LoadTablesFromOracle.filter"), null); //$NON-NLS-1$
				dialog.setButtonMask(3);

				dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));

				dialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
				dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));

				if (dialog.runDialog())
				{
					// Setting the filter and reloading replaces the node's children with only the
					// matching tables.
					_selectedNode.setFilter(pan.getFilter());
					loadSchemaNodeTable(_selectedNode);
				}
			}
			else if (event.getSource() == _removeFilter)
			{
				// Removing the filter reloads the full table list of the schema.
				_selectedNode.removeFilter();
				loadSchemaNodeTable(_selectedNode);
			}

		}

		/**
		 * Expansion is never vetoed.
		 */
		public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
		{

		}

		public void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
		{
			// The root node is never collapsed
			if ((SchemaTreeNode)e.getPath().getLastPathComponent() == SelectTablesTraversablePanel.this._treeRoot)
				throw new ExpandVetoException(e);
		}

		public void setEnabledComponents(boolean enabledComponents)
		{
			this.enabledComponents = enabledComponents;
		}

	}

	/**
	 * Chooses the icon by node kind; any other value keeps the default renderer's icon.
	 */
	private class TreeIconRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof SchemaTreeNode)
			{
				SchemaTreeNode node = (SchemaTreeNode)value;
				if (node.isRoot())
				{
					setIcon(Common.SCHEMA_FOLDER_ICON);
				}
				else if (node.isSchema())
				{
					setIcon(Common.SCHEMA_ICON);

				}
				else if (node.isTable())
				{
					setIcon(Common.TABLE_ICON);
				}
			}
			return this;
		}
	}

	/**
	 * Plain DefaultTreeModel; reload and removeNodeFromParent come from it.
	 */
	private class SchemasTreeModel extends DefaultTreeModel
	{
		public SchemasTreeModel(TreeNode root)
		{
			super(root);
		}
	}

	/**
	 * Form for the custom-query dialog: TimesTen user, TimesTen table name, read-only Oracle user,
	 * SELECT query and parallel thread count. Text is read back through the getters when OK is
	 * pressed.
	 */
	private class CustomPanel extends JPanel
	{
		private BasicEditorPane _queryEditor;
		private JLabel _queryEditorLable;

		private JLabel _threadCountLabel;
		private JLabel _ttUsernameLabel;
		private JLabel _tableNameLabel;
		private JLabel _oraUsernameLabel;

		private ValidatedTextField _threadCountJTF;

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

		public String getThreadCount()
		{
			return _threadCountJTF.getText();
		}

		public String getQuery()
		{
			return _queryEditor.getText();
		}

		public CustomPanel()
		{
			this.setLayout(new GridBagLayout());

			_ttUsernameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername")); // User
			_ttUsernameJTF = new JTextField(15);
			_tableNameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timesTenTableName"));
			_tableNameJTF = new JTextField(15);
			_oraUsernameLabel = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName"));
			_oraUsernameJTF = new JTextField(15);
			_oraUsernameJTF.setEditable(false);

			_threadCountLabel = new JLabel(Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
			// The thread count field shows 4 at first; PTCValidatedTextField rejects values below
			// 2.
			_threadCountJTF = (ValidatedTextField)new PTCValidatedTextField(true);
			_threadCountJTF.setText(String.valueOf(4));

			_threadCountJTF.addFocusListener(new FocusListener()
			{

				public void focusGained(FocusEvent focusevent)
				{

				}

				public void focusLost(FocusEvent focusevent)
				{

					try

					{
						// Leaving the field runs the validation; a failure is only logged and
						// focus is not held back, so the OK handler checks the value again.
						_threadCountJTF.commit();
					}
					catch (Exception e)
					{
						_logger.log(Level.WARNING, "Error while validating input of parallel thread count field", e);
					}

				}

			});

			this._queryEditorLable = new JLabel(Messages.getString("LoadTablesFromOracle.selectQuery"));
			this._queryEditor = EditorFactory.createIdeEditorPane();

			((BasicDocument)this._queryEditor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
			this._queryEditor.setPreferredSize(new Dimension(200, 200));
			_queryEditorLable.setVerticalAlignment(SwingConstants.TOP);
			_queryEditorLable.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

			ResourceUtils.resLabel(_ttUsernameLabel, _ttUsernameJTF, Messages.getString("LoadTablesFromOracle.timestenUsername"));
			ResourceUtils.resLabel(_oraUsernameLabel, _oraUsernameJTF, Messages.getString("LoadTablesFromORacle.schemaName"));
			ResourceUtils.resLabel(_threadCountLabel, _threadCountJTF, Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
			ResourceUtils.resLabel(_tableNameLabel, _tableNameJTF, Messages.getString("LoadTablesFromOracle.timesTenTableName"));
			ResourceUtils.resLabel(_queryEditorLable, _queryEditor, Messages.getString("LoadTablesFromOracle.selectQuery"));

			// Five rows of label and field; labels get weight 0 and fields weight 1, so only the
			// field column takes extra width.
			final Insets insets = new Insets(2, 2, 2, 2);
			this.add(_oraUsernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			this.add(_oraUsernameJTF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			this.add(_ttUsernameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			this.add(_ttUsernameJTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			this.add(_tableNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			this.add(_tableNameJTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			this.add(_queryEditorLable, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			this.add(_queryEditor, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
			this.add(_threadCountLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
			this.add(_threadCountJTF, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

			// Prefilled from _dbObject: table name from its object name and TimesTen user from its
			// schema.
			_tableNameJTF.setText(_dbObject.getObjectName());
			_ttUsernameJTF.setText(_dbObject.getSchemaName());

			try
			{
				// The Oracle user comes from the connection metadata; if that fails the field is
				// left empty.
				_oraUsernameJTF.setText(_dbObject.getConnection().getMetaData().getUserName());
			}
			catch (SQLException e)
			{
			}
		}
	}

	private class PTCValidatedTextField extends ValidatedTextField
	{

		public PTCValidatedTextField(boolean b)
		{
			super(b);
		}

		/**
		 * Returns null to accept and a message to reject: "3" gives null, while "1" or "x" give
		 * the thread-count error built with the entered text.
		 */
		protected String validate(String s)
		{
			try
			{
				if (Integer.parseInt(s) < 2)
				{
					throw new Exception();
				}

				return null;

			}
			catch (Exception e)
			{
				return MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelThreadCountError"), s) + " " + Messages.getString("LoadTablesFromOracle.parallelThreadHint");
			}
		}

	}

	private class UsernamePanel extends JPanel
	{
		private JLabel _text = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername")); //$NON-NLS-1$
		private JTextField _user = new JTextField(20);

		public UsernamePanel()
		{
			this.add(_text);
			this.add(_user);
		}

		public String getUserName()
		{
			// Trimmed so input made only of spaces counts as empty in the Load all check.
			return this._user.getText().trim();
		}

	}

	/**
	 * Schema picker for the + button. The combo is a snapshot of getNotOpenedSchemas taken at
	 * construction.
	 */
	private class SelectSchemaPanel extends JPanel
	{
		private JPanel _contentPanel;
		private TT2ColGridBagConstraints constraint;
		private GridBagLayout _gridBag = new GridBagLayout();
		private JComboBox _combo;

		public SelectSchemaPanel()
		{
			_contentPanel = new JPanel(_gridBag);
			add(_contentPanel);
			constraint = new TT2ColGridBagConstraints();
			constraint.new_row();
			JLabel lbl = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName"));
			_gridBag.setConstraints(lbl, constraint);
			_contentPanel.add(lbl);
			constraint.col2();
			_combo = new JComboBox(getNotOpenedSchemas().toArray());
			_gridBag.setConstraints(_combo, constraint);
			_contentPanel.add(_combo);

		}

		public Object getSchema()
		{
			// Null when nothing is selected, which the + handler treats as no choice.
			return _combo.getSelectedItem();
		}

	}

	/**
	 * Builds the table_name condition that loadSchemaNodeTable appends to its all_tables query,
	 * using an operator from Common.likeOptions with index 2 chosen at start.
	 */
	private class FilterPanel extends JPanel
	{
		private JLabel _tableText = new JLabel(Messages.getString("LoadTablesFromOracle.tableName")); //$NON-NLS-1$
		private JComboBox _options = new JComboBox(Common.likeOptions);
		private JTextField _value;

		public FilterPanel()
		{
			_options.setSelectedIndex(2);
			_value = new JTextField(10);

			add(this._tableText);
			add(this._options);
			add(this._value);

		}

		private String getValue()
		{

			// Quotes are doubled so the value stays inside one SQL literal.
			String text = this._value.getText().replace("'", "''");
			// For any option whose text contains LIKE, "EMP" becomes '%EMP%' and "EMP%" stays
			// 'EMP%'; for other options "EMP" becomes 'EMP'.
			if (_options.getSelectedItem().toString().contains("LIKE")) //$NON-NLS-1$
			{
				if (text.contains("%")) //$NON-NLS-1$
				{
					return "'" + text + "'";
				}
				return "'" + "%" + text + "%'"; //$NON-NLS-1$
			}
			return "'" + text + "'";

		}

		public String getFilter()
		{
			// Operator and value joined by one space, e.g. "LIKE '%EMP%'".
			return _options.getSelectedItem().toString() + " " + this.getValue(); //$NON-NLS-1$
		}

	}

	/**
	 * Turns the +/- buttons and the tree's context menu on or off together.
	 */
	public void setEnabledComponents(boolean enabled)
	{
		_plusButton.setEnabled(enabled);
		_lessButton.setEnabled(enabled);
		_tree.setEnabledComponents(enabled);
	}

	/**
	 * Closes the passthrough connection if it is still open, then the provider's connection; if
	 * the first close throws, the second is skipped.
	 */
	public void freeResources()
	{
		try
		{
			if (!(this._passthrough.getConnection().isClosed()))
				this._passthrough.getConnection().close();
			this.provider.closeConnection();
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "Can't close connection", e);
		}

	}

	/**
	 * The panel is built on first entry only. On backward traversal the load table is cleared and
	 * refilled from the TABLES list that onExit stored.
	 */
	public void onEntry(TraversableContext tc)
	{

		tc.getWizardCallbacks().wizardEnableButtons(false, true, false);


		if (!initialized)
			init((DBObject)tc.get("DBOBJECT"));

		if (tc.getDirection() == TraversableContext.BACKWARD_TRAVERSAL)
		{
			_loadTable.deleteAllRows();

			for (LoadTableRow row : ((List<LoadTableRow>)tc.get("TABLES")))
			{
				_loadTable.addRow(row);
			}

		}

	}

	/**
	 * Leaving the page requires at least one row and no repeated TimesTen user.table pair. In grid
	 * mode the foreign-key check below must also pass before the rows and the passthrough go into
	 * the context.
	 */
	public void onExit(TraversableContext tc) throws TraversalException
	{
		List<LoadTableRow> rows = _loadTable.getData();
		if (rows.size() == 0)
		{
			throw new TraversalException(Messages.getString("LoadTablesFromOracle.noTableSelected"));
		}

		List<String> nameTables = new ArrayList<String>();
		for (int i = 0; i < rows.size(); i++)
		{
			String tableName = (rows.get(i).getTimesTenUser()) + "."
					+ (rows.get(i).getTimesTenTable());
			if (nameTables.contains(tableName))
			{
				// If rows 1 and 3 both target HR.EMP, the message gets 3 and 1: the repeated row
				// and the first row with that name.
				throw new TraversalException(MessageFormat.format(
					Messages.getString("LoadTablesFromOracle.repeatedTableName"), new Object[] {i+1,nameTables.indexOf(tableName)+1}));
			}
			nameTables.add(tableName);
		}
		if(Common.isGrid())
			if (!checkReferencedTables())
				throw new TraversalException(null);

		tc.put("TABLES", rows);
		tc.put("TIMESTENPASSTHROUGH", _passthrough);
	}

	/**
	 * Matches each foreign key to a selected row by the name of the constraint it references. Keys
	 * that match are marked for creation and linked. Each row then gets a HASH distribution, or
	 * REFERENCE on its first linked foreign key. Unmatched keys are reported, and the method
	 * returns false when the user does not confirm.
	 */
	private boolean checkReferencedTables()
	{
		// uncheckedFK maps each foreign key to its Oracle table, tableConstraints maps constraint
		// names to constraints, and constraintTT maps constraint names to TimesTen tables.
		Hashtable<Constraint, String> uncheckedFK = new Hashtable<Constraint, String>();
		Hashtable<String, Constraint> tableConstraints = new Hashtable<String, Constraint>();
		Hashtable<String, String> constraintTT = new Hashtable<String, String>();

		boolean ret = true;

		for (LoadTableRow row : _loadTable.getData())
		{
			if (row.getConstraints() != null)
			{
				for (Constraint c : row.getConstraints())
				{
					if (c.getConstraintType() == IndexInfo.ConstraintType.FOREIGN)
					{					
						uncheckedFK.put(c, row.getOracleTable());
					} 
					tableConstraints.put(c.getName(), c);
					constraintTT.put(c.getName(), row.getTimesTenTable());
				}
			}

		}
		
		// If EMP has a foreign key to DEPT's primary key and DEPT is not loaded, the count is 1
		// and the list holds "EMP"; a Hashtable key set has no fixed order, so several names may
		// come in any order.
		int notSelectedReferencedTables = 0;
		StringBuilder notSelectedTablesRFK = new StringBuilder();
		for (Constraint fk : uncheckedFK.keySet())
		{
			if (!tableConstraints.containsKey(fk.getRName()))
			{
				notSelectedReferencedTables++;
				if(notSelectedTablesRFK.length() == 0)
					notSelectedTablesRFK.append(uncheckedFK.get(fk));
				else
					notSelectedTablesRFK.append(", "+uncheckedFK.get(fk));
			}
			else
			{
				// Both ends are marked so the foreign key and the key it references are both
				// created.
				fk.setAddConstraint(true);
				Constraint rConstraint = tableConstraints.get(fk.getRName());
				rConstraint.setAddConstraint(true);
				fk.setRConstraint(rConstraint);
			}
		}

		for (LoadTableRow row : _loadTable.getData())
		{
			// HASH is the default; the first foreign key that was linked switches the row to
			// REFERENCE, and break ignores any further ones.
			Constraint.TableDistribution t = new Constraint.TableDistribution(Constraint.DistributionType.HASH);
			if (row.getConstraints() != null)
			{
				for (Constraint c : row.getConstraints())
				{
					if (c.getConstraintType() == IndexInfo.ConstraintType.FOREIGN)
					{
						if (c.addConstraint())
						{
							t = new Constraint.TableDistribution(Constraint.DistributionType.REFERENCE);
							t.setForeignKey(c);
							// The referenced TimesTen table is looked up by the referenced
							// constraint's name.
							c.setRTableName(constraintTT.get(c.getRName()));
							break;
						}
					}
				}
			}
			row.setTableDistribution(t);
		}		

		if (notSelectedReferencedTables > 0)
		{
			int opt =MessageDialog.confirmOrCancel(SelectTablesTraversablePanel.this, notSelectedReferencedTables==1
					? MessageFormat.format(Messages.getString("LoadTablesFromOracle.notSelectedTableWithRFK"), notSelectedTablesRFK.toString())
					: MessageFormat.format(Messages.getString("LoadTablesFromOracle.notSelectedTablesWithRFK"), notSelectedTablesRFK.toString()) 				
		,Messages.getString("TimesTen.common.warning"));
			// Only a result of 1 from the dialog lets the page continue; any other answer makes
			// onExit throw.
			if (opt != 1)
				ret = false;
		}
		return ret;			
	}

	/**
	 * Sends the wizard to "Customize" when the load table asks for customization, otherwise to
	 * "Load".
	 */
	public Object getExitTransition()
	{
		return getTransition();
	}

	private Object getTransition()
	{
		return customizeTMC() ? "Customize" : "Load";
	}


	private boolean customizeTMC()
	{
		return _loadTable.customizeTMC();
	}

}
