/*
 * Builds a split panel for choosing Oracle tables to load into TimesTen. The left side is a tree
 * of schemas and their tables; the right side is a LoadTablesTable of pending load rows with an
 * index-creation choice. Schema nodes get their table children from an all_tables query, run
 * through the TimesTenPassthrough in a SwingWorker. Popup items on the tree turn a table, a whole
 * schema or a custom query into rows through the ttTableSchemaFromOraQueryGet call on the TimesTen
 * connection. The all-schemas and opened-schemas lists drive the + and - buttons, and the Load
 * button placed in the dialog by setDialog hands the table data to the MultipleOracleLoadable
 * together with this panel.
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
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
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

public class LoadOracleTablePanel extends JPanel implements ActionListener, TableRefresher, ComponentEnabler,
		LoaderPanel {
	private static Logger _logger = Logger.getLogger(LoadOracleTablePanel.class
			.getPackage().getName());

	/**
	 * Source object. Its connection runs the TimesTen procedure calls, its schema name seeds the
	 * tree and cannot be removed with -, and its object and schema names prefill the custom query
	 * dialog.
	 */
	private DBObject _dbObject;

	private JPanel _leftPanel, _buttonPanel;
	private JScrollPane _scrollTree;
	private SchemaTreePanel _tree;

	private LoadPanel _loadPanel;

	private JSplitPane _splitPane;

	private JButton _plusButton, _lessButton, _loadButton;

	private JComboBox _indexComboBox;
	private JLabel _indexLabel;

	// List with all the schemas - both opened and not opened ones
	private List<Object> _allSchemas;

	// List with the opened schemas - for removing them from the combo box when
	// trying to add new one
	private List<Object> _openedSchemas;

	/**
	 * _treeRoot is the schemas folder node. _currentSchemaNode is the connection's own schema,
	 * added once at construction.
	 */
	private SchemaTreeNode _treeRoot, _currentSchemaNode;
	private SchemasTreeModel _treeModel;

	/**
	 * Pending loads: every table, schema or custom query choice ends up here as a LoadTableRow,
	 * and Load passes its data on.
	 */
	private LoadTablesTable _loadTable;

	/**
	 * Stays null until setDialog runs, and while it is null setEnabledLoadButton does nothing.
	 */
	private JEWTDialog _dialog;

	/**
	 * Receives the table data when Load is pressed; when null, Load does nothing.
	 */
	private MultipleOracleLoadable _loadable;

	/**
	 * Runs the Oracle-side queries (table lists and row counts); its connection is closed in
	 * freeResources.
	 */
	private TimesTenPassthrough _passthrough;

	/**
	 * Optional source of schema names; when null, only loadSchema can fill _allSchemas.
	 */
	private SchemaProvider provider;

	
	/**
	 * Builds the tree with the root and the current schema, then lays out the split pane and wires
	 * the three buttons to actionPerformed. It then collects schemas from the provider and starts
	 * loading the current schema's tables in the background.
	 */
	public LoadOracleTablePanel(DBObject object, MultipleOracleLoadable loadable, SchemaProvider provider) {
		setLayout(new BorderLayout());

		this._dbObject = object;
		_passthrough = new TimesTenPassthrough(_dbObject);

		this._loadable = loadable;
		this.provider = provider;

		// node kinds: 1 = schema folder (root), 2 = schema, 3 = table
		_treeRoot = new SchemaTreeNode(
				Messages.getString("LoadTablesFromOracle.schemas"),
				1, null);

		// The current schema is added straight to the root and not to _openedSchemas, so the
		// opened list holds only schemas added with +.
		_currentSchemaNode = new SchemaTreeNode(_dbObject.getSchemaName(),
				2, null);

		_treeRoot.add(_currentSchemaNode);

		_allSchemas = new LinkedList<Object>();
		_openedSchemas = new LinkedList<Object>();

		_plusButton = new JButton("+");
		_lessButton = new JButton("-");

		_loadButton = new JButton(StringUtils.stripMnemonic(Messages.getString("LoadTablesFromOracle.loadButton")));
		_loadButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("LoadTablesFromOracle.loadButton")));
		

		String indexPolicyOptions[] = new String[] {
				Messages.getString("LoadTablesFromOracle.indexCreationOption1"),
				Messages.getString("LoadTablesFromOracle.indexCreationOption2"),
				Messages.getString("LoadTablesFromOracle.indexCreationOption3") };

		_indexComboBox = new JComboBox(indexPolicyOptions);
		_indexLabel = new JLabel(Messages.getString("LoadTablesFromOracle.indexCreationLabel"));
		
		_buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		_buttonPanel.add(_plusButton);
		_buttonPanel.add(_lessButton);

		_leftPanel = new JPanel(new BorderLayout());

		// The table is given this panel as its first argument.
		_loadTable = new LoadTablesTable(this, object);

		_loadPanel = new LoadPanel(_loadTable);
		_loadPanel.addIndexComponents(_indexComboBox, _indexLabel);
		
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
		_loadButton.addActionListener(this);

		// The provider fills a fresh list and also receives this panel; duplicates are dropped so
		// each schema name appears once in _allSchemas.
		if (provider != null) {
			List<Object> _provideList = new ArrayList<Object>();

			provider.getSchemas(_provideList, this);

			Iterator<Object> itor = _provideList.iterator();
			while (itor.hasNext()) {
				Object schema = itor.next();

				if (!_allSchemas.contains(schema)) {
					_allSchemas.add(schema);
				}

				if (_allSchemas.isEmpty()) {
					_plusButton.setEnabled(false);
				}
			}

		}

		setEnabledLoadButton(false);
		
		// Starts the background query for the current schema's tables at once, so its children
		// fill in while the panel is shown.
		loadSchemaNodeTable(_currentSchemaNode);

		// Sets a default of 16 only when the property is unset, so a value given at startup is
		// kept.
		if (System.getProperty("oracle.dbtools.raptor.timesten.maxparallelloads") == null) {
			System.setProperty("oracle.dbtools.raptor.timesten.maxparallelloads", String.valueOf(16));
		}
	}

	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_mapview_html");
	}

	// Adds the given schemas to the list of all schemas, skipping known ones
	public void loadSchema(List toLoad) {
		Iterator iterator = toLoad.iterator();
		while (iterator.hasNext()) {
			Object name = iterator.next();

			if (!_allSchemas.contains(name)) {
				_allSchemas.add(name);
			}
		}
		// The provider reads its schemas in the background and hands them over here; with none,
		// there is nothing to add.
		if (_allSchemas.isEmpty()) {
			_plusButton.setEnabled(false);
		}
	}

	/**
	 * Puts the Load button into the dialog's own button row; only after this call does
	 * setEnabledLoadButton change the button.
	 */
	public void setDialog(JEWTDialog dialog) {
		this._dialog = dialog;
		_dialog.addCustomButton(_loadButton);
	}

	/**
	 * Has no effect before setDialog, so the call in the constructor leaves the button as it was.
	 */
	public void setEnabledLoadButton(boolean enabled) {
		if (_dialog != null) {
			_loadButton.setEnabled(enabled);
		}
	}

	// Reloads the table nodes of a schema node, applying its filter if one is set
	private void loadSchemaNodeTable(final SchemaTreeNode node) {
		// The same wait dialog is shown by the background part and closed in done.
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));

		// Old children are removed and the model reloaded first, so a filter change or reload
		// starts from an empty node instead of appending duplicates.
		node.removeAllChildren();
		_treeModel.reload(node);
		
		SwingWorker<Void, Void> loadWorker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {

				waitDialog.display();
				try {
					String query;

					// The schema label goes in as the owner. With label HR and filter LIKE
					// '%EMP%', the query becomes ... WHERE owner = 'HR' AND table_name LIKE
					// '%EMP%'.
					if (node.getFilter() == null) {
						query = "SELECT table_name FROM all_tables WHERE owner = '#user#'".replace(
								"#user#", node.getLabel());
					} else {
						query = "SELECT table_name FROM all_tables WHERE owner = '#user#' AND table_name #filter#".replace(
								"#user#", node.getLabel()).replace(
								"#filter#", node.getFilter());
					}

					List<Object[]> oracleData = _passthrough
							.executeQueryOnOracle(query);

					for (Object[] row : oracleData) {
						final String nodeName = row[0].toString();

						// Each node is added on the event dispatch thread because the model backs
						// the visible JTree. The third argument records the schema label, which
						// helpLoadTable later reads back through getSchema.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								node.add(new SchemaTreeNode(nodeName,
										3, node
												.getLabel()));

								_treeModel.reload(node);
							}
						});
					}

				} catch (SQLException e) {
					_logger.log(Level.SEVERE,
							"Error while loading tables into schema", e);

					// Error code 15022 gets its own message. Every other SQLException is shown
					// through the scrubber, with the passthrough's connection and last error.
					if (e.getErrorCode() == 15022) {
						MessageDialog.error(
								null,
								Messages.getString("LoadTablesFromOracle.errorWithOraclePassword"),
								Messages.getString("TimesTen.common.error"),
								null);
					} else {
						MessageDialog.error(
								null,
								TTSQLExceptionScrubber.getInstance().getMessage(
										_passthrough.getConnection(), _passthrough.getLastError(), e),
								Messages.getString("TimesTen.common.error"),
								null);
					}
				}

				return null;
			}

			// done runs on the event thread after the background part ends, whether it returned or
			// threw, so the final reload and closing the wait dialog happen in both cases.
			@Override
			protected void done() {
				_treeModel.reload(node);
				waitDialog.close();
			}
		};

		loadWorker.execute();
	}

	// Helper method - load single table
	private void loadTable(final SchemaTreeNode node) {
		// Runs helpLoadTable off the event thread. An SQLException has already been shown by
		// generateTableSchemaFromOracleQuery and only ends the worker; done still closes the wait
		// dialog.
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));

		SwingWorker<Void, Void> loadWorker = new SwingWorker<Void, Void>() {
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

		loadWorker.execute();
	}

	// Helper method - load all tables
	private void loadAllTables(final SchemaTreeNode node, final String timestenUsername) {
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));

		SwingWorker<Void, Void> loadWorker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {

				waitDialog.display();

				// Only schema nodes are processed; for any other node the worker just closes the
				// wait dialog.
				if (node.isSchema()) {
					// The depth-first enumeration also yields the schema node itself, which
					// helpLoadTable skips because it acts on table nodes only.
					Enumeration enumeration = node.depthFirstEnumeration();

					try {
						while (enumeration.hasMoreElements()) {
							SchemaTreeNode tableNode = (SchemaTreeNode) enumeration
									.nextElement();
							// The TimesTen user name is set on each table node only for its own
							// load and cleared in finally. A later single-table load therefore
							// falls back to the schema name.
							tableNode.setLoadAllSchema(timestenUsername);
							try {
								helpLoadTable(tableNode);
							} finally {
								tableNode.setLoadAllSchema(null);
							}
						}
					} catch (SQLException e) {
						// the error has already been reported; stop at the first failing table
					}
				}

				return null;
			}

			@Override
			protected void done() {
				waitDialog.close();
			}
		};

		loadWorker.execute();
	}

	/**
	 * Asks TimesTen for the load definition of one query. The procedure call on the locked
	 * _dbObject connection returns rows, and each row's first column becomes the definition of a
	 * new LoadTableRow with owner, table, query, thread count and batch count.
	 */
	private void generateTableSchemaFromOracleQuery(String user,
			String tableName, String query, int parrallelThreads,
			Integer count) throws SQLException {
		Connection conn = null;
		Statement stmt = null;
		// Batch count is 1 unless the row count is known and above 500000. For example, 600000
		// gives 2, while 500000 or a null count gives 1.
		Integer batches = 1;
		try {
			if (count != null && count.intValue() > 500000) {
				batches = 2;
			}

			conn = _dbObject.getConnection();

			// The connection stays locked for the whole call and is unlocked in finally, but only
			// when it was actually obtained.
			Connections.getInstance().lock(conn);
			stmt = conn.createStatement();

			// values go into SQL string literals, so single quotes are doubled
			ResultSet rs = stmt
					.executeQuery("call ttTableSchemaFromOraQueryGet('#owner#','#table#','#query#');"
							.replace("#query#", query.replace("'", "''"))
							.replace("#table#", tableName.replace("'", "''"))
							.replace("#owner#", user.replace("'", "''")));

			while (rs.next()) {
				LoadTableRow neededRow = new LoadTableRow(user, tableName,
						query, rs.getString(1), null, parrallelThreads,
						batches);
				_loadTable.addRow(neededRow);
			}

		} catch (SQLException e) {
			_logger.log(Level.SEVERE,
					"Couldn't get select query while loading", e);

			StringBuffer buffer = new StringBuffer();

			// Walks the chain of next exceptions so every message ends up in one dialog, one per
			// line. The exception is then rethrown so callers such as loadAllTables stop.
			for (SQLException exc = e; exc != null; exc = exc.getNextException()) {
				buffer.append(TTSQLExceptionScrubber.getInstance().getMessage(conn, stmt != null ? stmt.toString() : query, exc) + "\n");
			}

			MessageDialog.error(null, buffer.toString(),
					Messages.getString("TimesTen.common.error"), null);
			throw e;
		} finally {
			// Closing the statement also closes its result set under JDBC rules; a failure here is
			// only logged so the unlock below still runs.
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e2) {
				_logger.log(Level.SEVERE, "Error on closing statement", e2);
			}
			if (conn != null) {
				Connections.getInstance().unlock(conn);
			}
		}
	}

	/**
	 * For a table node, builds SELECT * from schema.table and fetches the row count through the
	 * passthrough. Both go to generateTableSchemaFromOracleQuery with 4 parallel threads. Example:
	 * table EMP under HR with no load-all user gives owner HR and query SELECT * from HR.EMP.
	 */
	private void helpLoadTable(SchemaTreeNode node) throws SQLException {
		if (node.isTable()) {
			String user = node.getLoadAllSchema();
			String tableName = node.getSchema();
			String oracleTableName = node.getLabel();

			// Without a load-all user name, the node's schema label is used as the owner.
			if (user == null) {
				user = tableName;
			}

			generateTableSchemaFromOracleQuery(user, oracleTableName,
					"SELECT * from #schema#.#tableName#".replace("#tableName#",
							oracleTableName).replace("#schema#",
							tableName), 4,
					_passthrough.executeTableCountOnOracleFromAllTables(
							tableName, oracleTableName));
		}
	}

	/**
	 * Adds a row for a user-written query; the count is passed as null, so the batch count stays
	 * 1.
	 */
	private void loadCustomQueryRow(final String schema, final String table,
			final String query, final Integer parallelThreads) {
		final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(
				this, Messages.getString("TimesTen.common.pleaseWait"));
		SwingWorker<Void, Void> loadWorker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {

				waitDialog.display();

				generateTableSchemaFromOracleQuery(schema, table, query,
						parallelThreads, null);

				return null;
			}

			@Override
			protected void done() {
				waitDialog.close();
			}
		};

		loadWorker.execute();
	}

	// Computes the not opened schemas
	private List<Object> getNotOpenedSchemas() {
		// Keeps the order of _allSchemas and tests membership with equals through contains.
		LinkedList notOpenedSchemas = new LinkedList<Object>();

		Iterator iterator = _allSchemas.iterator();
		while (iterator.hasNext()) {
			Object name = iterator.next();

			if (!_openedSchemas.contains(name)) {
				notOpenedSchemas.add(name);
			}
		}

		return notOpenedSchemas;
	}

	// Removes the first opened schema with the given name
	private void removeOpenedSchema(String schemaName) {
		// Matches by toString because the tree node holds only the label. It stops at the first
		// match, so one entry is removed per call.
		for (int i = 0; i < _openedSchemas.size(); i++) {
			if (_openedSchemas.get(i).toString().equals(schemaName)) {
				_openedSchemas.remove(i);
				return;
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The + dialog lists only schemas not yet opened; the chosen one is marked opened, added
		// under the root and its tables are loaded.
		if (e.getSource() == _plusButton) {
			SelectSchemaPanel panel = new SelectSchemaPanel();
			JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.chooseSchema"), null);

			// OK and Cancel buttons
			dialog.setButtonMask(3);
	
			if (dialog.runDialog()) {
				Object selectedFromCombo = panel.getSchema();
				// getSchema returns null when the combo had no items, and then nothing is added.
				if (selectedFromCombo != null) {
					_openedSchemas.add(selectedFromCombo);

					// Disables + once every known schema is opened; - enables it again.
					if (getNotOpenedSchemas().isEmpty()) {
						_plusButton.setEnabled(false);
					}

					SchemaTreeNode newNode = new SchemaTreeNode(
							selectedFromCombo.toString(),
							2, null);

					_treeRoot.add(newNode);
					_treeModel.reload(_treeRoot);

					loadSchemaNodeTable(newNode);
				}
			}

		} else if (e.getSource() == _lessButton) {
			// - removes only schema nodes other than the connection's own schema, compared
			// case-insensitively; table nodes and the root are left in place.
			if (_tree.getSelectionPath() != null && _tree.getSelectionPath().getPath().length > 0) {
				SchemaTreeNode selectedNode = (SchemaTreeNode) _tree
						.getSelectionPath().getLastPathComponent();

				if (selectedNode.isSchema()
						&& !selectedNode.toString().equalsIgnoreCase(
								_dbObject.getSchemaName())) {
					_treeModel.removeNodeFromParent(selectedNode);
					removeOpenedSchema(selectedNode.toString());
					_plusButton.setEnabled(true);
				}
			}
		} else if (e.getSource() == _loadButton) {
			// Any exception from loadData is only logged here.
			if (_loadable != null) {
				try {
					_loadable.loadData(_loadTable.getData(), this);
				} catch (Exception ex) {
					_logger.log(Level.SEVERE, "Error on loading all tables", ex);
				}
			}
		}
	}

	public JEWTDialog getDialog() {
		return _dialog;
	}

	public void refreshStatusCell(int row) {
		_loadTable.refreshStatusCell(row);
	}

	/**
	 * JTree with a context menu whose items depend on the kind of node the menu opens on.
	 * enabledComponents gates every popup, so no load can start from the tree while components are
	 * disabled.
	 */
	private class SchemaTreePanel extends JTree implements ActionListener,
			TreeWillExpandListener {
		private JPopupMenu _menu;

		private JMenuItem _load, _loadAll, _filter, _removeFilter, _custom;

		/**
		 * Node the last popup was opened for. actionPerformed works on it, so a menu item only
		 * fires after a popup has set it.
		 */
		private SchemaTreeNode _selectedNode;

		private boolean enabledComponents;

		public SchemaTreePanel(SchemasTreeModel model) {
			super(model);

			addMouseListener(mouseAdapter);

			_menu = new JPopupMenu();

			setCellRenderer(new TreeIconRenderer());

			setupMenuItems();

			addTreeWillExpandListener(this);

			// Shift+F10 (on key release) and the context menu key open the menu at the selected
			// row; Escape hides it.
			KeyStroke buttonSelect = KeyStroke.getKeyStroke(
					KeyEvent.VK_F10, InputEvent.SHIFT_MASK, true);
			KeyStroke contextMenuSelect = KeyStroke
					.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
			KeyStroke menuDismissSelect = KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0);

			ActionListener keyboardSelectListener = new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					displayPopup();
				}
			};
			registerKeyboardAction(keyboardSelectListener, buttonSelect,
					JComponent.WHEN_FOCUSED);
			registerKeyboardAction(keyboardSelectListener, contextMenuSelect,
					JComponent.WHEN_FOCUSED);

			_menu.registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					_menu.setVisible(false);
				}
			}, menuDismissSelect, JComponent.WHEN_FOCUSED);

			this.enabledComponents = true;
		}

		private void setupMenuItems() {
			_custom = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.custom"), _menu);
			_load = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.load"), _menu);
			_loadAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.loadAll"), _menu);

			_filter = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.applyFilter"), _menu);
			_removeFilter = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.removeFilter"), _menu);

			_custom.addActionListener(this);
			_load.addActionListener(this);
			_loadAll.addActionListener(this);
			_filter.addActionListener(this);
			_removeFilter.addActionListener(this);
		}

		/**
		 * Both press and release are checked because isPopupTrigger is true on press on some
		 * platforms and on release on others.
		 */
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger()) {
					displayPopUp(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) && e.isPopupTrigger()) {
					displayPopUp(e);
				}
			}
		};

		/**
		 * Display the Popup associated with the selected row
		 * 
		 * @param e
		 *            mouseEvent
		 */
		private void displayPopUp(MouseEvent e) {

			if (!enabledComponents) {
				return;
			}

			// Selects the row nearest the click first, so the menu acts on the clicked row rather
			// than on an earlier selection.
			setSelectionRow(getClosestRowForLocation(e.getX(), e.getY()));

			TreePath[] paths = getSelectionModel().getSelectionPaths();

			// A menu appears only when exactly one path is selected.
			if (paths != null && paths.length == 1) {
				_selectedNode = (SchemaTreeNode) paths[0].getLastPathComponent();

				_menu.removeAll();

				// Schema nodes get load-all plus either apply-filter or remove-filter, depending
				// on whether a filter is set. Table nodes get load, and the custom query item is
				// added only when the node is the root.
				if (_selectedNode.isSchema()) {
					_menu.add(_loadAll);
					if (_selectedNode.getFilter() == null) {
						_menu.add(_filter);
					} else {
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
		 * Keyboard variant: uses the current selection instead of selecting under the mouse, and
		 * places the menu at the selected row's bounds.
		 */
		private void displayPopup() {

			if (!enabledComponents) {
				return;
			}

			TreePath[] paths = getSelectionModel().getSelectionPaths();

			if (paths != null && paths.length == 1) {
				_selectedNode = (SchemaTreeNode) paths[0].getLastPathComponent();

				_menu.removeAll();

				Rectangle layoutRect = getPathBounds(paths[0]);

				if (_selectedNode.isSchema()) {
					_menu.add(_loadAll);
					if (_selectedNode.getFilter() == null) {
						_menu.add(_filter);
					} else {
						_menu.add(_removeFilter);
					}
				}

				if (_selectedNode.isTable()) {
					_menu.add(_load);
				}

				if (!_selectedNode.isRoot()) {
					_menu.show(this, layoutRect.x, layoutRect.y);
				} else {
					_menu.add(_custom);
					_menu.show(this, layoutRect.x, layoutRect.y);
				}
			}
		}

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == _load) {
				loadTable(_selectedNode);
			} else if (e.getSource() == _custom) {
				final CustomPanel panel = new CustomPanel();

				final JEWTDialog dialog = UIUtils.createPanelDialog(panel,
						Messages.getString("LoadTablesFromOracle.customQuery"), null);

				// Cancel button only; the OK button is added as a custom button
				dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);

				JButton okButton = new JButton();

				dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));
				
				
				okButton.setText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
				okButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));
				
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Example: "1" fails the check below and "abc" fails while parsing.
							// Both show the error with the entered text and keep the dialog open,
							// while "4" starts the load and closes it.
							Integer threadCount = new Integer(panel
									.getThreadCount());

							if (threadCount < 2) {
								throw new Exception();
							}

							// The user name passed here comes from the TimesTen user field; the
							// Oracle user field in CustomPanel is display only.
							loadCustomQueryRow(panel.getUserName(),
									panel.getTableName(), panel.getQuery(),
									threadCount);

							dialog.dispose();
						} catch (Exception exc) {
							MessageDialog
									.error(null,
											MessageFormat
													.format(Messages.getString("LoadTablesFromOracle.parallelThreadCountError"),
															panel
																	.getThreadCount())
													+ " " + Messages.getString("LoadTablesFromOracle.parallelThreadHint"),
											Messages.getString("TimesTen.common.error"), null);
						}
					}
				});

				// OK is added as a custom button, so the dialog closes only after the thread count
				// passes the check above.
				dialog.addCustomButton(okButton);

				dialog.setVisible(true);
			} else if (e.getSource() == _loadAll) {
				UsernamePanel panel1 = new UsernamePanel();
				final JEWTDialog dialog = UIUtils.createPanelDialog(panel1, Messages.getString("LoadTablesFromOracle.timestenUsername"), null);

				dialog.setButtonMask(3);
				dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
				dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));

				
				if (dialog.runDialog()) {
					String timesTenUsername = panel1.getUserName();
					// UsernamePanel trims the input, so a name of only spaces counts as empty.
					if (timesTenUsername.length() == 0) {
						MessageDialog
								.error(null,
										"USERNAME CANT BE EMPTY ",
										Messages.getString("TimesTen.common.error"), null);
					} else {
						loadAllTables(_selectedNode,timesTenUsername);
					}
				}
			} else if (e.getSource() == _filter) {
				FilterPanel panel = new FilterPanel();

				final JEWTDialog dialog = UIUtils.createPanelDialog(panel,
						Messages.getString("LoadTablesFromOracle.filter"), null);
				dialog.setButtonMask(3);
				dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));
				dialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
				dialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));
				
				if (dialog.runDialog()) {
					// The filter text from FilterPanel, such as LIKE '%EMP%', is stored on the
					// node, and the node's tables are queried again with it.
					_selectedNode.setFilter(panel.getFilter());
					loadSchemaNodeTable(_selectedNode);
				}
			} else if (e.getSource() == _removeFilter) {
				_selectedNode.removeFilter();
				loadSchemaNodeTable(_selectedNode);
			}

		}

		/**
		 * Expansion is never vetoed.
		 */
		@Override
		public void treeWillExpand(TreeExpansionEvent event)
				throws ExpandVetoException {

		}

		@Override
		public void treeWillCollapse(TreeExpansionEvent event)
				throws ExpandVetoException {
			TreePath path = event.getPath();
			SchemaTreeNode node = (SchemaTreeNode) path.getLastPathComponent();

			// Collapsing the root is vetoed, so the schemas folder always stays expanded.
			if (node == _treeRoot) {
				throw new ExpandVetoException(event);
			}
		}

		/**
		 * Read by both popup methods before they build a menu.
		 */
		public void setEnabledComponents(boolean enabledComponents) {
			this.enabledComponents = enabledComponents;
		}
	}

	private class TreeIconRenderer extends DefaultTreeCellRenderer {
		/**
		 * Picks the icon by node kind after the default rendering; a node that is none of the
		 * three kinds keeps the default icon.
		 */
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

	private class SchemasTreeModel extends DefaultTreeModel {
		public SchemasTreeModel(TreeNode root) {
			super(root);
		}
	}
	
	/**
	 * Places the load table in a scroll pane at the center, with the index label and combo in a
	 * row below it.
	 */
	private class LoadPanel extends JPanel {

		JPanel _tablePanel = new JPanel(new BorderLayout());
		JPanel _indexPanel;

		public LoadPanel(LoadTablesTable table) {
			_tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

			_indexPanel = new JPanel(new BorderLayout(5, 0));

			setLayout(new BorderLayout(0, 5));

			add(_tablePanel, BorderLayout.CENTER);
			add(_indexPanel, BorderLayout.SOUTH);
		}

		
		public void addIndexComponents(JComboBox indexComboBox, JLabel indexLabel) {
			_indexPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));
			
			_indexPanel.add(indexLabel,BorderLayout.WEST);
			_indexPanel.add(indexComboBox,BorderLayout.CENTER);
		}
	}

	/**
	 * Form for a custom load: the TimesTen user, table name, SELECT query and thread count entered
	 * here become one load row.
	 */
	private class CustomPanel extends JPanel {
		private BasicEditorPane _queryEditor;

		private JLabel _queryEditorLable, _threadCountLabel, _ttUsernameLabel,
				_tableNameLabel, _oraUsernameLabel;
		private ValidatedTextField _threadCountJTF;
		private JTextField _ttUsernameJTF, _tableNameJTF, _oraUsernameJTF;

		public String getUserName() {
			return _ttUsernameJTF.getText();
		}

		public String getTableName() {
			return _tableNameJTF.getText();
		}

		public String getThreadCount() {
			return _threadCountJTF.getText();
		}

		public String getQuery() {
			return _queryEditor.getText();
		}

		public CustomPanel() {
			setLayout(new GridBagLayout());

			_ttUsernameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername"));
			_ttUsernameJTF = new JTextField(15);

			_tableNameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timesTenTableName"));
			_tableNameJTF = new JTextField(15);

			_oraUsernameLabel = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName"));
			_oraUsernameJTF = new JTextField(15);
			_oraUsernameJTF.setEditable(false);

			_threadCountLabel = new JLabel(Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
			// Starts at 4 threads and is checked by the PTCValidatedTextField rule of at least 2.
			_threadCountJTF = new PTCValidatedTextField(true);
			_threadCountJTF.setText(String
					.valueOf(4));
			_threadCountJTF.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {

				}

				@Override
				public void focusLost(FocusEvent e) {
					// Validates when focus leaves the field. A failure is only logged, and the OK
					// button checks the value again.
					try {
						_threadCountJTF.commit();
					} catch (Exception ex) {
						_logger.log(
								Level.WARNING,
								"Error while validating input of parallel thread count field",
								ex);
					}
				}
			});

			_queryEditorLable = new JLabel(Messages.getString("LoadTablesFromOracle.selectQuery"));
			_queryEditor = EditorFactory.createIdeEditorPane();

			// Uses the .sql file type so the query editor gets SQL language support.
			BasicDocument doc = (BasicDocument) _queryEditor.getDocument();

			doc.setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));

			_queryEditor.setPreferredSize(new Dimension(200, 200));

			_queryEditorLable.setVerticalAlignment(SwingConstants.TOP);
			_queryEditorLable.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

			ResourceUtils.resLabel(_ttUsernameLabel, _ttUsernameJTF, Messages.getString("LoadTablesFromOracle.timestenUsername"));
			ResourceUtils.resLabel(_oraUsernameLabel, _oraUsernameJTF, Messages.getString("LoadTablesFromORacle.schemaName"));
			ResourceUtils.resLabel(_threadCountLabel, _threadCountJTF, Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
			ResourceUtils.resLabel(_tableNameLabel, _tableNameJTF, Messages.getString("LoadTablesFromOracle.timesTenTableName"));
			ResourceUtils.resLabel(_queryEditorLable, _queryEditor, Messages.getString("LoadTablesFromOracle.selectQuery"));

			Insets inet = new Insets(2, 2, 2, 2);
			add(_oraUsernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					inet, 0, 0));
			add(_oraUsernameJTF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					inet, 0, 0));
			
			add(_ttUsernameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inet, 0,
					0));
			add(_ttUsernameJTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					inet, 0, 0));
			
			add(_tableNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inet, 0,
					0));
			add(_tableNameJTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					inet, 0, 0));
			
			add(_queryEditorLable, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, inet, 0,
					0));
			add(_queryEditor, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					inet, 0, 0));
			
			add(_threadCountLabel, new GridBagConstraints(0, 4, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					inet, 0, 0));
			add(_threadCountJTF, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					inet, 0, 0));

			// Prefills the TimesTen table and user with the source object's names, and the Oracle
			// user with the connection's metadata user.
			_tableNameJTF.setText(_dbObject.getObjectName());
			_ttUsernameJTF.setText(_dbObject.getSchemaName());
			// If the metadata cannot be read, the Oracle user field stays empty.
			try {
				_oraUsernameJTF.setText(_dbObject.getConnection()
						.getMetaData().getUserName());
			} catch (SQLException e1) {
			}
		}
	}

	private class PTCValidatedTextField extends ValidatedTextField {
		public PTCValidatedTextField(boolean required) {
			super(required);
		}

		/**
		 * Returns null when the text parses as an int of at least 2, and otherwise the error
		 * message containing the text. For example, "2" passes, while "1" or an empty field gets
		 * the message.
		 */
		protected String validate(String textValue) {
			try {
				Integer threadCount = Integer.parseInt(textValue);
				if (threadCount < 2) {
					throw new Exception();
				}
			} catch (Exception ex) {
				return MessageFormat
						.format(Messages.getString("LoadTablesFromOracle.parallelThreadCountError"),
								textValue)
						+ " "
						+ Messages.getString("LoadTablesFromOracle.parallelThreadHint");
			}

			return null;
		}
	}

	private class UsernamePanel extends JPanel {
		private JLabel _text;
		private JTextField _user;

		public UsernamePanel() {
			_text = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername"));
			_user = new JTextField(20);

			add(_text);
			add(_user);
		}

		public String getUserName() {
			return _user.getText().trim();
		}
	}

	private class SelectSchemaPanel extends JPanel {

		private JPanel _contentPanel;
		private TT2ColGridBagConstraints constraint;
		private GridBagLayout _gridBag = new GridBagLayout();
		private JComboBox _combo;

		public SelectSchemaPanel() {
			_contentPanel = new JPanel(_gridBag);
			this.add(_contentPanel);

			constraint = new TT2ColGridBagConstraints();

			constraint.new_row();
			JLabel label = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName"));
			_gridBag.setConstraints(label, constraint);
			_contentPanel.add(label);
			constraint.col2();

			// The combo is filled once, when the panel is built, from the schemas not yet opened.
			_combo = new JComboBox(getNotOpenedSchemas().toArray());

			_gridBag.setConstraints(_combo, constraint);
			_contentPanel.add(_combo);
		}

		public Object getSchema() {
			return _combo.getSelectedItem();
		}
	}

	private class FilterPanel extends JPanel {

		private JLabel _tableText;
		private JComboBox _options;
		private JTextField _value;

		public FilterPanel() {
			_tableText = new JLabel(Messages.getString("LoadTablesFromOracle.tableName"));

			_options = new JComboBox(Common.likeOptions);
			_options.setSelectedIndex(2);
			_value = new JTextField(10);

			add(_tableText);
			add(_options);
			add(_value);
		}

		/**
		 * For an option containing LIKE, a value without % is wrapped in % on both sides: EMP
		 * gives '%EMP%', while EMP% stays 'EMP%'. Any other option quotes the value as is. Single
		 * quotes are doubled in every case.
		 */
		private String getValue() {
			if (_options.getSelectedItem().toString().contains("LIKE")) {
				return (_value.getText().contains("%")) ? "'" + _value.getText().replace("'", "''")
						+ "'" : "'%" + _value.getText().replace("'", "''") + "%'";
			} else {
				return "'" + _value.getText().replace("'", "''") + "'";
			}
		}

		/**
		 * Operator text, a space, then the quoted value; loadSchemaNodeTable appends it after
		 * table_name.
		 */
		public String getFilter() {
			return _options.getSelectedItem().toString() + " " + getValue();
		}
	}

	@Override
	public void refreshTheCompleteTable() {
		_loadTable.refreshTheCompleteTable();
	}

	@Override
	public void refreshRow(int row) {
		_loadTable.refreshRow(row);
	}

	/**
	 * Switches the three buttons, the index combo and the tree's popups together.
	 */
	public void setEnabledComponents(boolean enabledComponents){
		_loadButton.setEnabled(enabledComponents);
		_plusButton.setEnabled(enabledComponents);
		_lessButton.setEnabled(enabledComponents);
		_indexComboBox.setEnabled(enabledComponents);
		_tree.setEnabledComponents(enabledComponents);
	}

	/**
	 * Closes the passthrough connection if it is still open, then the provider's connection; an
	 * SQLException is logged.
	 */
	public void freeResources() {
    	try {
			if (!_passthrough.getConnection().isClosed()) {
					_passthrough.getConnection().close();
				}
				if (provider != null) {
					provider.closeConnection();
				}
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "Can't close connection", e);
			}
    }
  

	/**
	 * Returns the localized text of the selected option, one of the three index-creation strings.
	 */
	public String getIndexCreationPolicy() {
		return (String) _indexComboBox.getSelectedItem();
	}

	public TimesTenPassthrough getPassthrough() {
		return _passthrough;
	}

	/**
	 * This panel has no check box for it: indexes are created only for tables loaded without errors.
	 */
	public boolean createIndexesOnlyWhenNoErrors() {
		return true;
	}

	/**
	 * Nothing to do: this panel has no Finish button (its load table switches it on and off).
	 */
	public void enableFinish() {
	}

	/**
	 * The panel itself is the component to embed.
	 */
	public Component getLoadComponent() {
		return this;
	}
}
