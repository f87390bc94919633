/*
 * Builds the dialog that defines a new cache group and writes its CREATE CACHE GROUP statement.
 * Picked Oracle tables form a tree under a hidden node: the first table added becomes the root
 * table, and later ones go under the selected table. Each node's columns and keys are read once,
 * with passthrough switched to level 3, and cached in _models. Selecting a node shows its
 * attributes and a column grid, and the aging radio buttons switch cards and set _aging.
 * validateValues requires a primary key for every table and a foreign key to the parent for every
 * child, and getSql walks the tree in preorder, writing one definition per table.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.connection.TimesTenConnectionCreator;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.sql.ActionSqlPanel;
import oracle.dbtools.raptor.timesten.dialogs.table.AddAgingTBPanel;
import oracle.dbtools.raptor.timesten.dialogs.table.AddAgingUBPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The dialog that creates a cache group: its name and type (CGCCGPanel), its tables from the
 * Oracle database (the root table, then child tables under the table their foreign key
 * references; each with its columns, keys, key index and WHERE condition), its aging, and the
 * CREATE CACHE GROUP statement they make. The Oracle tables and their columns and constraints are
 * read through the connection's passthrough to the Oracle database. The dialog being built or
 * shown is theDialog, which its panels ask.
 */
public final class CGCPanel extends DialogBase implements TreeSelectionListener, ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the dialog whose initGUI ran last; it is assigned at the start of initGUI and never
	 * cleared here.
	 */
	public static CGCPanel theDialog;

	/**
	 * Rows come in column_id order, so the grid lists columns as the Oracle table defines them;
	 * CGCColInfo is built from each row.
	 */
	private static final String COLUMNS_SQL = "select column_id, column_name, data_type, data_length, data_precision, data_scale, nullable, "
			+ "char_length, char_used, default_length, data_default from all_tab_columns where owner = ? and table_name = ? order by column_id";
	/**
	 * Sorting groups each constraint's rows together in key position order, with P before R before
	 * U; loadTable builds every key column by column in that order.
	 */
	private static final String KEYS_SQL = "select c.constraint_name, c.constraint_type, cc.column_name, cc.position, c.r_owner, c.r_constraint_name "
			+ "from all_constraints c, all_cons_columns cc where c.owner = ? and c.table_name = ? and c.constraint_type in ('P', 'U', 'R') "
			+ "and cc.owner = c.owner and cc.constraint_name = c.constraint_name order by c.constraint_type, c.constraint_name, cc.position";
	/**
	 * rtrim strips trailing blanks so owner and name join cleanly as OWNER.NAME; sys4 holds the
	 * group's tables, which getTablesCG splits on '#' and then ','.
	 */
	private static final String CG_SQL = "select rtrim(cgowner), rtrim(cgname), sys4 from sys.cache_group";

	// Set while the dialog is built (initGUI runs inside DialogBase's constructor): no initializers.
	private CGCCGPanel _cgPanel;
	private CGCTableAttrPanel _attrPanel;
	private JPanel _tablePanel;
	private JPanel _colsPanel;
	private JTree _tree;
	private DefaultTreeModel _treeModel;
	private DefaultMutableTreeNode _top;
	private JButton _addButton;
	private JButton _removeButton;
	private JPanel _agingPanel;
	private JPanel _agingCards;
	/**
	 * The chosen aging card: "none", "lru" or "time"; validateValues and tableSql test it.
	 */
	private String _aging;
	private AddAgingUBPanel _ubPanel;
	private AddAgingTBPanel _tbPanel;
	private CGCOraTablesDialog _oraTables;
	/**
	 * Each tree node's model, filled lazily by getTableModel; Remove drops the entries of the
	 * removed nodes.
	 */
	private Map<CGCTableTreeNode, CGCTableColsTableModel> _models;
	/** Each table's primary key constraint ("OWNER.NAME"), which a child's foreign key references. */
	private Map<CGCTableTreeNode, String> _pkNames;
	/**
	 * Maps an Oracle table to the group already caching it; it is read once on first use and not
	 * refreshed while the dialog lives.
	 */
	private Map<String, String> _tablesCG;
	/**
	 * The table being loaded or shown; loadTable points it at the node it reads and restores the
	 * earlier value afterwards.
	 */
	private CGCTableTreeNode _currentSelection;
	/**
	 * Created empty when the root table starts loading, filled through saveTimestampCol, and set
	 * back to null when the root table is removed.
	 */
	private List<CGCColInfo> _timestampCols;

	public CGCPanel(DBObject dbObject, String arg) {
		super(dbObject, arg, "CGCPanel");
	}

	/** A connection with no Oracle password cannot reach the Oracle database to cache from. */
	public static boolean isNonCacheConnection(DBObject dbObject) {
		// Connection properties are keyed by the display name, not the internal connection name.
		String name = Connections.getDisplayName(dbObject.getConnectionName());
		return X10ConnectionProperties.getTheInstance().getProperty(name, TimesTenConnectionCreator.ORACLE_PWD_KEY) == null;
	}

	public static boolean allowDynamicCG(DBObject dbObject) {
		return DataSheet.getInstance().isCapable(dbObject, DataSheet.FeatureType.GlobalDynamicCG);
	}

	public static boolean allowNonDynamicGlobalCG(DBObject dbObject) {
		return DataSheet.getInstance().isCapable(dbObject, DataSheet.FeatureType.NonDynamicGlobalCG);
	}

	public static boolean allowTypeMapLOB(DBObject dbObject) {
		return DataSheet.getInstance().isCapable(dbObject, DataSheet.FeatureType.TypeMapLOB);
	}

	public static boolean allowSecondsLevelTBAging(DBObject dbObject) {
		return DataSheet.getInstance().isCapable(dbObject, DataSheet.FeatureType.SecondsPrecisionTimeBasedAging);
	}

	/** The cache grid the database belongs to (ttGridInfo), or null. */
	public static String getGridName(DBObject dbObject) {
		// When ttGridInfo gives no result set, or raises SQLException, the method falls through to
		// null.
		try (CallableStatement cs = dbObject.getConnection().prepareCall("call ttGridInfo")) {
			if (cs.execute()) {
				try (ResultSet rs = cs.getResultSet()) {
					// Only the first column of the first row is used.
					return rs.next() ? rs.getString(1) : null;
				}
			}
		} catch (SQLException e) {
			// not a member of a cache grid
		}
		return null;
	}

	@Override
	public boolean applicable(DBObject dbObject) {
		if (isNonCacheConnection(dbObject)) {
			TTDialog.showError(Messages.getString("CGCPanel.creatingACacheGroupRequiresACacheConnection"));
			return false;
		}
		return true;
	}

	@Override
	protected void initGUI() {
		// Assigned before any panel below is created, so theDialog already names this dialog while
		// they are built.
		theDialog = this;
		_cgPanel = new CGCCGPanel(_dbObject, NONE, _textValues);

		_top = new DefaultMutableTreeNode();
		_treeModel = new DefaultTreeModel(_top);
		_tree = new JTree(_treeModel);
		// The hidden root only holds the tree; its single child is the cache group's root table.
		_tree.setRootVisible(false);
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tree.addTreeSelectionListener(this);
		_addButton = new JButton(Messages.getString("CGCPanel.addTable"));
		_addButton.addActionListener(this);
		_removeButton = new JButton(Messages.getString("CGCPanel.removeTable"));
		_removeButton.addActionListener(this);
		// Remove stays disabled until valueChanged sees a table selected.
		_removeButton.setEnabled(false);
		JPanel buttons = new JPanel();
		buttons.add(_addButton);
		buttons.add(_removeButton);
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.add(new JScrollPane(_tree), BorderLayout.CENTER);
		treePanel.add(buttons, BorderLayout.PAGE_END);
		_attrPanel = new CGCTableAttrPanel(_dbObject, NONE, _textValues);
		_colsPanel = new JPanel(new BorderLayout());
		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_attrPanel), _colsPanel);
		_tablePanel = new JPanel(new BorderLayout());
		_tablePanel.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, right), BorderLayout.CENTER);

		// Matches radio button index 0 below and the "none" card, which CardLayout shows first
		// because it was added first.
		_aging = "none";
		_ubPanel = new AddAgingUBPanel(_dbObject, null, NONE);
		_tbPanel = new AddAgingTBPanel(_dbObject, null, NONE);
		_agingCards = new JPanel(new CardLayout());
		_agingCards.add(new JPanel(), "none");
		_agingCards.add(_ubPanel, "lru");
		_agingCards.add(_tbPanel, "time");
		// The card names follow the order of the radio button labels, so listener i shows card
		// kinds[i].
		final String[] kinds = { "none", "lru", "time" };
		ActionListener[] listeners = new ActionListener[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			// A final copy per iteration lets each anonymous listener keep its own kind.
			final String kind = kinds[i];
			listeners[i] = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_aging = kind;
					if (kind.equals("time")) {
						_tbPanel.fixMenuAgingTB();
					}
					((CardLayout) _agingCards.getLayout()).show(_agingCards, kind);
				}
			};
		}
		_agingPanel = new JPanel(new BorderLayout());
		_agingPanel.add(TTDialog.createRadioButtonGroup(new String[] { Messages.getString("CGCPanel.noAging"),
				Messages.getString("CGCPanel.usageBasedAging"), Messages.getString("CGCPanel.timeBasedAging") }, 0, listeners), BorderLayout.PAGE_START);
		_agingPanel.add(_agingCards, BorderLayout.CENTER);
	}

	/** The tabs: the cache group, its tables, its aging, the SQL. */
	@Override
	public JPanel[] getPanels(ActionSqlPanel sqlPanel) {
		return new JPanel[] { _cgPanel, _tablePanel, _agingPanel, sqlPanel };
	}

	@Override
	public String[] getTabTitles() {
		// The titles line up with getPanels by index: four titles for four panels.
		return new String[] { Messages.getString("CGCPanel.cacheGroup"), Messages.getString("TimesTen.common.tables"),
				Messages.getString("CGCPanel.aging"), Messages.getString("TTJpanel.SQL") };
	}

	public boolean isVanillaCG() {
		return !_cgPanel.isCGTypeDynamic() && !_cgPanel.isCGTypeGlobal();
	}

	/** 1 read only, 2 asynchronous and 3 synchronous writethrough, 4 to 6 user managed. */
	public int getCGType() {
		// Until initGUI has built the type panel, the type reads as read only.
		return _cgPanel == null ? CGCCGPanel.CG_TYPE_RO : _cgPanel.getCGType();
	}

	public boolean isAWT() {
		return getCGType() == CGCCGPanel.CG_TYPE_AWT;
	}

	public boolean isSWT() {
		return getCGType() == CGCCGPanel.CG_TYPE_SWT;
	}

	/** The selected table's attributes follow the cache group's type. */
	public void cgTypeChanged() {
		// The null check allows a call before initGUI has created the attribute panel.
		if (_attrPanel != null) {
			_attrPanel.fixupWhereBox();
		}
	}

	/** Lays the dialog out again after a panel has shown or hidden a part. */
	public void nudgeTheDialog() {
		revalidate();
		repaint();
		if (_cgPanel != null) {
			_cgPanel.revalidate();
			_cgPanel.repaint();
		}
	}

	/** The owner of the tables that the table list names without one: the connection's schema. */
	public String getDefaultOwner() {
		// The dictionary's OBJECT_OWNER wins, and the schema of the DBObject is the fallback.
		Object owner = _dict == null ? null : _dict.get("OBJECT_OWNER");
		return owner != null ? owner.toString() : _dbObject.getSchemaName();
	}

	/** The Oracle database's tables: {owners, table names}, or null when they cannot be read. */
	public Object[] getTableList() {
		// The query runs through queryOracle, so the Oracle database answers it; rows come sorted
		// by owner, then table.
		List<Object[]> rows = queryOracle("select owner, table_name from all_tables order by owner, table_name");
		if (rows == null) {
			return null;
		}
		String[] owners = new String[rows.size()];
		String[] tables = new String[rows.size()];
		for (int i = 0; i < owners.length; i++) {
			// String.valueOf turns a null cell into the text "null" instead of failing.
			owners[i] = String.valueOf(rows.get(i)[0]);
			tables[i] = String.valueOf(rows.get(i)[1]);
		}
		return new Object[] { owners, tables };
	}

	/** The cache group ("OWNER.NAME") that caches the Oracle table "OWNER.TABLE" already, or null. */
	public String getTablesCG(String fullName) {
		// The map is filled on the first call only; a failed read still keeps the empty or partly
		// filled map, so the query is not retried.
		if (_tablesCG == null) {
			Map<String, String> tablesCG = new HashMap<String, String>();
			try (Statement stmt = _dbObject.getConnection().createStatement(); ResultSet rs = stmt.executeQuery(CG_SQL)) {
				while (rs.next()) {
					String cg = rs.getString(1) + "." + rs.getString(2);
					for (String table : String.valueOf(rs.getString(3)).split("#")) {
						// Takes the first field and strips blanks and quotes: "\"OWNER\".\"T1\",
						// ..." becomes OWNER.T1, the unquoted form callers look up.
						String name = table.split(",")[0].trim().replace("\"", "");
						if (!name.isEmpty()) {
							// A table listed by two groups keeps the later group.
							tablesCG.put(name, cg);
						}
					}
				}
			} catch (SQLException e) {
				_logger.warning(e.getMessage());
			}
			_tablesCG = tablesCG;
		}
		return _tablesCG.get(fullName);
	}

	public String getTablesCacheGroup(String realName) {
		return getTablesCG(realName);
	}

	public JPanel getTablePanel() {
		return _tablePanel;
	}

	/** The table whose columns are being read or shown. */
	public CGCTableTreeNode getCurrentSelection() {
		return _currentSelection;
	}

	/** A column of the root table that time based aging can use. */
	public void saveTimestampCol(CGCColInfo col) {
		// The list must exist, which loadTable ensures when the root table starts loading.
		_timestampCols.add(col);
	}

	/** The root table's columns that time based aging can use. */
	public Iterator<CGCColInfo> getTimestampCols() {
		// An empty iterator stands in when no root table has been loaded or the root was removed.
		return _timestampCols == null ? new ArrayList<CGCColInfo>().iterator() : _timestampCols.iterator();
	}

	/** The root table's columns, or null before a table is added. */
	public CGCTableColsTableModel getRootTable() {
		// The hidden root never has more than one child, because Add puts a table directly under
		// it only when it is empty.
		return _top.getChildCount() == 0 ? null : getTableModel((CGCTableTreeNode) _top.getChildAt(0));
	}

	/** The table's columns and keys, read from the Oracle database the first time. */
	public CGCTableColsTableModel getTableModel(CGCTableTreeNode node) {
		if (_models == null) {
			_models = new HashMap<CGCTableTreeNode, CGCTableColsTableModel>();
		}
		CGCTableColsTableModel model = _models.get(node);
		if (model == null) {
			// loadTable may call back here for the parent node, so the parent's model is cached
			// before the child's.
			model = loadTable(node);
			_models.put(node, model);
		}
		return model;
	}

	private CGCTableColsTableModel loadTable(CGCTableTreeNode node) {
		// The split is at the first dot only, giving owner and table name for the two bind
		// variables.
		String[] name = node.getRealName().split("\\.", 2);
		CGCTableTreeNode previous = _currentSelection;
		// While the rows are turned into CGCColInfo objects, getCurrentSelection names the node
		// being read; the finally block restores the earlier selection.
		_currentSelection = node;
		if (node.isRootTable()) {
			// Starting the root table's load resets the list that saveTimestampCol fills.
			_timestampCols = new ArrayList<CGCColInfo>();
		}
		List<CGCColInfo> cols = new ArrayList<CGCColInfo>();
		// Linked maps keep constraints in query order, so key order in the model follows the sort
		// in KEYS_SQL.
		Map<String, List<CGCIndexCol>> unique = new LinkedHashMap<String, List<CGCIndexCol>>();
		Map<String, List<String>> foreign = new LinkedHashMap<String, List<String>>();
		Map<String, String> references = new HashMap<String, String>();
		Connection conn = _dbObject.getConnection();
		// Passthrough is set on the whole connection, so it is switched on and back off within the
		// connection's lock.
		Connections.getInstance().lock(conn);
		try {
			// Passthrough level 3 sends the statements to the Oracle database, where
			// all_tab_columns and all_constraints are read.
			passthrough(conn, 3);
			try (PreparedStatement ps = conn.prepareStatement(COLUMNS_SQL)) {
				ps.setString(1, name[0]);
				ps.setString(2, name[1]);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						cols.add(new CGCColInfo(rs, _dbObject));
					}
				}
			}
			try (PreparedStatement ps = conn.prepareStatement(KEYS_SQL)) {
				ps.setString(1, name[0]);
				ps.setString(2, name[1]);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						String constraint = rs.getString(1);
						if ("R".equals(rs.getString(2))) {
							// A foreign key gathers its columns in position order, and its
							// referenced key is recorded as R_OWNER.R_CONSTRAINT_NAME, the same
							// form _pkNames holds.
							foreign.computeIfAbsent(constraint, k -> new ArrayList<String>()).add(rs.getString(3));
							references.put(constraint, rs.getString(5) + "." + rs.getString(6));
						} else {
							if ("P".equals(rs.getString(2))) {
								if (_pkNames == null) {
									_pkNames = new HashMap<CGCTableTreeNode, String>();
								}
								// Kept per node so a child's foreign key can later be matched
								// against this table's primary key constraint.
								_pkNames.put(node, name[0] + "." + constraint);
							}
							// Primary and unique keys share one map, so each becomes a candidate
							// key of the model.
							List<CGCIndexCol> key = unique.computeIfAbsent(constraint, k -> new ArrayList<CGCIndexCol>());
							key.add(new CGCIndexCol(rs.getString(3), rs.getInt(4)));
						}
					}
				}
			}
		} catch (SQLException e) {
			// After a failed query the model is still built from whatever rows were read before
			// it.
			MessageDialog.error(this, e.getMessage(), Messages.getString("TimesTen.common.error"), null);
		} finally {
			try {
				// Passthrough returns to 0 even after a failure, so later statements on the
				// connection run in TimesTen.
				passthrough(conn, 0);
			} catch (SQLException e) {
				_logger.warning(e.getMessage());
			}
			Connections.getInstance().unlock(conn);
			// When nothing was current before, the loaded node stays current.
			_currentSelection = previous != null ? previous : node;
		}
		List<CGCIndexCol[]> uniqueKeys = new ArrayList<CGCIndexCol[]>();
		for (List<CGCIndexCol> key : unique.values()) {
			uniqueKeys.add(key.toArray(new CGCIndexCol[key.size()]));
		}
		List<CGCFKCol[]> foreignKeys = new ArrayList<CGCFKCol[]>();
		CGCTableTreeNode parentNode = node.getParentTable();
		// A child's parent is loaded first if it is not cached yet, so its primary key is known;
		// the recursion climbs to the root table.
		CGCTableColsTableModel parent = parentNode == null ? null : getTableModel(parentNode);
		CGCIndexCol[] parentKey = parent == null ? null : parent.getPKCols();
		if (parentKey != null) {
			// A foreign key joins the table to its parent when it references the parent's primary
			// key; its columns reference the key's columns in order.
			String parentPk = _pkNames == null ? null : _pkNames.get(parentNode);
			for (Map.Entry<String, List<String>> fk : foreign.entrySet()) {
				// Example: the parent's key is (A, B) and foreign key FK1 is (X, Y), referencing
				// the parent's primary key constraint, so X pairs with A and Y with B. A foreign
				// key of another length, or one referencing another constraint, is skipped. When
				// the parent's constraint name is unknown, any foreign key of the right length
				// counts.
				if (fk.getValue().size() == parentKey.length && references.get(fk.getKey()) != null
						&& (parentPk == null || parentPk.equals(references.get(fk.getKey())))) {
					CGCFKCol[] cols2 = new CGCFKCol[parentKey.length];
					for (int i = 0; i < cols2.length; i++) {
						cols2[i] = new CGCFKCol(fk.getValue().get(i), parentKey[i].getColumn());
					}
					foreignKeys.add(cols2);
				}
			}
		}
		return new CGCTableColsTableModel(node, cols, uniqueKeys, foreignKeys);
	}

	private static void passthrough(Connection conn, int level) throws SQLException {
		// level is an int, so the call reads, for example, call ttOptSetFlag('PassThrough', 3).
		try (CallableStatement cs = conn.prepareCall("call ttOptSetFlag('PassThrough', " + level + ")")) {
			cs.execute();
		}
	}

	/**
	 * Returns null rather than an empty list on failure, so callers can tell an error from no
	 * rows.
	 */
	private List<Object[]> queryOracle(String sql) {
		Connection conn = _dbObject.getConnection();
		List<Object[]> rows = new ArrayList<Object[]>();
		Connections.getInstance().lock(conn);
		try {
			passthrough(conn, 3);
			try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			_logger.warning(e.getMessage());
			return null;
		} finally {
			try {
				passthrough(conn, 0);
			} catch (SQLException e) {
				_logger.warning(e.getMessage());
			}
			Connections.getInstance().unlock(conn);
		}
	}

	/** Add: the root table first, then child tables under the selected table. Remove: the selected table and those under it. */
	public void actionPerformed(ActionEvent e) {
		CGCTableTreeNode selected = selectedNode();
		if (e.getSource() == _addButton) {
			if (_oraTables == null) {
				// The picker is built once and kept, so its list carries over between Adds, and
				// Remove hands tables back to it through putTable.
				_oraTables = new CGCOraTablesDialog((Dialog) javax.swing.SwingUtilities.getAncestorOfClass(Dialog.class, _tablePanel),
						Messages.getString("CGCPanel.addTable"), _dbObject);
				// the list as its "Show only my tables" box says: the owner's tables not cached yet
				_oraTables.reInitTableList();
			}
			// With no tables yet, the new table becomes the root; otherwise it goes under the
			// selected table, or under the root when nothing is selected.
			CGCTableTreeNode parent = _top.getChildCount() == 0 ? null : selected != null ? selected : (CGCTableTreeNode) _top.getChildAt(0);
			// Tells the picker which table the new ones will hang under; this is null while the
			// root is being picked.
			_oraTables._rootTable = parent == null ? null : parent.getRealName();
			_oraTables.runDialog();
			String[] tables = _oraTables.getTables();
			// A null result from the picker adds nothing.
			if (tables == null) {
				return;
			}
			for (String table : tables) {
				// Each node carries the cache group that already caches its table, if there is
				// one.
				CGCTableTreeNode node = new CGCTableTreeNode(table, getTablesCG(table));
				_treeModel.insertNodeInto(node, parent == null ? _top : parent, (parent == null ? _top : parent).getChildCount());
				// Selecting the new node fires valueChanged, which loads and shows its columns.
				_tree.setSelectionPath(new TreePath(node.getPath()));
				if (parent == null) {
					// Only one root table is allowed: when several tables are picked with no root
					// yet, the rest are ignored.
					break;
				}
			}
		} else if (e.getSource() == _removeButton && selected != null) {
			// The depth-first walk covers the selected node and all its descendants, dropping each
			// cached model and returning each table to the picker.
			for (java.util.Enumeration<?> en = selected.depthFirstEnumeration(); en.hasMoreElements();) {
				CGCTableTreeNode node = (CGCTableTreeNode) en.nextElement();
				if (_models != null) {
					_models.remove(node);
				}
				if (_oraTables != null) {
					_oraTables.putTable(node.getRealName());
				}
			}
			if (selected.isRootTable()) {
				// Removing the root table also discards its time-aging columns.
				_timestampCols = null;
			}
			_treeModel.removeNodeFromParent(selected);
			_attrPanel.startOver();
			_colsPanel.removeAll();
			_colsPanel.revalidate();
			_colsPanel.repaint();
		}
		nudgeTheDialog();
	}

	private CGCTableTreeNode selectedNode() {
		Object node = _tree.getLastSelectedPathComponent();
		// The hidden root is a plain DefaultMutableTreeNode, so selecting nothing, or anything
		// else, reads as null.
		return node instanceof CGCTableTreeNode ? (CGCTableTreeNode) node : null;
	}

	/** Shows the selected table's attributes and columns. */
	public void valueChanged(TreeSelectionEvent e) {
		CGCTableTreeNode node = selectedNode();
		_removeButton.setEnabled(node != null);
		// The grid is rebuilt on every selection change, and the panel stays empty when nothing is
		// selected.
		_colsPanel.removeAll();
		if (node != null) {
			_currentSelection = node;
			CGCTableColsTableModel model = getTableModel(node);
			CGCTableColsJTable table = new CGCTableColsJTable(model);
			// The editors and renderers share the table's cached model, so edits land where getSql
			// reads them.
			table.getColumnModel().getColumn(CGCTableColsTableModel.CACHED).setCellEditor(new CheckBoxCellEditor(model));
			table.getColumnModel().getColumn(CGCTableColsTableModel.CACHED).setCellRenderer(new CheckBoxCellRenderer(model));
			table.getColumnModel().getColumn(CGCTableColsTableModel.NULLABLE).setCellEditor(new CheckBoxCellEditor(model));
			table.getColumnModel().getColumn(CGCTableColsTableModel.NULLABLE).setCellRenderer(new CheckBoxCellRenderer(model));
			table.getColumnModel().getColumn(CGCTableColsTableModel.TT_TYPE).setCellEditor(new TTTypeEditor(model));
			table.initColumnWidth();
			_colsPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		}
		// Also called with null when the selection is cleared.
		_attrPanel.nodeSelected(node);
		_colsPanel.revalidate();
		_colsPanel.repaint();
	}

	@Override
	public boolean validateValues() {
		if (!_cgPanel.validateValues()) {
			return false;
		}
		if (_top.getChildCount() == 0) {
			TTDialog.showError(this, Messages.getString("CGCPanel.noTables"));
			return false;
		}
		// Every table in the tree is checked, and any not yet loaded is loaded now; the first one
		// with no primary key, or a child with no foreign key to its parent, stops validation.
		for (java.util.Enumeration<?> en = _top.depthFirstEnumeration(); en.hasMoreElements();) {
			Object node = en.nextElement();
			if (node instanceof CGCTableTreeNode) {
				CGCTableColsTableModel model = getTableModel((CGCTableTreeNode) node);
				if (model.getPKCols() == null || (!model.getNode().isRootTable() && model.getFKCols() == null)) {
					TTDialog.showError(this, String.format(Messages.getString("CGCPanel.tableNotCachable"), model.getTableName()));
					return false;
				}
			}
		}
		// Only time-based aging has checks of its own.
		if (_aging.equals("time")) {
			return _tbPanel.validateValues();
		}
		return true;
	}

	/**
	 * CREATE [DYNAMIC] type [GLOBAL] CACHE GROUP owner.name [autorefresh] FROM each table with its
	 * cached columns, primary key, foreign key to its parent and, in a user managed group, READONLY
	 * or PROPAGATE, then its key index and WHERE condition; the root table with the aging.
	 */
	@Override
	public String getSql() {
		// The SQL is empty until the dialog is built and has a root table.
		if (_cgPanel == null || _top.getChildCount() == 0) {
			return "";
		}
		// Indexed by getCGType, from 1 to 6, with index 0 unused; types 4 to 6 all write
		// USERMANAGED and are told apart per table in tableSql.
		String[] types = { "", "READONLY", "ASYNCHRONOUS WRITETHROUGH", "SYNCHRONOUS WRITETHROUGH", "USERMANAGED", "USERMANAGED", "USERMANAGED" };
		int type = getCGType();
		// GLOBAL follows the type: CREATE [DYNAMIC] ASYNCHRONOUS WRITETHROUGH [GLOBAL] CACHE GROUP
		StringBuilder sql = new StringBuilder("CREATE ").append(_cgPanel.getCGTypeDynamic()).append(types[type]).append(' ').append(_cgPanel.getCGTypeGlobal())
				.append("CACHE GROUP \"").append(getDefaultOwner()).append("\".\"").append(_cgPanel.getName()).append("\"\n");
		// The type panel's own clauses go between the group name and FROM.
		sql.append(_cgPanel.getSql());
		sql.append("FROM\n");
		String sep = "";
		// Preorder writes each parent's definition before its children's.
		for (java.util.Enumeration<?> en = _top.preorderEnumeration(); en.hasMoreElements();) {
			Object node = en.nextElement();
			if (node instanceof CGCTableTreeNode) {
				sql.append(sep).append(tableSql(getTableModel((CGCTableTreeNode) node), type));
				// The separator starts empty and is set after the first table, so the list has no
				// leading or trailing comma.
				sep = ",\n";
			}
		}
		return sql.toString();
	}

	private String tableSql(CGCTableColsTableModel model, int type) {
		StringBuilder sql = new StringBuilder("  ").append(quoted(model.getTableName())).append(" (\n");
		for (CGCColInfo col : model.getCols()) {
			// Columns left unchecked in the grid, or with no TimesTen type, are not written.
			if (col.getCached() && col.getTTTypeName() != null) {
				sql.append("    \"").append(col.getColName()).append("\" ").append(col.getTTTypeName());
				if (!col.getNullable()) {
					sql.append(" NOT NULL");
				}
				sql.append(",\n");
			}
		}
		CGCIndexCol[] pk = model.getPKCols();
		// columns turns a null key into an empty column list.
		sql.append("    PRIMARY KEY (").append(columns(pk)).append(")");
		CGCFKCol[] fk = model.getFKCols();
		if (fk != null && model.getParentTable() != null) {
			String[] cols = new String[fk.length];
			String[] parentCols = new String[fk.length];
			for (int i = 0; i < fk.length; i++) {
				cols[i] = fk[i].getColumn();
				parentCols[i] = fk[i].getParentColumn();
			}
			sql.append(",\n    FOREIGN KEY (").append(columns(cols)).append(") REFERENCES ").append(quoted(model.getParentTable()))
					.append(" (").append(columns(parentCols)).append(")");
			if (model.getCascadeDelete()) {
				sql.append(" ON DELETE CASCADE");
			}
		}
		// a user managed group's table attribute is the last item of its definition
		if (type == CGCCGPanel.CG_TYPE_UM_RO || (type == CGCCGPanel.CG_TYPE_UM_VAR && model.getROPA() == 0)) {
			// In the mixed user-managed type, each table's ROPA decides: 0 gives READONLY, 1 gives
			// PROPAGATE, and any other value gives neither.
			sql.append(",\n    READONLY");
		} else if (type == CGCCGPanel.CG_TYPE_UM_PA || (type == CGCCGPanel.CG_TYPE_UM_VAR && model.getROPA() == 1)) {
			sql.append(",\n    PROPAGATE");
		}
		// Closes the parenthesis opened after the table name.
		sql.append(")");
		if (model.getKeyIdxUseHash()) {
			int n = model.getKeyIdxN();
			// A negative count writes CURRENT. A count in pages is used as given, and a count in
			// rows is rounded up to whole pages, so rows 1 to ROWS_PER_PAGE give 1 page and one
			// more row gives 2.
			sql.append("\n  UNIQUE HASH ON (").append(columns(pk)).append(") PAGES = ")
					.append(n < 0 ? "CURRENT" : String.valueOf(model.getKeyIdxPage() ? n : (n + CGCTableColsTableModel.ROWS_PER_PAGE - 1) / CGCTableColsTableModel.ROWS_PER_PAGE));
		}
		// Asynchronous and synchronous writethrough groups get no WHERE clause, even when a
		// condition was typed.
		if (!model.getWhere().isEmpty() && !isAWT() && !isSWT()) {
			sql.append("\n  WHERE (").append(model.getWhere()).append(")");
		}
		// Aging clauses are written only on the root table's definition.
		if (model.getNode().isRootTable()) {
			if (_aging.equals("lru")) {
				sql.append(_ubPanel.getSql());
			} else if (_aging.equals("time")) {
				sql.append(_tbPanel.getSql());
			}
		}
		return sql.toString();
	}

	private static String quoted(String realName) {
		String[] name = realName.split("\\.", 2);
		// Splits at the first dot and quotes each part, so OWNER.T1 becomes "OWNER"."T1".
		return "\"" + name[0] + "\".\"" + name[1] + "\"";
	}

	private static String columns(CGCIndexCol[] cols) {
		// A null key gives an empty array, and so an empty string.
		String[] names = new String[cols == null ? 0 : cols.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = cols[i].getColumn();
		}
		return columns(names);
	}

	private static String columns(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			// Each name is quoted and joined with ", ", so {A, B} gives "A", "B".
			sb.append(i > 0 ? ", " : "").append('"').append(names[i]).append('"');
		}
		return sb.toString();
	}
}
