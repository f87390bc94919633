/*
 * A wizard page that shows analysis results for the tables stored in the traversable context under
 * "TABLES". onEntry builds the components once through init, and on forward traversal displayInfo
 * rebuilds a tree that files each table under an analyzed or a not-analyzed folder. Selecting a
 * leaf sets _currentTable, which both table models read on every getValueAt call, while the DDL
 * and log editors get their text directly. The models keep no rows of their own, so row-deleted
 * events are fired before _currentTable changes and row-inserted events after it. actionPerformed
 * opens a dialog whose SavePanel writes the chosen result, DDL and parameter files.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

public class ViewARTraversablePanel extends DefaultTraversablePanel implements ActionListener, TreeSelectionListener {
	/**
	 * Row labels for the table info grid, returned by position in column 0; the value column picks
	 * its field by comparing the row with Common.TableInfoRowIdx values, so the two orders need to
	 * agree, and the array length is the model's row count.
	 */
	private static final String[] TABLE_INFO_ATTRIBUTES = {
		"Row Count",
		"Compressed?",
		"Oracle Maximum Bytes per Row",
		"TimesTen Inline Bytes per Row",
		"TimesTen Maximum Out of Line Bytes per Row",
		"Estimated Uncompressed Size",
		"Estimated Compressed Size"
	};
	
	/**
	 * Column headers for the column data grid; the HTML break lets each header wrap onto two
	 * lines. Each position must match the case number in ColumnDataModel.getValueAt, and the array
	 * length is that model's column count.
	 */
	private static final String[] COLUMN_DATA_HEADER = {
		"<html>Column<br>Name",
		"<html>Skipped?<br>",
		"<html>Nullable?<br>",
		"<html>Length<br>Semantics",
		"<html>Oracle<br>Data Type",
		"<html>Oracle<br>Precision",
		"<html>Oracle<br>Scale",
		"<html>Oracle<br>Maximum Precision",
		"<html>Oracle<br>Maximum Scale",
		"<html>Oracle<br>Data Lenght",
		"<html>Oracle<br>Char Length",
		"<html>Oracle<br>Maximum Char Length",
		"<html>TimesTen<br>Data Type",
		"<html>TimesTen<br>Precision",
		"<html>TimesTen<br>Scale",
		"<html>TimesTen<br>Data Length",
		"<html>TimesTen<br>Char Length",
		"<html>TimesTen<br>Compression Pointer Size",
		"<html>Number of<br>Distinct Values",
		"<html>Out of<br>Line Flag"
	};

	private JTable _tblInfoTable, _colDataTable;

	/**
	 * Table whose data the grids and editors show; null when a folder or nothing is selected, in
	 * which case both models return empty cells.
	 */
	private LoadTableRow _currentTable;

	private TableInfoModel _tblInfoModel;
	private ColumnDataModel _colDataModel;
	private JPanel _tblInfoPanel, _colDataPanel, _ddlPanel, _logPanel;
	private BasicEditorPane _ddlEditor, _logEditor;

	private JTabbedPane _rightPanel;

	private JTree _tablesTree;
	private JScrollPane _treeScrollPane;

	private JPanel _leftPanel;

	private DefaultTreeModel _treeModel;
	private DefaultMutableTreeNode _treeRoot, _analyzedNode, _notAnalyzedNode;

	private JSplitPane _splitPane;

	/**
	 * Set at the end of init so the components are built only once, even though onEntry runs on
	 * every visit to the page.
	 */
	private boolean initialized;

	/**
	 * Context from the latest onEntry; displayInfo and the save methods read "TABLES" and
	 * "ANALYSISPARAM" from it.
	 */
	private TraversableContext dataContext;

	/**
	 * Maps each leaf label, from Common.getTableName, to its row so valueChanged can find the
	 * selected table; if two tables give the same name, only the last one is kept.
	 */
	private Hashtable<String, LoadTableRow> _tables;

	/**
	 * Save dialog opened by actionPerformed; it is also the parent of the file chooser and is
	 * disposed after an approved save.
	 */
	private JEWTDialog _dialog;

	/**
	 * The tree and grids are refreshed only on forward traversal, so returning from a later page
	 * keeps the current selection and contents.
	 */
	public void onEntry(TraversableContext dc) {
		this.dataContext = dc;

		dc.getWizardCallbacks().wizardEnableButtons(true, true, false);

		if (!initialized) {
			init();
		}
		
		// Forward traversal
		if (dc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			displayInfo();
		}
	}
	
	/**
	 * Nothing is checked or stored when leaving the page.
	 */
	@Override
	public void onExit(TraversableContext dc) throws TraversalException {}

	@Override
	public Object getExitTransition() {
		return null;
	}

	/**
	 * The left and right panels must exist before the split pane takes them, and the renderer
	 * setup at the end needs the tables and _colDataModel made by initRightPanel. A resize weight
	 * of 0.3 gives the tree 30 percent of any extra width.
	 */
	private void init() {
		this.setLayout(new BorderLayout());

		initLeftPanel();
		initRightPanel();

		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setLeftComponent(_leftPanel);
		_splitPane.setRightComponent(_rightPanel);
		_splitPane.setResizeWeight(0.3);
		_splitPane.setContinuousLayout(true);
		this.add(_splitPane, BorderLayout.CENTER);

		_tables = new Hashtable<String, LoadTableRow>();

		initialized = true;

		((DefaultTableCellRenderer)_tblInfoTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		((DefaultTableCellRenderer)_colDataTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

		// A single centered renderer is shared by every column of the column data grid; the info
		// grid's cells keep the default renderer, and only its header is centered.
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		for (int i = 0; i < _colDataModel.getColumnCount(); i++) {
			_colDataTable.getColumnModel().getColumn(i).setCellRenderer(r);
		}
	}

	/**
	 * The two folder nodes are inserted through the model, so they are always the root's first two
	 * children; single selection means getLastSelectedPathComponent yields the one chosen node.
	 */
	private void initLeftPanel() {
		_leftPanel = new JPanel(new BorderLayout());

		_treeRoot = new DefaultMutableTreeNode(Messages.getString("TimesTen.common.tables"));
		_treeModel = new DefaultTreeModel(_treeRoot);

		_analyzedNode = new DefaultMutableTreeNode(Messages.getString("LoadTablesFromOracle.analyzed"));
		_treeModel.insertNodeInto(_analyzedNode, _treeRoot, _treeRoot.getChildCount());

		_notAnalyzedNode = new DefaultMutableTreeNode(Messages.getString("LoadTablesFromOracle.notAnalyzed"));
		_treeModel.insertNodeInto(_notAnalyzedNode, _treeRoot, _treeRoot.getChildCount());

		_tablesTree = new JTree(_treeModel);
		_tablesTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		_tablesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tablesTree.addTreeSelectionListener(this);
		_tablesTree.setCellRenderer(new CustomTreeIconRenderer());

		_treeScrollPane = new JScrollPane(_tablesTree);
		_leftPanel.add(_treeScrollPane, BorderLayout.CENTER);
	}

	/**
	 * The info grid has no vertical scrollbar because it always has seven rows. The column data
	 * grid turns auto resize off so its twenty columns keep their widths and scroll sideways. The
	 * DDL editor gets SQL language support through the ".sql" file type.
	 */
	private void initRightPanel() {
		_rightPanel = new JTabbedPane();

		// Table Info Panel
		_tblInfoPanel = new JPanel(new BorderLayout());
		_tblInfoModel = new TableInfoModel();
		_tblInfoTable = new JTable(_tblInfoModel);
		TableColumnSizer.setColumnsWidthToFit(_tblInfoTable, true, true);
		_tblInfoPanel.add(new JScrollPane(_tblInfoTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

		// Column Data Panel
		_colDataPanel = new JPanel(new BorderLayout());
		_colDataModel = new ColumnDataModel();
		_colDataTable = new JTable(_colDataModel);
		_colDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableColumnSizer.setColumnsWidthToFit(_colDataTable, true, true);

		_colDataPanel.add(new JScrollPane(_colDataTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				BorderLayout.CENTER);

		// DDL Panel
		_ddlPanel = new JPanel(new BorderLayout());
		_ddlEditor = EditorFactory.createIdeEditorPane();
		((BasicDocument)_ddlEditor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
		_ddlPanel.add(new JScrollPane(_ddlEditor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				BorderLayout.CENTER);

		// Log Panel
		_logPanel = new JPanel(new BorderLayout());
		_logEditor = EditorFactory.createIdeEditorPane();
		_logPanel.add(new JScrollPane(_logEditor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
				BorderLayout.CENTER);

		// Both editors start read-only; each later setText is wrapped in a true/false pair of
		// calls.
		enableReadOnlyComponents(false);

		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.tableInfo"), _tblInfoPanel);
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.colData"), _colDataPanel);
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.dDL"), _ddlPanel);
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.log"), _logPanel);
	}

	/**
	 * Passing true makes both editors editable and false makes them read-only again.
	 */
	private void enableReadOnlyComponents(boolean enable) {
		_ddlEditor.setEditable(enable);
		_logEditor.setEditable(enable);
	}

	/**
	 * Rebuilds everything from the context list. removeAllChildren on the folders fires no model
	 * events, so reload is needed to tell the tree about the new structure.
	 */
	@SuppressWarnings("unchecked")
	private void displayInfo() {
		// Add tables to the tree
		List<LoadTableRow> tables = (List<LoadTableRow>)dataContext.get("TABLES");
		// The cast is unchecked, so "TABLES" must hold LoadTableRow items; a null list makes the
		// loop below throw.
		_tables.clear();
		_analyzedNode.removeAllChildren();
		_notAnalyzedNode.removeAllChildren();
		for (LoadTableRow table : tables) {
			String tableName = Common.getTableName(table);
			_tables.put(tableName, table);
			DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(tableName);
			// Tables without analysis data, or whose analysis is marked skipped, go under the
			// not-analyzed folder; the same test decides which tables the save methods write.
			if (table.getAnalysisData() == null || table.getAnalysisData().isSkipped()) {
				_treeModel.insertNodeInto(tableNode, _notAnalyzedNode, _notAnalyzedNode.getChildCount());
			} else {
				_treeModel.insertNodeInto(tableNode, _analyzedNode, _analyzedNode.getChildCount());
			}
		}
		_treeModel.reload();

		// Editors are cleared so no text from a previously selected table remains after the
		// rebuild.
		enableReadOnlyComponents(true);
		_logEditor.setText("");
		_ddlEditor.setText("");
		enableReadOnlyComponents(false);

		// Clear table and column data
		deleteTableRows();
		// Cleared before the notification is requested, so the refresh sees no table and shows
		// empty cells.
		_currentTable = null;
		selectedTableChanged();
	}

	/**
	 * Handles tree selection. For a leaf, the label is looked up in _tables; an empty folder is
	 * also a leaf, finds no entry under its label, and so leaves _currentTable null and the grids
	 * empty. For a folder node, the editors are cleared and _currentTable is set to null. The
	 * insert notification at the end makes the grids read the new _currentTable.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// Get the selected node
		DefaultMutableTreeNode node =
				(DefaultMutableTreeNode)_tablesTree.getLastSelectedPathComponent();
		if (node == null) {
			//Nothing is selected
			return;
		}
		
		// Log and DDL statements
		enableReadOnlyComponents(true);
		if (node.isLeaf()) {
			// leaf (table)
			LoadTableRow table = _tables.get((String)node.getUserObject());
			// Deletion is reported while _currentTable still refers to the old table, so the
			// ranges use the old table's row counts; reselecting the same table skips it.
			if (table != _currentTable) {
				deleteTableRows();
			}
			
			_currentTable = table;

			if (table != null) {
				_logEditor.setText(table.getAnalysisLog());
				// Which statement is shown depends on Common.isGrid(), the same choice saveDDL
				// makes.
				_ddlEditor.setText((Common.isGrid()) ? table.getCreateGridTableStatement() : table.getCreateTableStatement());
			}
		} else {
			// not a leaf
			_logEditor.setText("");
			_ddlEditor.setText("");
			_currentTable = null;
		}
		enableReadOnlyComponents(false);

		// Update table and column data
		selectedTableChanged();
	}

	/**
	 * Reports rows 0 to count-1 as removed, using the current counts. With no table shown nothing
	 * is reported. A count of zero still reports the range 0 to 0.
	 */
	private void deleteTableRows() {
		if (_currentTable == null) {
			return;
		}
		
		if (SwingUtilities.isEventDispatchThread()) {
			_tblInfoModel.fireTableRowsDeleted(0, _tblInfoModel.getRowCount() == 0 ? 0 : _tblInfoModel.getRowCount() - 1);
			_colDataModel.fireTableRowsDeleted(0, _colDataModel.getRowCount() == 0 ? 0 : _colDataModel.getRowCount() - 1);
		} else {
			// Off the event thread the event is posted with invokeLater, and the counts are read
			// when it runs rather than now.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_tblInfoModel.fireTableRowsDeleted(0, _tblInfoModel.getRowCount() == 0 ? 0 : _tblInfoModel.getRowCount() - 1);
					_colDataModel.fireTableRowsDeleted(0, _colDataModel.getRowCount() == 0 ? 0 : _colDataModel.getRowCount() - 1);
				}
			});
		}
	}
	
	/**
	 * Reports rows 0 to count-1 as inserted, using the counts for the new _currentTable. For a
	 * table with 12 analyzed columns the column grid gets 0 to 11 and the info grid always gets 0
	 * to 6; with no table the column grid gets 0 to 0.
	 */
	private void selectedTableChanged() {
		if (SwingUtilities.isEventDispatchThread()) {
			_tblInfoModel.fireTableRowsInserted(0, _tblInfoModel.getRowCount() == 0 ? 0 : _tblInfoModel.getRowCount() - 1);
			_colDataModel.fireTableRowsInserted(0, _colDataModel.getRowCount() == 0 ? 0 : _colDataModel.getRowCount() - 1);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_tblInfoModel.fireTableRowsInserted(0, _tblInfoModel.getRowCount() == 0 ? 0 : _tblInfoModel.getRowCount() - 1);
					_colDataModel.fireTableRowsInserted(0, _colDataModel.getRowCount() == 0 ? 0 : _colDataModel.getRowCount() - 1);
				}
			});
		}
	}

	/**
	 * Folder nodes are recognised by identity, so an empty analyzed or not-analyzed folder still
	 * gets the folder icon although it is a leaf; the root, never a leaf here, gets it too.
	 */
	private class CustomTreeIconRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
				if (leaf && node != _analyzedNode && node != _notAnalyzedNode) {
					// leaf (table)
					setIcon(Common.TABLE_ICON);
				} else {
					setIcon(Common.TABLE_FOLDER_ICON);
				}
			}
			return this;
		}
	}

	/**
	 * Two columns, attribute and value, with one row per TABLE_INFO_ATTRIBUTES entry; values are
	 * read live from _currentTable on each call.
	 */
	private class TableInfoModel extends AbstractTableModel {
		public int getRowCount() {
			return TABLE_INFO_ATTRIBUTES.length;
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return TABLE_INFO_ATTRIBUTES[rowIndex];
			}

			// The value column is null with no table or no analysis data, and an empty string when
			// the analysis has no table info.
			if(_currentTable == null || _currentTable.getAnalysisData() == null)
        		return null;

			AnalysisData.TableInfo i = _currentTable.getAnalysisData().getTableInfo();
			if (i == null) {
				return "";
			}
			if (rowIndex == Common.TableInfoRowIdx.ROW_COUNT.getValue()) {
				// A stored value of -999999999 is shown as an empty cell, and any other number as
				// its decimal text, so a row count of 5000 shows "5000"; the same rule applies to
				// each numeric row below.
				if (i.getRowCount() == -999999999) {
					return "";
				} else {
					return String.valueOf(i.getRowCount());
				}
			} else if (rowIndex == Common.TableInfoRowIdx.COMPRESSED.getValue()) {
				// Compression status is returned unchanged, without the numeric check.
				return i.getCompressed();
			} else if (rowIndex == Common.TableInfoRowIdx.ORACLE_MAX_BYTES.getValue()) {
				if (i.getOracleMaxBytesPerRow() == -999999999) {
					return "";
				} else {
					return String.valueOf(i.getOracleMaxBytesPerRow());
				}
			} else if (rowIndex == Common.TableInfoRowIdx.TT_INLINE_BYTES.getValue()) {
				if (i.getTTInlineBytesPerRow() == -999999999) {
					return "";
				} else {
					return String.valueOf(i.getTTInlineBytesPerRow());
				}
			} else if (rowIndex == Common.TableInfoRowIdx.TT_MAX_OUT_OF_LINE_BYTES.getValue()) {
				if (i.getTTMaxOutOfLineBytesPerRow() == -999999999) {
					return "";
				} else {
					return String.valueOf(i.getTTMaxOutOfLineBytesPerRow());
				}
			} else if (rowIndex == Common.TableInfoRowIdx.ESTIMATED_UNCOMPRESSED_SIZE.getValue()) {
				if (i.getEstimatedUncompressedSize() == -999999999) {
					return "";
				} else {
					return String.valueOf(i.getEstimatedUncompressedSize());
				}
			} else if (rowIndex == Common.TableInfoRowIdx.ESTIMATED_COMPRESSED_SIZE.getValue()) {
				if (i.getEstimatedCompressedSize() == -999999999) {
					return "";
				} else {
					return String.valueOf(i.getEstimatedCompressedSize());
				}
			}

			// A row index matching none of the Common.TableInfoRowIdx values gives a null cell.
			return null;
		}

		public String getColumnName(int column) {
			return (column == 0 ? Messages.getString("TimesTen.common.attribute") : Messages.getString("TimesTen.common.value"));
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		public Class<?> getColumnClass(int column) {
			return String.class;
		}
	}

	/**
	 * One row per analyzed column of _currentTable, with columns laid out by COLUMN_DATA_HEADER.
	 */
	private class ColumnDataModel extends AbstractTableModel {
		public int getRowCount() {
			if (_currentTable == null || _currentTable.getAnalysisData() == null || _currentTable.getAnalysisData().getColumnData() == null) {
				return 0;
			}

			// The row count comes from getColumnCount rather than the array length; getValueAt
			// catches an out-of-range index, so any extra rows show empty cells.
			return _currentTable.getAnalysisData().getColumnCount();
		}

		public int getColumnCount() {
			return COLUMN_DATA_HEADER.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if(_currentTable == null || _currentTable.getAnalysisData() == null || _currentTable.getAnalysisData().getColumnCount() <= 0)
				return null;

			AnalysisData.ColumnData c;
			// Any exception while reading the array, including an index out of range, gives a null
			// cell.
			try {
				c = _currentTable.getAnalysisData().getColumnData()[rowIndex];
				if (c == null) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}

			// Case numbers follow the positions in COLUMN_DATA_HEADER. Text fields are returned as
			// stored, and numeric ones show -999999999 as an empty string.
			switch (columnIndex) {
			case 0:
				return c.getColumnName();
			case 1:
				return c.getSkipped();
			case 2:
				return c.getNullable();
			case 3:
				return c.getLengthSemantics();
			case 4:
				return c.getOracleDataType();
			case 5:
				if (c.getOraclePrecision() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOraclePrecision());
				}
			case 6:
				if (c.getOracleScale() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOracleScale());
				}
			case 7:
				if (c.getOracleMaximumPrecision() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOracleMaximumPrecision());
				}
			case 8:
				if (c.getOracleMaximumScale() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOracleMaximumScale());
				}
			case 9:
				if (c.getOracleDataLength() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOracleDataLength());
				}
			case 10:
				if (c.getOracleCharLength() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOracleCharLength());
				}
			case 11:
				if (c.getOracleMaximumCharLength() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getOracleMaximumCharLength());
				}
			case 12:
				return c.getTTDataType();
			case 13:
				if (c.getTTPrecision() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getTTPrecision());
				}
			case 14:
				if (c.getTTScale() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getTTScale());
				}
			case 15:
				if (c.getTTDataLength() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getTTDataLength());
				}
			case 16:
				if (c.getTTCharLength() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getTTCharLength());
				}
			case 17:
				if (c.getTTCompressionPointerSize() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getTTCompressionPointerSize());
				}
			case 18:
				if (c.getNumberOfDistinctValues() == -999999999) {
					return "";
				} else {
					return String.valueOf(c.getNumberOfDistinctValues());
				}
			case 19:
				return c.getOutOfLineFlag();
			default:
				return null;
			}
		}

		public String getColumnName(int column) {
			return COLUMN_DATA_HEADER[column];
		}

		public boolean isCellEditable(int row, int column) {
			return false;
		}

		/**
		 * Edits are ignored; isCellEditable already returns false for every cell.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		public Class<?> getColumnClass(int column) {
			return String.class;
		}
	}

	// Implements the Save Statistics panel
	private class SavePanel extends JPanel implements ItemListener {
		/**
		 * The Save button is placed on the dialog by actionPerformed; the three boxes pick which
		 * files are written.
		 */
		private JButton _saveButton;
		private JCheckBox _resultsCheckBox, _ctmcCheckBox, _ddlCheckBox;

		/**
		 * The Save handler asks for a base path and appends ".res", ".sql" or ".conf" to it for
		 * each checked box.
		 */
		public SavePanel() {
			_saveButton = new JButton(Messages.getString("IndexAdvisor.saveStatistics"));
			_saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// find the .res, .sql and .conf files;
					// if one exists and its checkbox is checked
					// then alert the user before writing over the existing file

					JFileChooser chooser = new JFileChooser() {
						@Override
						public void approveSelection() {

							// Check the selected file (for each checked box)
							File selectedFile = getSelectedFile();
							// Each checked box whose file already exists overwrites fileIdx in the
							// order res, sql, conf, so the prompt names the last one. With base
							// "report", results and compression checked, and both files present,
							// the prompt names report.conf.
							int fileIdx = -1;
							String[] files = { selectedFile.getAbsolutePath() + ".res", 
									selectedFile.getAbsolutePath() + ".sql", 
									selectedFile.getAbsolutePath() + ".conf"};

							if (_resultsCheckBox.isSelected() && new File(files[0]).exists())
								fileIdx = 0;
							if (_ddlCheckBox.isSelected() && new File(files[1]).exists())
								fileIdx = 1;
							if (_ctmcCheckBox.isSelected() && new File(files[2]).exists())
								fileIdx = 2;

							// If one of the selected files already exists
							if (fileIdx >= 0 && (getDialogType() == JFileChooser.SAVE_DIALOG)) {

								// Inform the user, ask to overwrite ? yes/no/cancel
								switch (JOptionPane.showConfirmDialog(this, 
										MessageFormat.format(Messages.getString("LoadTablesFromOracle.overwriteFile"), files[fileIdx]),
										Messages.getString("LoadTablesFromOracle.existingFile"), JOptionPane.YES_NO_CANCEL_OPTION)) {
								// Yes approves the path, and every checked file is then
								// overwritten, not only the one named.
								case JOptionPane.YES_OPTION:
									// overwrite the selected files
									super.approveSelection();
									return;
								// No leaves the chooser open so another name can be picked.
								case JOptionPane.NO_OPTION:
									// return to the file chooser and ask for another file
									return;
								case JOptionPane.CANCEL_OPTION:
									// cancel the file chooser 
									cancelSelection();
									return;
								case JOptionPane.CLOSED_OPTION:
									// return to the file chooser 
									return;
								default:
									break;
								}
							}
							// With no existing file among the checked kinds, or in a non-save
							// dialog, the selection is approved directly.
							super.approveSelection();
							return;
						}
					};

					// Selects the chooser's first filter so every file is listed.
					FileFilter keepFilter = chooser.getChoosableFileFilters()[0];
					chooser.setFileFilter(keepFilter);

					// After approval, each checked file is written by its own method, which
					// reports its own errors, so the dialog is disposed even if a write failed.
					if (chooser.showSaveDialog(_dialog) == JFileChooser.APPROVE_OPTION) {
						File selectedFile = chooser.getSelectedFile();

						// Save the results
						if (_resultsCheckBox.isSelected()) {
							File f = new File(selectedFile.getAbsolutePath() + ".res");
							saveAnalysisResults(f);
						}
						
						// Save the DDL
						if (_ddlCheckBox.isSelected()) {
							File f = new File(selectedFile.getAbsolutePath() + ".sql");
							saveDDL(f);
						}

						// Save the compression
						if (_ctmcCheckBox.isSelected()) {
							File f = new File(selectedFile.getAbsolutePath() + ".conf");
							saveCTMC(f);
						}
						
						_dialog.dispose();
					}
				}
			});

			// All boxes start checked. Selecting the first box calls itemStateChanged before the
			// others exist, but its first test is already false there, so the later null boxes are
			// never read.
			_resultsCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.analysisResults"));
			_resultsCheckBox.addItemListener(this);
			_resultsCheckBox.setSelected(true);

			_ctmcCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.ctmc"));
			_ctmcCheckBox.addItemListener(this);
			_ctmcCheckBox.setSelected(true);
			
			_ddlCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.ddlStmt"));
			_ddlCheckBox.addItemListener(this);
			_ddlCheckBox.setSelected(true);

			// Grid rows put the compression settings box first, then results, then DDL, which
			// differs from creation order.
			this.setLayout(new GridBagLayout());
			this.add(_ctmcCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5 ,5),
					0, 0));

			this.add(_resultsCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5 ,5),
					0, 0));
			
			this.add(_ddlCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(5, 5, 5 ,5),
					0, 0));
		}

		/**
		 * Writes, in UTF-8, a '#' header and then for each analyzed, non-skipped table a "####
		 * user.table ####" banner, the table info text, a blank line, the column data text and
		 * another blank line. Any exception, including an encoding or file error, is shown in an
		 * error dialog naming the file.
		 */
		@SuppressWarnings("unchecked")
		private void saveAnalysisResults(File f) {
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(f, "UTF-8");
				pw.println(getFileHeader('#'));

				List<LoadTableRow> tables = (List<LoadTableRow>)dataContext.get("TABLES");
				for (LoadTableRow table : tables) {
					// Skip tables with no analysis data
					if (table.getAnalysisData() == null) {
						continue;
					}

					// Skip tables that are marked as skip
					if (table.getAnalysisData().isSkipped()) {
						continue;
					}

					pw.println("#### " + table.getOracleUser() + "." + table.getOracleTable() + " ####");
					pw.println(table.getAnalysisData().getTableInfo().toString());
					pw.println();
					pw.println(table.getAnalysisData().getColumnDataStr());
					pw.println();
				}

				pw.close();

			} catch (Exception ffnfe) {
				MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), f.getName()) +
						"\n" + ffnfe.getMessage(),
						Messages.getString("TimesTen.common.error"),null);
			} finally {
				if (pw != null) {
					pw.close();
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void saveDDL(File f) {
			PrintWriter pw;
			try {
				pw = new PrintWriter(f, "UTF-8");
				pw.println(getFileHeader('-'));

				List<LoadTableRow> tables = (List<LoadTableRow>)dataContext.get("TABLES");
				for (LoadTableRow table : tables) {
					// Skip tables with no analysis data
					if (table.getAnalysisData() == null) {
						continue;
					}

					// Skip tables that are marked as skip
					if (table.getAnalysisData().isSkipped()) {
						continue; 
					}

					pw.println("---- " + table.getTimesTenUser() + "." + table.getTimesTenTable() + " ----");
					pw.println(Common.isGrid() ? table.getCreateGridTableStatement() : table.getCreateTableStatement());
					pw.println();
				}

				pw.close();

			} catch (Exception ffnfe) {
				MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), f.getName()) +
						"\n" + ffnfe.getMessage(),
						Messages.getString("TimesTen.common.error"),null);
			}
		}

		/**
		 * Writes one key=value line per setting from the "ANALYSISPARAM" context entry, in fixed
		 * order, each value turned to text with String.valueOf; a degree of parallelism of 4
		 * becomes "Parallel=4". A missing entry or a write error is caught and shown in an error
		 * dialog.
		 */
		private void saveCTMC(File f) {
			PrintWriter pw;
			try {
				pw = new PrintWriter(f, "UTF-8");
				AnalysisParam aParams = (AnalysisParam)dataContext.get("ANALYSISPARAM");
				pw.println(getFileHeader('#'));

				pw.print("OnBadType");
				pw.print("=");
				pw.println(String.valueOf(aParams.getOnBadType()));

				pw.print("Parallel");
				pw.print("=");
				pw.println(String.valueOf(aParams.getDegreeOfParallelism()));

				pw.print("NumMapping");
				pw.print("=");
				pw.println(String.valueOf(aParams.getNumberMapping()));

				pw.print("VarMapping");
				pw.print("=");
				pw.println(String.valueOf(aParams.getVarchar2Mapping()));

				pw.print("RawMapping");
				pw.print("=");
				pw.println(String.valueOf(aParams.getRawMapping()));

				pw.print("LOBMapping");
				pw.print("=");
				pw.println(String.valueOf(aParams.getLOBMapping()));

				pw.print("TSTZMapping");
				pw.print("=");
				pw.println(String.valueOf(aParams.getTimestampMapping()));

				pw.print("TMPadding");
				pw.print("=");
				pw.println(String.valueOf(aParams.getTypeMappingPadding()));

				pw.print("Compression");
				pw.print("=");
				pw.println(String.valueOf(aParams.getCompression()));

				pw.print("CPadding");
				pw.print("=");
				pw.println(String.valueOf(aParams.getCompressionPadding()));

				pw.print("CFactor");
				pw.print("=");
				pw.println(String.valueOf(aParams.getCompressionFactor()));

				pw.print("CMinRows");
				pw.print("=");
				pw.println(String.valueOf(aParams.getCompressionMinimumRows()));

				pw.print("InlineLimit");
				pw.print("=");
				pw.println(String.valueOf(aParams.getInlineLimit()));

				pw.println();

				pw.close();

			} catch (Exception ffnfe) {
				MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), f.getName()) +
						"\n" + ffnfe.getMessage(),
						Messages.getString("TimesTen.common.error"),null);
			}
		}

		/**
		 * Builds three lines: 80 comment characters, two comment characters followed by the
		 * generator text with the IDE version and the current time as "yyyy/MM/dd HH:mm:ss", then
		 * 80 more. With '-', every line starts with "--", which SQL treats as a comment. The
		 * trailing "\n" plus println leaves a blank line after the header.
		 */
		private String getFileHeader(char commentChar) {
			StringBuilder szSaveHeader = new StringBuilder();
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();

			// Generated with...
			for (int i = 0; i < 80; i++) {
				szSaveHeader.append(commentChar);
			}
			szSaveHeader.append("\n");
			szSaveHeader.append(commentChar).append(commentChar);
			szSaveHeader.append(" Generated by SQL Developer ");
			szSaveHeader.append(String.valueOf(Ide.getVersion()));
			szSaveHeader.append(" - ");
			szSaveHeader.append(dateFormat.format(calendar.getTime()));
			szSaveHeader.append("\n");
			for (int i = 0; i < 80; i++) {
				szSaveHeader.append(commentChar);
			}
			szSaveHeader.append("\n");

			return szSaveHeader.toString();
		}

		public JButton getSaveButton() {
			return _saveButton;
		}

		/**
		 * The Save button is disabled only while all three boxes are unchecked.
		 */
		public void itemStateChanged(ItemEvent e) {
			if (!_resultsCheckBox.isSelected() && !_ctmcCheckBox.isSelected() && !_ddlCheckBox.isSelected()) {
				_saveButton.setEnabled(false);
			} else {
				_saveButton.setEnabled(true);
			}
		}
	}

	// Save Analysis Results Button Handler
	public void actionPerformed(ActionEvent e) {
		// A new SavePanel and dialog are made on every click; the dialog shows only Cancel plus
		// the panel's Save button, has a 250 by 180 preferred size and is centered on the IDE main
		// window.
		SavePanel panel = new SavePanel();
		_dialog = UIUtils.createPanelDialog(panel, Messages.getString("IndexAdvisor.saveStatistics"), null);
		// Cancel button only
		_dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
		_dialog.addCustomButton(panel.getSaveButton());
		Dimension d = new Dimension(250, 180);
		_dialog.setPreferredSize(d);
		IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
		_dialog.setVisible(true);
	}
}
