/*
 * Builds a wizard page for picking Oracle tables through a TimesTen passthrough and queueing them
 * as rows in a load table, then starts loading those rows when the page is left going forward. The
 * left side is a tree with a logical root, the connection's own schema and any schemas the user
 * adds with the + button; each schema's tables are fetched by SwingWorker background threads and
 * merged into the tree on the event thread. A per-node popup menu starts loads of one table, of a
 * whole schema or of a custom query; each load asks the TimesTen connection for a generated row
 * and appends it to _loadTable, and in grid mode it also reads constraints and picks a
 * distribution. onEntry must run first because it calls init once; onExit checks the rows, starts
 * OracleTableLoader and keeps the page open until updateOnFinish marks it READY and moves on.
 * _treeModel, the schema lists and _loadTable are shared by the event thread and the workers.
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

public class SelectTablesTraversablePanel extends DefaultTraversablePanel
		implements
			ActionListener,
			ComponentEnabler,
			LoaderPanel,
			TableRefresher {

	private static final long serialVersionUID = 1L;
	/**
	 * The logger is named after the package rather than the class, so its records go to the
	 * package-level logger.
	 */
	private static Logger _logger = Logger
			.getLogger(SelectTablesTraversablePanel.class.getPackage()
					.getName());
	/**
	 * Set once in init from the wizard context entry "DBOBJECT". Its connection runs
	 * ttTableSchemaFromOraQueryGet and the ALL_TABLES existence check, and its schema name is the
	 * schema that cannot be removed.
	 */
	private DBObject _dbObject;

	// panels
	private JPanel _leftPanel;
	private JPanel _buttonPanel;
	private JScrollPane _scrollTree;
	// tree
	private SchemaTreePanel _tree;
	// right panel
	private LoadPanel _loadPanel;
	private JSplitPane _splitPane;
	// buttons
	private JButton _plusButton;
	private JButton _lessButton;
	// lists
	private List<Object> _allSchemas;
	/**
	 * Schemas added through the + button, in the order they were added. removeOpenedSchema drops
	 * them again when their node is removed.
	 */
	private List<Object> _openedSchemas;
	// tree data
	private SchemaTreeNode _treeRoot;// LOGICAL ROOT
	private SchemaTreeNode _currentSchemaNode;
	// tree Model
	private SchemasTreeModel _treeModel;

	private LoadTablesTable _loadTable;
	private TimesTenPassthrough _passthrough;
	private SchemaProvider provider;
	/**
	 * Guards init so that coming back to this page, for example with Back, keeps the tree and the
	 * table that were already built.
	 */
	private boolean initialized;
	private LoadOptions loadOptions;
	/**
	 * Kept from onEntry because updateOnFinish runs later, outside any traversal call, and needs
	 * it to set READY and advance.
	 */
	private TraversableContext dataContext;

	public TraversableContext getDataContext() {
		return dataContext;
	}

	/**
	 * Builds the whole page: the tree model with the root and the current schema, the +/- buttons,
	 * the load table and the split pane. It then fills _allSchemas from the provider and starts
	 * loading the current schema's tables. It is called only from onEntry, and only while
	 * initialized is false.
	 */
	private void init(DBObject dbObject) {
		this.setLayout(new BorderLayout());
		this._dbObject = dbObject;
		this._passthrough = new TimesTenPassthrough(_dbObject);
		this.provider = new LoadSchema(_dbObject);

		_treeRoot = new SchemaTreeNode(Messages
				.getString("LoadTablesFromOracle.schemas"),
				1, null);
		// The connection's own schema is always the root's first child; the - button refuses to
		// remove a node whose name matches it.
		_currentSchemaNode = new SchemaTreeNode(_dbObject.getSchemaName(),
				2, null);
		_treeRoot.add(_currentSchemaNode);

		_allSchemas = new LinkedList<Object>();
		_openedSchemas = new LinkedList<Object>();

		_plusButton = new JButton("+");
		_lessButton = new JButton("-");

		_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		_buttonPanel.add(_plusButton);
		_buttonPanel.add(_lessButton);

		_leftPanel = new JPanel(new BorderLayout());

		this._loadTable = new LoadTablesTable(this, dbObject);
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
		_splitPane.setDividerLocation(.5);
		_splitPane.setContinuousLayout(true);

		add(_splitPane, BorderLayout.CENTER);

		_plusButton.addActionListener(this);
		_lessButton.addActionListener(this);

		// provider

		if (provider != null) {
			List<Object> schemas = new ArrayList<Object>();
			// This panel is passed along so the provider can hand schemas over later through
			// loadSchema; whatever it puts into the list right away is merged below without
			// duplicates.
			provider.getSchemas(schemas, SelectTablesTraversablePanel.this);
			for (Object sc : schemas) {
				if (!_allSchemas.contains(sc)) {
					_allSchemas.add(sc);
				}
				// The provider fills the list in the background, so loadSchema disables the plus
				// button when it hands over no schema.
				if (_allSchemas.isEmpty()) {
					_plusButton.setEnabled(false);
				}
			}
		}

		// The current schema's tables start loading in the background while the page is shown, so
		// it opens with that schema filled in.
		loadSchemaNodeTable(_currentSchemaNode);

		// Sets a default of 16 only when the property is absent, so a value already set on the
		// JVM, for example with -D, is kept.
		if (System
				.getProperty("oracle.dbtools.raptor.timesten.maxparallelloads") == null) {
			System.setProperty(
					"oracle.dbtools.raptor.timesten.maxparallelloads",
					String.valueOf(16));
		}

		this.initialized = true;
	}

	/**
	 * Callback from the provider; it merges the schemas without duplicates. It only disables the +
	 * button and never enables it, so a button disabled earlier stays disabled here.
	 */
	public void loadSchema(List<Object> Schemas) {
		for (Object sc : Schemas) {
			if (!_allSchemas.contains(sc)) {
				_allSchemas.add(sc);
			}
		}
		// The provider reads its schemas in the background and hands them over here; with none,
		// there is nothing to add.
		if (_allSchemas.isEmpty()) {
			_plusButton.setEnabled(false);
		}
	}

	// load the tables of a schema node
	private void loadSchemaNodeTable(final SchemaTreeNode node) {

		// Child nodes are cleared and the model reloaded before the worker starts, so stale tables
		// disappear at once, even if the query later fails. The worker queries ALL_TABLES on
		// Oracle for the node's label as owner, with single quotes doubled.
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));
		node.removeAllChildren();
		_treeModel.reload(node);
		@SuppressWarnings("rawtypes")
		SwingWorker worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				waitDialog.display();
				try {
					List<Object[]> list = null;
					String query = null;
					if (node.getFilter() == null) {
						// Without a filter, every table owned by the schema is listed. With one,
						// the text from FilterPanel.getFilter, for example LIKE '%EMP%', is placed
						// directly after table_name.
						query = "SELECT table_name FROM all_tables WHERE owner = '#user#'".replace(
								"#user#", node.getLabel().replace("'", "''"));
					} else {
						query = "SELECT table_name FROM all_tables WHERE owner = '#user#' AND table_name #filter#".replace(
								"#user#", node.getLabel().replace("'", "''")).replace(
								"#filter#", node.getFilter());
					}

					list = _passthrough.executeQueryOnOracle(query);

					for (Object[] row : list) {
						// Only the first column, the table name, is used; each name becomes a
						// child node whose third argument is the schema label.
						final String nodeName = row[0].toString();
						// add the child in the event dispatching thread
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								node.add(new SchemaTreeNode(nodeName,
										3, node.getLabel()));
								_treeModel.reload(node);
							}
						});

					}

				} catch (SQLException e) {
					_logger.log(Level.SEVERE,
							"Error while loading tables into schema", e);
					// Error code 15022 gets the errorWithOraclePassword message. Every other code
					// is passed, together with the passthrough's last error, through
					// TTSQLExceptionScrubber for display.
					if (e.getErrorCode() == 15022) {
						MessageDialog.error(
								null,
								Messages.getString("LoadTablesFromOracle.errorWithOraclePassword"),
								Messages.getString("TimesTen.common.error"),
								null);
					} else {
						MessageDialog
								.error(null, TTSQLExceptionScrubber
										.getInstance().getMessage(
												_passthrough.getConnection(),
												_passthrough.getLastError(), e),
										Messages.getString("TimesTen.common.error"),
										null);
					}
				}
				return null;
			}

			@Override
			protected void done() {
				// Runs on the event thread once doInBackground ends, whether the query succeeded
				// or failed. It reloads the node once more and always closes the wait dialog.
				_treeModel.reload(node);
				waitDialog.close();
			}
		};

		worker.execute();
	}

	/**
	 * Loads one table node in the background. If helpLoadTable throws, the dialog was already
	 * shown inside generateTableSchemaFromOracleQuery, and the exception only ends this worker.
	 */
	private void loadTable(final SchemaTreeNode node) {
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));
		@SuppressWarnings("rawtypes")
		SwingWorker worker = new SwingWorker<Void, Void>() {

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
	 * Loads every table under a schema node, using timestenUsername as the owner for the generated
	 * rows.
	 */
	private void loadAllTables(final SchemaTreeNode node,
			final String timestenUsername) {
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));
		@SuppressWarnings("rawtypes")
		SwingWorker worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				waitDialog.display();

				if (node.isSchema()) {
					// A depth-first enumeration also returns the schema node itself, after its
					// children; helpLoadTable ignores any node that is not a table, so only table
					// nodes produce rows.
					Enumeration<?> nodes = node
							.depthFirstEnumeration();

					try {
						SchemaTreeNode treeNode;
						while (nodes.hasMoreElements()) {
							treeNode = (SchemaTreeNode) nodes.nextElement();
							// The TimesTen user name is placed on the node only for the time of
							// this call, which is how helpLoadTable knows to use it as the owner.
							// The finally block clears it again so that a later single-table load
							// falls back to the node's schema.
							treeNode.setLoadAllSchema(timestenUsername);
							try {
								helpLoadTable(treeNode);
							} finally {
								treeNode.setLoadAllSchema(null);
							}
						}

					} catch (SQLException e) {
						// stop execution
						return null;
					}

				}

				return null;
			}

			@Override
			protected void done() {
				waitDialog.close();
			}
		};
		worker.execute();
	}

	// ---------------------------------------------------

	private boolean tableAlreadyExist(String owner, String tableName) {
		// Counts matching rows in ALL_TABLES on _dbObject's connection, with owner and table
		// upper-cased and quotes doubled. It returns true only for a count of exactly 1; a query
		// error or an empty result gives false. Only the statement is closed, because the
		// connection belongs to _dbObject.
		Connection conn = null;
		Statement s = null;
		try {
			conn = _dbObject.getConnection();
			s = conn.createStatement();
			ResultSet rset = s
					.executeQuery("SELECT COUNT(1) FROM ALL_TABLES WHERE TABLE_NAME = UPPER('#TABLE#') AND OWNER = UPPER('#OWNER#')"
							.replace("#TABLE#", tableName.replace("'", "''")).replace(
									"#OWNER#", owner.replace("'", "''")));
			if (rset.next()) {
				return rset.getInt(1) == 1;
			}
		} catch (SQLException e) {

		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return false;
	}

	/**
	 * Reads the enabled, validated primary, foreign and unique constraints of the row's Oracle
	 * table, one result row per constraint column. It merges them into the row's Constraint
	 * objects and then sorts those objects.
	 */
	private void obtainTableConstraints(LoadTableRow loadTableRow)
			throws SQLException {
		try {
			String queryConstraints = "SELECT AC.CONSTRAINT_NAME, AC.CONSTRAINT_TYPE, AC.R_CONSTRAINT_NAME, ACC.COLUMN_NAME, ACC.POSITION FROM ALL_CONSTRAINTS AC, ALL_CONS_COLUMNS ACC WHERE AC.OWNER = '#owner#' AND AC.STATUS = 'ENABLED' AND AC.VALIDATED = 'VALIDATED' AND AC.TABLE_NAME = '#table#' AND AC.OWNER = ACC.OWNER AND AC.CONSTRAINT_NAME = ACC.CONSTRAINT_NAME  AND AC.CONSTRAINT_TYPE IN ('P', 'R', 'U') ORDER BY AC.CONSTRAINT_TYPE, AC.CONSTRAINT_NAME, ACC.POSITION"
					.replace("#owner#", loadTableRow.getOracleUser().replace("'", "''"))
					.replace("#table#", loadTableRow.getOracleTable().replace("'", "''"));
			List<Object[]> resultosConstraints = _passthrough
					.executeQueryOnOracle(queryConstraints);
			for (Object[] row : resultosConstraints) {
				String constraintTypeString = (String) row[1];
				// P, R and U map to PRIMARY, FOREIGN and UNIQUE; null or any other letter leaves
				// NONE.
				IndexInfo.ConstraintType constraintType = IndexInfo.ConstraintType.NONE;

				if (constraintTypeString != null) {
					if (constraintTypeString.equalsIgnoreCase("P")) {
						constraintType = IndexInfo.ConstraintType.PRIMARY;
					} else if (constraintTypeString.equalsIgnoreCase("R")) {
						constraintType = IndexInfo.ConstraintType.FOREIGN;
					} else if (constraintTypeString.equalsIgnoreCase("U")) {
						constraintType = IndexInfo.ConstraintType.UNIQUE;
					}
				}
				Constraint c = new Constraint((String) row[0], constraintType,
						(String) row[2]);
				String columnName = (String) row[3];
				// Oracle returns the NUMBER column POSITION here as a BigDecimal, so the cast
				// depends on the passthrough handing that type back.
				int pos = ((BigDecimal) row[4]).intValue();
				// Rows of the same constraint fold into one object: a primary key on (ID, VER)
				// arrives as two rows, and ends up as one constraint holding ID at 1 and VER at 2.
				// The existing object is found through contains and getConstraint on the row's
				// list.
				if (loadTableRow.getConstraints() != null
						&& loadTableRow.getConstraints().contains(c)) {
					c = loadTableRow.getConstraint(c);
				} else {
					loadTableRow.addConstraint(c);
				}
				// A column and position pair is added only once, so running this again on the same
				// row adds no duplicate columns.
				if (!c.containsColumn(columnName, pos)) {
					c.addColumn(columnName, pos);
				}
			}
			if (loadTableRow.getConstraints() != null) {
				Collections.sort(loadTableRow.getConstraints());
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "Couldn't get table constraints", e);
			// The error is logged and then rethrown, so the caller's load stops instead of going
			// on with missing constraint data.
			throw e;
		}
	}

	private void generateTableSchemaFromOracleQuery(String oracleUSer,
			String oracleTable, String oracleQuery, int nThreadSplit,
			Integer totalRowCount) throws SQLException {
		// Uses the user name of _dbObject's connection as the TimesTen user name.
		generateTableSchemaFromOracleQuery(oracleUSer, oracleTable,
				oracleQuery, nThreadSplit, totalRowCount, _dbObject
						.getConnection().getMetaData().getUserName());
	}

	/**
	 * Calls ttTableSchemaFromOraQueryGet on _dbObject's connection with owner, table and query,
	 * and adds one LoadTableRow for each returned row, built from the string in column 1. The
	 * connection is locked through Connections for the whole call and unlocked in finally, so
	 * other users of the same connection cannot interleave.
	 */
	private void generateTableSchemaFromOracleQuery(String oracleUSer,
			String oracleTable, String oracleQuery, int nThreadSplit,
			Integer totalRowCount, String timestenUserName) throws SQLException {
		Connection conn = null;
		Statement s = null;
		try {
			conn = _dbObject.getConnection();
			Connections.getInstance().lock(conn);
			s = conn.createStatement();
			ResultSet rs = s.executeQuery("call ttTableSchemaFromOraQueryGet('#owner#','#table#','#query#');"
					.replace("#query#", oracleQuery.replace("'", "''"))
					.replace("#table#", oracleTable.replace("'", "''"))
					.replace("#owner#", oracleUSer.replace("'", "''")));

			LoadTableRow row = null;

			while (rs.next()) {
				row = new LoadTableRow(oracleUSer, oracleTable, oracleQuery,
						rs.getString(1), null);
				_loadTable.addRow(row);
			}
			// In grid mode only the last returned row is updated. Its Oracle table is taken from
			// its select query, its user is replaced, its constraints are read, and distributions
			// are then recomputed for every row without a warning.
			if (Common.isGrid()) {
				if (row != null) {
					row.setOracleTable(Common.getOracleTableFromQuery(row
							.getSelectQuery()));
					row.setOracleUser(timestenUserName);
					obtainTableConstraints(row);
					checkReferencedTables(false);
				}
			}
			// Only the last row is flagged as already existing, from the ALL_TABLES count for its
			// TimesTen user and table.
			if (row != null) {
				row.setAlreadyExist(tableAlreadyExist(row.getTimesTenUser(),
						row.getTimesTenTable()));
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE,
					"Couldn't get select query while loading", e);
			StringBuffer sb = new StringBuffer();
			// Every chained SQLException is walked, giving one line per exception through the
			// scrubber, so the dialog shows the whole chain. The exception is rethrown afterwards,
			// which lets loadAllTables stop.
			for (SQLException e1 = e; e1 != null; e1 = e1.getNextException()) {
				sb.append(TTSQLExceptionScrubber.getInstance().getMessage(
						conn, s == null ? "" : s.toString(), e1)
						+ "\n");
			}
			MessageDialog.error(null, sb.toString(),
					Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
			throw e;
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (SQLException e3) {
				_logger.log(Level.SEVERE, "Error on closing statement", e3);
			}
			if (conn != null) {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	/**
	 * Nodes that are not tables return at once, which lets loadAllTables pass every node of a
	 * schema here.
	 */
	private void helpLoadTable(SchemaTreeNode node) throws SQLException {

		if (!node.isTable())
			return;

		String userLoad = node.getLoadAllSchema();
		String userQuery = node.getSchema();
		String tableName = node.getLabel();

		// The owner sent to the builtin is the load-all user when one is set, otherwise the node's
		// schema. The query and the row count always read the node's schema. For example, table
		// EMP under HR loaded with user SCOTT gives owner SCOTT, query SELECT * from HR.EMP, and
		// the count of HR.EMP.
		if (userLoad == null) {
			userLoad = userQuery;
		}

		generateTableSchemaFromOracleQuery(userLoad, tableName,
				"SELECT * from #schema#.#tableName#".replace("#tableName#", tableName)
						.replace("#schema#", userQuery),
				4,
				_passthrough.executeTableCountOnOracleFromAllTables(userQuery,
						tableName), userQuery);

	}

	/**
	 * Background load for the custom-query dialog. The row count is looked up only when
	 * Common.validQuery accepts the query: the table name is taken from the query and counted
	 * under userName. Otherwise null is passed as the count.
	 */
	private void loadCustomQueryRow(final String userName,
			final String tableName, final String query, final Integer nThreads) {

		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));
		@SuppressWarnings("rawtypes")
		SwingWorker worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				waitDialog.display();
				Integer rowCount = null;
				if (Common.validQuery(query)) {
					String tName = Common.getOracleTableFromQuery(query);
					rowCount = _passthrough
							.executeTableCountOnOracleFromAllTables(userName,
									tName);
				}
				generateTableSchemaFromOracleQuery(userName, tableName, query,
						nThreads, rowCount);
				return null;
			}

			@Override
			protected void done() {
				waitDialog.close();
			}
		};
		worker.execute();
	}

	// -----------------------------GETERS & SETERS

	private List<Object> getNotOpenedSchemas() {
		// Returns the schemas in _allSchemas that are not in _openedSchemas, keeping the order of
		// _allSchemas and comparing with equals. The + dialog fills its combo from this list, and
		// the + button is disabled when the list is empty.
		List<Object> result = new LinkedList<Object>();
		for (Object schema : _allSchemas) {
			if (!_openedSchemas.contains(schema)) {
				result.add(schema);
			}
		}
		return result;
	}

	// --------------------------------------------------- HELP CLASS

	private class SchemasTreeModel extends DefaultTreeModel {

		/**
		 * A plain DefaultTreeModel; all tree changes go through its reload and
		 * removeNodeFromParent calls.
		 */
		private static final long serialVersionUID = 1L;

		public SchemasTreeModel(TreeNode root) {
			super(root);
		}
		
	}

	// ---------------------------------------------------TREE CELL RENDERER

	private class TreeIconRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		/**
		 * Starts from the default rendering and only swaps the icon by node kind: root, schema or
		 * table. Values that are not SchemaTreeNode instances keep the default icon.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);
			if (value instanceof SchemaTreeNode) {
				SchemaTreeNode node = (SchemaTreeNode) value;
				if (node.isRoot()) {
					setIcon(Common.SCHEMA_FOLDER_ICON);
				} else if (node.isSchema()) {
					setIcon(Common.SCHEMA_ICON);
				} else if (node.isTable()) {
					setIcon(Common.TABLE_ICON);
				}
			}
			return this;
		}

	}

	// ---------------------------------------------------OPEN SWING OBJECTS

	private class CustomPanel extends JPanel {

		/**
		 * Form for the custom-query dialog. The TimesTen user name and table name fields start
		 * from _dbObject, and the Oracle user field is read-only. The query editor gets SQL
		 * language support, and the OK handler reads the form through the getters above.
		 */
		private static final long serialVersionUID = 1L;
		private BasicEditorPane _queryEditor;
		private JLabel _queryEditorLable;
		private JLabel _ttUsernameLabel;
		private JLabel _tableNameLabel;
		private JLabel _oraUsernameLabel;
		private JTextField _ttUsernameJTF;
		private JTextField _tableNameJTF;
		private JTextField _oraUsernameJTF;

		public String getUserName() {
			return _ttUsernameJTF.getText();
		}

		public String getTableName() {
			return _tableNameJTF.getText();
		}

		public String getQuery() {
			return _queryEditor.getText();
		}

		public CustomPanel() {
			this.setLayout(new GridBagLayout());
			_ttUsernameLabel = new JLabel(
					Messages.getString("LoadTablesFromOracle.timestenUsername"));
			_ttUsernameJTF = new JTextField(15);
			_tableNameLabel = new JLabel(
					Messages.getString("LoadTablesFromOracle.timesTenTableName"));
			_tableNameJTF = new JTextField(15);
			_oraUsernameLabel = new JLabel(
					Messages.getString("LoadTablesFromORacle.schemaName"));
			_oraUsernameJTF = new JTextField(15);
			_oraUsernameJTF.setEditable(false);
			_queryEditorLable = new JLabel(
					Messages.getString("LoadTablesFromOracle.selectQuery"));
			_queryEditor = EditorFactory.createIdeEditorPane();
			((BasicDocument) _queryEditor.getDocument())
					.setLanguageSupport(LanguageModule
							.createSupportForFileType(".sql"));

			_queryEditor.setPreferredSize(new Dimension(200, 200));

			_queryEditorLable.setVerticalAlignment(JLabel.TOP);
			_queryEditorLable.setBorder(BorderFactory.createEmptyBorder(0, 0,
					0, 5));

			ResourceUtils.resLabel(_ttUsernameLabel, _ttUsernameJTF,
					Messages.getString("LoadTablesFromOracle.timestenUsername"));
			ResourceUtils.resLabel(_oraUsernameLabel, _oraUsernameJTF,
					Messages.getString("LoadTablesFromORacle.schemaName"));
			ResourceUtils.resLabel(_tableNameLabel, _tableNameJTF,
					Messages.getString("LoadTablesFromOracle.timesTenTableName"));
			ResourceUtils.resLabel(_queryEditorLable, _queryEditor,
					Messages.getString("LoadTablesFromOracle.selectQuery"));

			Insets generalInsets = new Insets(2, 2, 2, 2);

			// A two-column grid with four rows. Labels get weight 0 and fields weight 1, so only
			// the fields stretch when the dialog widens.
			this.add(
					_oraUsernameLabel,
					new GridBagConstraints(0, 0, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, generalInsets, 0, 0));

			this.add(
					_oraUsernameJTF,
					new GridBagConstraints(1, 0, 1, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, generalInsets, 0, 0));

			this.add(
					_ttUsernameLabel,
					new GridBagConstraints(0, 1, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, generalInsets, 0, 0));

			this.add(
					_ttUsernameJTF,
					new GridBagConstraints(1, 1, 1, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, generalInsets, 0, 0));

			this.add(
					_tableNameLabel,
					new GridBagConstraints(0, 2, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, generalInsets, 0, 0));

			this.add(
					_tableNameJTF,
					new GridBagConstraints(1, 2, 1, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, generalInsets, 0, 0));

			this.add(
					_queryEditorLable,
					new GridBagConstraints(0, 3, 1, 1, 0, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, generalInsets, 0, 0));

			this.add(
					_queryEditor,
					new GridBagConstraints(1, 3, 1, 1, 1, 0,
							GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, generalInsets, 0, 0));

			this._tableNameJTF.setText(_dbObject.getObjectName());
			this._ttUsernameJTF.setText(_dbObject.getSchemaName());
			// If the connection metadata cannot be read, the Oracle user field is simply left
			// empty.
			try {
				this._oraUsernameJTF.setText(_dbObject.getConnection()
						.getMetaData().getUserName());
			} catch (SQLException e) {

			}
		}

	}

	/**
	 * Asks for the TimesTen user name used by load all. getUserName trims the text, so input made
	 * only of spaces becomes empty and is rejected by the caller.
	 */
	private class UsernamePanel extends JPanel {

		private static final long serialVersionUID = 1L;
		private JLabel _text;
		private JTextField _user;

		public UsernamePanel() {
			_text = new JLabel(
					Messages.getString("LoadTablesFromOracle.timestenUsername"));
			_user = new JTextField(20);

			this.add(_text);
			this.add(_user);
		}

		public String getUserName() {
			return _user.getText().trim();
		}

	}

	/**
	 * The combo is filled once, when the panel is built. A new panel is built on each + click, so
	 * schemas that arrive later through loadSchema appear the next time. getSchema returns null
	 * when the combo is empty.
	 */
	private class SelectSchemaPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private JPanel _contentPanel;
		private TT2ColGridBagConstraints constraint;
		private GridBagLayout _gridBag;

		private JComboBox<Object> _combo;

		public SelectSchemaPanel() {
			this._gridBag = new GridBagLayout();
			this._contentPanel = new JPanel(_gridBag);
			this.add(_contentPanel);

			constraint = new TT2ColGridBagConstraints();
			constraint.new_row();
			JLabel schemaText = new JLabel(
					Messages.getString("LoadTablesFromORacle.schemaName"));

			_gridBag.setConstraints(schemaText, constraint);

			this._contentPanel.add(schemaText);

			constraint.col2();

			_combo = new JComboBox<Object>(getNotOpenedSchemas().toArray());

			_gridBag.setConstraints(_combo, constraint);

			this._contentPanel.add(_combo);
		}

		public Object getSchema() {
			return _combo.getSelectedItem();
		}

	}

	private class FilterPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private JLabel _tableText;
		private JComboBox<String> _options;
		private JTextField _value;

		public FilterPanel() {

			_tableText = new JLabel(
					Messages.getString("LoadTablesFromOracle.tableName"));
			_options = new JComboBox<String>(Common.likeOptions);
			// Index 2 of Common.likeOptions is selected by default.
			_options.setSelectedIndex(2);

			_value = new JTextField(10);

			this.add(_tableText);
			this.add(_options);
			this.add(_value);

		}

		/**
		 * When the chosen option contains LIKE and the text has no percent sign, the text is
		 * wrapped in percent signs. With LIKE and EMP, for example, this returns '%EMP%', while
		 * EM%P stays as 'EM%P'; other options just quote the text.
		 */
		private String getValue() {
			// quotes are doubled so the value stays a single SQL literal
			String text = _value.getText().replace("'", "''");
			if (_options.getSelectedItem().toString().contains("LIKE")) {
				if (text.contains("%")) {
					return "'" + text + "'";
				} else {
					return "'%" + text + "%'";
				}
			} else {
				return "'" + text + "'";
			}
		}

		/**
		 * Builds the option, a space and the quoted value, for example LIKE '%EMP%'.
		 * loadSchemaNodeTable puts this directly after table_name in its query.
		 */
		public String getFilter() {
			return _options.getSelectedItem().toString() + " " + getValue();
		}
	}

	// ---------------------------------------------------

	private class SchemaTreePanel extends JTree
			implements
				ActionListener,
				TreeWillExpandListener {

		/**
		 * _selectedNode is captured when the popup is shown, and each menu action works on that
		 * node rather than on the current selection at click time.
		 */
		private static final long serialVersionUID = 1L;

		private JPopupMenu _menu;

		private JMenuItem _load;
		private JMenuItem _loadAll;
		private JMenuItem _filter;
		private JMenuItem _removeFilter;
		private JMenuItem _custom;

		private SchemaTreeNode _selectedNode;
		/**
		 * When false, neither the mouse nor the keyboard opens the popup; setEnabledComponents
		 * switches it together with the +/- buttons.
		 */
		private boolean enabledComponents;

		public SchemaTreePanel(SchemasTreeModel model) {
			super(model);
			addMouseListener(mouseAdapter);

			this._menu = new JPopupMenu();
			this.setCellRenderer(new TreeIconRenderer());
			this.setupMenuItems();
			addTreeWillExpandListener(this);

			// Shift+F10, taken on key release, and the context-menu key open the popup for the
			// selected node; Escape closes it again.
			KeyStroke showMenuStroke = KeyStroke.getKeyStroke(
					KeyEvent.VK_F10,
					KeyEvent.SHIFT_MASK, true);

			KeyStroke contextShowMenu = KeyStroke.getKeyStroke(
					KeyEvent.VK_CONTEXT_MENU, 0);

			KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

			ActionListener al = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					displayPopup();
				}
			};
			this.registerKeyboardAction(al, showMenuStroke,
					JComponent.WHEN_FOCUSED);
			this.registerKeyboardAction(al, contextShowMenu,
					JComponent.WHEN_FOCUSED);

			_menu.registerKeyboardAction(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					_menu.setVisible(false);
				}
			}, escape, JComponent.WHEN_FOCUSED);

			this.enabledComponents = true;
		}

		private MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// The check runs on both press and release because isPopupTrigger is true on
				// different events on different platforms.
				if (SwingUtilities.isRightMouseButton(me) && me.isPopupTrigger())
					displayPopUp(me);
			}

			@Override
			public void mouseReleased(MouseEvent me) {
				if (SwingUtilities.isRightMouseButton(me) && me.isPopupTrigger())
					displayPopUp(me);
			}
		};

		private void setupMenuItems() {

			_custom = new ClosableEscMenuItem(Messages
					.getString("LoadTablesFromOracle.custom"), _menu);
			_load = new ClosableEscMenuItem(Messages
					.getString("LoadTablesFromOracle.load"), _menu);
			_loadAll = new ClosableEscMenuItem(Messages
					.getString("LoadTablesFromOracle.loadAll"), _menu);
			_filter = new ClosableEscMenuItem(Messages
					.getString("LoadTablesFromOracle.applyFilter"), _menu);
			_removeFilter = new ClosableEscMenuItem(Messages
					.getString("LoadTablesFromOracle.removeFilter"), _menu);

			_custom.addActionListener(this);
			_load.addActionListener(this);
			_loadAll.addActionListener(this);
			_filter.addActionListener(this);
			_removeFilter.addActionListener(this);

		}

		/**
		 * First selects the row nearest the click, so the menu applies to the clicked node. It
		 * then rebuilds the menu for that node: a schema gets load all plus either filter or
		 * remove filter, a table gets load, and the root gets custom only. Nothing opens unless
		 * exactly one path is selected.
		 */
		private void displayPopUp(MouseEvent e) {
			if (!enabledComponents) {
				return;
			}

			// move selection
			int row = getClosestRowForLocation(e.getX(), e.getY());
			setSelectionRow(row);

			TreePath[] southNodes = getSelectionModel().getSelectionPaths();
			if (southNodes.length == 1) {
				_selectedNode = (SchemaTreeNode) southNodes[0]
						.getLastPathComponent();

				_menu.removeAll();

				if (_selectedNode.isSchema()) {
					_menu.add(_loadAll);

					if (_selectedNode.getFilter() == null) {
						_menu.add(_filter);
					} else {
						// put unfilterOption
						_menu.add(_removeFilter);
					}
				}

				if (_selectedNode.isTable()) {
					_menu.add(_load);
				}

				if (!_selectedNode.isRoot()) {
					_menu.show(e.getComponent(), e.getX(), e.getY());
				} else {
					_menu.add(_custom);
					_menu.show(e.getComponent(), e.getX(), e.getY());
				}

			}
		}

		/**
		 * Keyboard version of displayPopUp. It uses the current selection instead of moving it,
		 * and opens the menu at the top-left of the selected row.
		 */
		private void displayPopup() {
			if (!enabledComponents) {
				return;
			}

			TreePath[] southNodes = getSelectionModel().getSelectionPaths();
			if (southNodes.length == 1) {
				_selectedNode = (SchemaTreeNode) southNodes[0]
						.getLastPathComponent();

				_menu.removeAll();
				Rectangle pathBounds = getPathBounds(southNodes[0]);

				if (_selectedNode.isSchema()) {
					_menu.add(_loadAll);

					if (_selectedNode.getFilter() == null) {
						_menu.add(_filter);
					} else {
						// put unfilterOption
						_menu.add(_removeFilter);
					}
				}

				if (_selectedNode.isTable()) {
					_menu.add(_load);
				}

				if (!_selectedNode.isRoot()) {
					_menu.show(this, pathBounds.x, pathBounds.y);
				} else {
					_menu.add(_custom);
					_menu.show(this, pathBounds.x, pathBounds.y);
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == _load) {
				loadTable(_selectedNode);
			} else if (e.getSource() == _custom) {

				final CustomPanel customPanel = new CustomPanel();
				final JEWTDialog dialog = UIUtils.createPanelDialog(
						customPanel,
						Messages.getString("LoadTablesFromOracle.customQuery"),
						null);
				// The mask leaves only the cancel button. OK is added as a custom button so that
				// it can start loadCustomQueryRow, with a thread split of 2, and then dispose the
				// dialog.
				dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
				JButton okButton = new JButton();

				dialog.setCancelButtonText(StringUtils
						.stripMnemonic(Messages
								.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages
						.getString("TimesTen.common.cancelButton")));

				okButton.setText(StringUtils.stripMnemonic(Messages
						.getString("TimesTen.common.OKButton")));
				okButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages
						.getString("TimesTen.common.OKButton")));

				okButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						loadCustomQueryRow(customPanel.getUserName(),
								customPanel.getTableName(),
								customPanel.getQuery(),
								2);
						dialog.dispose();

					}
				});
				dialog.addCustomButton(okButton);
				dialog.setVisible(true);

			} else if (e.getSource() == _loadAll) {

				final UsernamePanel userFloatingPanel = new UsernamePanel();
				JEWTDialog userDialog = UIUtils.createPanelDialog(
						userFloatingPanel,
						Messages.getString("LoadTablesFromOracle.timestenUsername"),
						null);

				// runDialog below returns true only when the dialog's OK button closes it, and
				// only then is the user name checked and used.
				userDialog.setButtonMask(3);
				userDialog.setCancelButtonText(StringUtils
						.stripMnemonic(Messages
								.getString("TimesTen.common.cancelButton")));
				userDialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages
						.getString("TimesTen.common.cancelButton")));

				userDialog.setOKButtonText(StringUtils.stripMnemonic(Messages
						.getString("TimesTen.common.OKButton")));
				userDialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages
						.getString("TimesTen.common.OKButton")));

				if (userDialog.runDialog()) {
					String user = userFloatingPanel.getUserName();
					if (user.length() == 0) {
						MessageDialog
								.error(null,
										"USERNAME CANT BE EMPTY ",
										Messages.getString("TimesTen.common.error"),
										null);
					} else {
						loadAllTables(_selectedNode, user);
					}
				}

			} else if (e.getSource() == _filter) {

				final FilterPanel filterPanel = new FilterPanel();
				JEWTDialog dialog = UIUtils.createPanelDialog(filterPanel,
						Messages.getString("LoadTablesFromOracle.filter"), null);

				dialog.setButtonMask(3);
				dialog.setCancelButtonText(StringUtils
						.stripMnemonic(Messages
								.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages
						.getString("TimesTen.common.cancelButton")));

				dialog.setOKButtonText(StringUtils.stripMnemonic(Messages
						.getString("TimesTen.common.OKButton")));
				dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages
						.getString("TimesTen.common.OKButton")));

				if (dialog.runDialog()) {
					// The filter is stored on the node before reloading, so loadSchemaNodeTable
					// picks it up and the popup offers remove filter next time.
					_selectedNode.setFilter(filterPanel.getFilter());
					loadSchemaNodeTable(_selectedNode);
				}
			} else if (e.getSource() == _removeFilter) {
				// Clearing the filter and reloading lists all of the schema's tables again.
				_selectedNode.removeFilter();
				loadSchemaNodeTable(_selectedNode);
			}

		}

		@Override
		public void treeWillExpand(TreeExpansionEvent event)
				throws ExpandVetoException {

		}

		/**
		 * Vetoes collapsing only the logical root; schema nodes can still collapse.
		 */
		@Override
		public void treeWillCollapse(TreeExpansionEvent event)
				throws ExpandVetoException {
			if ((SchemaTreeNode) event.getPath().getLastPathComponent() == _treeRoot) {
				throw new ExpandVetoException(event);
			}
		}

		public void setEnabledComponents(boolean enabledComponents) {
			this.enabledComponents = enabledComponents;
		}
	}

	// ---------------------------------------------------LISTENERS
	@Override
	public void actionPerformed(ActionEvent e) {
		// + opens the schema chooser. The chosen schema is recorded as opened, the button is
		// disabled once none are left, and a new schema node is added under the root with its
		// tables loaded. - removes the selected schema node unless its name equals _dbObject's
		// schema, ignoring case. It then re-enables +, since that schema can be offered again.
		if (e.getSource() == _plusButton) {
			final SelectSchemaPanel selectSchemas = new SelectSchemaPanel();
			JEWTDialog dialog = UIUtils
					.createPanelDialog(selectSchemas, Messages
							.getString("LoadTablesFromOracle.chooseSchema"),
							null);
			dialog.setButtonMask(3);

			if (dialog.runDialog()) {
				Object schema = selectSchemas.getSchema();
				if (schema != null) {
					_openedSchemas.add(schema);
					if (getNotOpenedSchemas().isEmpty()) {
						_plusButton.setEnabled(false);
					}
					final SchemaTreeNode newSchemaNode = new SchemaTreeNode(
							schema.toString(), 2, null);
					_treeRoot.add(newSchemaNode);
					_treeModel.reload(_treeRoot);
					loadSchemaNodeTable(newSchemaNode);
				}
			}
		} else if (e.getSource() == _lessButton) {
			if (_tree.getSelectionPath() != null
					&& _tree.getSelectionPath().getPath().length > 0) {
				SchemaTreeNode curNode = (SchemaTreeNode) _tree
						.getSelectionPath().getLastPathComponent();
				if (curNode.isSchema()
						&& !curNode.toString().equalsIgnoreCase(
								_dbObject.getSchemaName())) {
					this._treeModel.removeNodeFromParent(curNode);
					removeOpenedSchema(curNode.toString());
					_plusButton.setEnabled(true);
				}
			}
		}

	}

	/**
	 * Matches by toString because the tree node only holds the schema's text, and removes only the
	 * first match.
	 */
	private void removeOpenedSchema(String schema) {

		for (int i = 0; i < _openedSchemas.size(); i++) {
			if (_openedSchemas.get(i).toString().equals(schema)) {
				_openedSchemas.remove(i);
				return;
			}
		}
	}

	/**
	 * Switches the + and - buttons and the tree's popups together, so no new load can be started
	 * from this page while the flag is false.
	 */
	@Override
	public void setEnabledComponents(boolean enabled) {

		this._plusButton.setEnabled(enabled);
		this._lessButton.setEnabled(enabled);

		this._tree.setEnabledComponents(enabled);
	}

	// -----------------------------FOR OUTSIDE CALLS

	public void freeResources() {
		// Closes the passthrough connection if it is still open, then asks the provider to close
		// its own. An SQLException from the first step skips the provider's close and is only
		// logged.
		try {
			if (!_passthrough.getConnection().isClosed()) {
				_passthrough.getConnection().close();
			}
			provider.closeConnection();
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "Can't close connection", e);

		}
	}

	/**
	 * Runs on every entry into the page. LOAD_OPTIONS is read each time, but init runs only on the
	 * first entry. When coming back, the table is rebuilt from the TABLES list that onExit stored.
	 */
	@SuppressWarnings("unchecked")
	public void onEntry(TraversableContext context) {
		this.dataContext = context;
		context.getWizardCallbacks().wizardEnableButtons(true, true, false);

		this.loadOptions = (LoadOptions) context
				.get("LOAD_OPTIONS");
		if (!this.initialized) {
			init((DBObject) context.get("DBOBJECT"));
		}
		if (context.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
			_loadTable.deleteAllRows();
			for (LoadTableRow row : (List<LoadTableRow>) context
					.get("TABLES")) {
				_loadTable.addRow(row);
			}
		}
	}

	public void onExit(TraversableContext context) throws TraversalException {
		// Once updateOnFinish has put READY into the context, leaving the page is no longer
		// checked.
		if (context.get("READY") == null) {
			if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
				List<LoadTableRow> selectedRows = _loadTable.getData();
				// Moving forward needs at least one row, and no two rows may share the same
				// TimesTen user.table pair. With HR.EMP, HR.DEPT and HR.EMP, the third row matches
				// the first, and the message gets 3 and 1.
				if (selectedRows.size() == 0) {
					throw new TraversalException(
							Messages.getString("LoadTablesFromOracle.noTableSelected"));
				}
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < selectedRows.size(); i++) {
					String name = selectedRows.get(i).getTimesTenUser() + "."
							+ selectedRows.get(i).getTimesTenTable();
					if (names.contains(name)) {
						throw new TraversalException(
								MessageFormat
										.format(Messages
												.getString("LoadTablesFromOracle.repeatedTableName"),
												i + 1, names.indexOf(name) + 1));
					}
					names.add(name);
				}
				if (Common.isGrid()) {
					if (!checkReferencedTables(true)) {
						throw new TraversalException(null);
					}
				}
				// The rows are stored for the next pages and for coming back here, and the load
				// starts. The TraversalException with null then keeps the wizard on this page;
				// updateOnFinish advances it once the load has ended.
				context.put("TABLES", selectedRows);
				new OracleTableLoader(_dbObject).loadData(_loadTable, this);
				throw new TraversalException(null);
			}
		}
	}

	/**
	 * Matches foreign keys to the constraints of rows being loaded, keyed by constraint name. A
	 * foreign key whose referenced constraint is found is marked, together with that constraint,
	 * to be added and is linked to it. The other foreign keys are counted and their Oracle table
	 * names collected for the warning. Every row then gets a distribution, and the method returns
	 * false only when warn is set and the user does not confirm.
	 */
	private boolean checkReferencedTables(boolean warn) {
		Hashtable<Constraint, String> missingConstraints = new Hashtable<Constraint, String>();
		Hashtable<String, Constraint> allConstraints = new Hashtable<String, Constraint>();
		Hashtable<String, String> mapRConstraints = new Hashtable<String, String>();
		for (LoadTableRow row : _loadTable.getData()) {
			if (row.getConstraints() != null) {
				for (Constraint constraint : row.getConstraints()) {
					if (constraint.getConstraintType() == IndexInfo.ConstraintType.FOREIGN) {
						missingConstraints.put(constraint,
								row.getOracleTable());
					}
					allConstraints.put(constraint.getName(), constraint);
					// Maps each constraint name to its row's TimesTen table, so a linked foreign
					// key can be given the name of the table it references.
					mapRConstraints.put(constraint.getName(),
							row.getTimesTenTable());
				}
			}
		}
		int notloadedRTables = 0;
		StringBuilder sb = new StringBuilder();
		for (Constraint c : missingConstraints.keySet()) {
			if (!allConstraints.containsKey(c.getRName())) {
				notloadedRTables++;
				if (sb.length() == 0) {
					sb.append(missingConstraints.get(c));
				} else {
					sb.append(", " + missingConstraints.get(c));
				}
			} else {
				c.setAddConstraint(true);
				Constraint rc = allConstraints.get(c.getRName());
				rc.setAddConstraint(true);
				c.setRConstraint(rc);
			}
		}

		for (LoadTableRow row : _loadTable.getData()) {
			// A row starts with HASH distribution and switches to REFERENCE on its first foreign
			// key that was marked for adding. For example, ORDERS referencing CUSTOMERS' primary
			// key becomes REFERENCE on that key when CUSTOMERS is loaded too, and stays HASH
			// otherwise.
			Constraint.TableDistribution tableDistribution = new Constraint.TableDistribution(
					Constraint.DistributionType.HASH);
			if (row.getConstraints() != null) {
				for (Constraint c : row.getConstraints()) {
					if (c.getConstraintType() == IndexInfo.ConstraintType.FOREIGN) {
						if (c.addConstraint()) {
							tableDistribution = new Constraint.TableDistribution(
									Constraint.DistributionType.REFERENCE);
							tableDistribution.setForeignKey(c);
							c.setRTableName(mapRConstraints.get(c.getRName()));
							break;
						}
					}
				}
			}
			row.setTableDistribution(tableDistribution);
		}

		if (notloadedRTables > 0) {
			if (warn) {
				// The singular or plural message is chosen from the count. Any answer other than 1
				// makes the method return false, and onExit then stays on the page.
				if (MessageDialog
						.confirmOrCancel(
								this,
								notloadedRTables == 1 ? MessageFormat
										.format(Messages
												.getString("LoadTablesFromOracle.notSelectedTableWithRFK"),
												sb.toString())
										: MessageFormat
												.format(Messages
														.getString("LoadTablesFromOracle.notSelectedTablesWithRFK"),
														sb.toString()),
								Messages.getString("TimesTen.common.warning")) != 1) {
					return false;
				}

			}
		}

		return true;
	}

	/**
	 * Names the page that the wizard shows after this one.
	 */
	public Object getExitTransition() {
		return "LoadSummary";
	}

	// /------------------------------- FOR INSIDE TABLE CALLS

	@Override
	public LoadOptions getLoadOptions() {
		return this.loadOptions;
	}

	@Override
	public void refreshRow(int rowNumber) {
		this._loadTable.refreshRow(rowNumber);
	}

	@Override
	public TimesTenPassthrough getPassthrough() {
		return this._passthrough;
	}

	public void enableFinish() {
		// Not implemented
	}

	public void refreshStatusCell(int row) {
		this._loadTable.refreshStatusCell(row);
	}

	@Override
	public Component getLoadComponent() {
		// Returns the page itself, so the loader can use it as the parent of what it shows.
		return this;
	}

	@Override
	public void refreshTheCompleteTable() {
		this._loadTable.refreshTheCompleteTable();
	}

	/**
	 * The load has ended: the page may be left (READY), and the wizard moves on, on the event
	 * thread, as the loader's thread calls this.
	 */
	@Override
	public void updateOnFinish() {
		// READY is set on the loader's thread before nextPage is posted to the event thread, so
		// the onExit call triggered by nextPage already finds it and lets the page go.
		dataContext.put("READY", 1);
		SwingUtilities.invokeLater(() -> dataContext.getWizardCallbacks().nextPage());
	}
}
