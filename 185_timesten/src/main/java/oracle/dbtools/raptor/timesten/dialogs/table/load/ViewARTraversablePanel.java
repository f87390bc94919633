/*
 * Shows a wizard page where the user reviews per-table analysis results and can save those
 * results, the generated DDL and the analysis settings to files. On each forward entry,
 * displayInfo reads the "TABLES" list from the wizard context and sorts the tables into analyzed
 * and not-analyzed branches of a tree. It also resets the detail views. Selecting a tree leaf sets
 * _currentTable, which the two table models read live, fills the DDL and log panes, and fires row
 * events so the grids repaint. The wizard's custom button is wired on entry and unwired on exit;
 * it opens a dialog whose SavePanel writes the chosen files.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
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

/**
 * Acts as the wizard page, as the listener for the wizard's custom save button, and as the
 * listener for tree selection. _currentTable is the one piece of state that ties the tree, both
 * table models and the editors together.
 */
public class ViewARTraversablePanel extends DefaultTraversablePanel implements ActionListener, TreeSelectionListener {

	/**
	 * Row labels of the table-information grid, one per row. TableInfoModel reports exactly this
	 * many rows and shows these labels in column 0 by position.
	 */
	private static final String TABLE_INFO_ATTRIBUTES[] = {
		"Row Count",
		"Compressed?",
		"Oracle Maximum Bytes per Row",
		"TimesTen Inline Bytes per Row",
		"TimesTen Maximum Out of Line Bytes per Row",
		"Estimated Uncompressed Size",
		"Estimated Compressed Size"
	};
	
	/**
	 * Headers for the column-data grid; the HTML break splits each header over two lines. The
	 * array length fixes ColumnDataModel's column count, so entries must stay in step with the
	 * switch in its getValueAt.
	 */
	private static final String COLUMN_DATA_HEADER[] = {
		"<html>Column<br>Name",                      // 0  
		"<html>Skipped?<br>",             			 // 1  
		"<html>Nullable?<br>",       			     // 2  
		"<html>Length<br>Semantics",     			 // 3  
		"<html>Oracle<br>Data Type",     			 // 4  
		"<html>Oracle<br>Precision",                 // 5  
		"<html>Oracle<br>Scale",                     // 6  
		"<html>Oracle<br>Maximum Precision", 	     // 7  
		"<html>Oracle<br>Maximum Scale",             // 8  
		"<html>Oracle<br>Data Lenght",               // 9  
		"<html>Oracle<br>Char Length",               // 10  
		"<html>Oracle<br>Maximum Char Length", 	     // 11  
		"<html>TimesTen<br>Data Type", 	             // 12  
		"<html>TimesTen<br>Precision", 				 // 13  
		"<html>TimesTen<br>Scale", 					 // 14  
		"<html>TimesTen<br>Data Length", 			 // 15  
		"<html>TimesTen<br>Char Length", 			 // 16  
		"<html>TimesTen<br>Compression Pointer Size", // 17
		"<html>Number of<br>Distinct Values", 	     // 18  
		"<html>Out of<br>Line Flag" 		         // 19 
	};
	
	private JTable _tblInfoTable;
	private JTable _colDataTable;
	/**
	 * Table whose details are shown, or null when nothing or a folder is selected. Both table
	 * models read it on every call rather than copying its data.
	 */
	private LoadTableRow _currentTable;
	
	private TableInfoModel _tblInfoModel;
	private ColumnDataModel _colDataModel;

	private JPanel _tblInfoPanel;
	private JPanel _colDataPanel;
	private JPanel _ddlPanel;
	private JPanel _logPanel;
	private BasicEditorPane _ddlEditor;
	private BasicEditorPane _logEditor;
	private JTabbedPane _rightPanel;
	
	private JTree _tablesTree;
	private JScrollPane _treeScrollPane;
	private JPanel _leftPanel;
	private DefaultTreeModel _treeModel;
	private DefaultMutableTreeNode _treeRoot;
	private DefaultMutableTreeNode _analyzedNode;
	private DefaultMutableTreeNode _notAnalyzedNode;

	private JSplitPane _splitPane;
	
	/**
	 * Set once init has built the components, so later entries to the page reuse them instead of
	 * adding a second split pane.
	 */
	private boolean initialized;
	
	/**
	 * Wizard context saved on entry; its "TABLES" and "ANALYSISPARAM" entries are read later by
	 * displayInfo and the save methods.
	 */
	private TraversableContext dataContext;
	
	/**
	 * Maps the key from Common.getTableName to its row. Each tree leaf's user object is that same
	 * key, which is how a selection finds its table.
	 */
	private Hashtable<String,LoadTableRow> _tables;
	
	/**
	 * Save dialog currently open, kept so the file chooser can use it as parent and the Save
	 * action can dispose it.
	 */
	private JEWTDialog _dialog;
	
	@Override
	public void onEntry(TraversableContext context){
		
		// Stored before init and displayInfo run, because both read it.
		this.dataContext = context;
		
		context.getWizardCallbacks().wizardEnableButtons(true, true, false);

		if(!initialized)
			init();

		TMCWizMain wiz = TMCWizMain.getInstance();

		wiz.setCustomButtonText(Messages.getString("IndexAdvisor.saveStatistics"));
		wiz.setCustomButtonVisible(true);
		wiz.setCustomButtonEnabled(true);
		// The listener added here is removed in onExit, so repeated visits don't stack listeners
		// on the shared wizard button.
		wiz.addActionListenerCustomButton(this);
		
		// Only refresh the display when arriving in the forward direction
		if(context.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
			this.displayInfo();
			
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {

		TMCWizMain wiz = TMCWizMain.getInstance();
				
		wiz.setCustomButtonVisible(false);
		wiz.setCustomButtonEnabled(false);
		wiz.removeActionListenerCustomButton(this);		
		
	}
	
	/**
	 * Leaving this page always reports the fixed transition key "Load".
	 */
	@Override
	public Object getExitTransition() {
		return getTransition();
	}

	private Object getTransition(){
		return "Load";
	}

	private void init() {
		this.setLayout(new BorderLayout());

		this.initLeftPanel();
		this.initRightPanel();
		
		// Tree on the left, tabs on the right; a resize weight of 0.3 gives the left side 30% of
		// any extra width.
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setLeftComponent(_leftPanel);
		_splitPane.setRightComponent(_rightPanel);
		_splitPane.setResizeWeight(0.3);
		_splitPane.setContinuousLayout(true);
		
		this.add(_splitPane,BorderLayout.CENTER);
		
		// Created here rather than with the field, because displayInfo, which fills it, only runs
		// after init.
		_tables = new Hashtable<String,LoadTableRow>();

		this.initialized = true;
		
		((DefaultTableCellRenderer)_tblInfoTable.getTableHeader().getDefaultRenderer())
			.setHorizontalAlignment(JLabel.CENTER); 	

		((DefaultTableCellRenderer)_colDataTable.getTableHeader().getDefaultRenderer())
			.setHorizontalAlignment(JLabel.CENTER); 

		// One shared renderer centers every column-data cell, applied to each of the columns the
		// model reports.
		DefaultTableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();
		tableCellRenderer.setHorizontalAlignment(JLabel.CENTER);	
		for ( int i = 0; i < _colDataModel.getColumnCount(); i++ )
			_colDataTable.getColumnModel().getColumn(i).setCellRenderer( tableCellRenderer );
		
	}
	
	private void initLeftPanel(){
		
		_leftPanel = new JPanel(new BorderLayout());

		_treeRoot = new DefaultMutableTreeNode(Messages.getString("TimesTen.common.tables"));
		_treeModel = new DefaultTreeModel(_treeRoot);
				
		_analyzedNode = new DefaultMutableTreeNode(Messages.getString("LoadTablesFromOracle.analyzed"));
		// Each insert uses the current child count as its index, so the analyzed folder comes
		// first and not-analyzed second.
		_treeModel.insertNodeInto(_analyzedNode, _treeRoot, _treeRoot.getChildCount());

		_notAnalyzedNode = new DefaultMutableTreeNode(Messages.getString("LoadTablesFromOracle.notAnalyzed"));
		_treeModel.insertNodeInto(_notAnalyzedNode, _treeRoot, _treeRoot.getChildCount());

		_tablesTree = new JTree(_treeModel);
		_tablesTree.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// Single selection lets valueChanged treat getLastSelectedPathComponent as the one chosen
		// node.
		_tablesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		_tablesTree.addTreeSelectionListener(this);
		_tablesTree.setCellRenderer(new CustomTreeIconRenderer());		
		
		_treeScrollPane = new JScrollPane(_tablesTree);

		_leftPanel.add(_treeScrollPane,BorderLayout.CENTER);
		
	}
	
	private void initRightPanel() {
		
		_rightPanel = new JTabbedPane();
		
		_tblInfoPanel = new JPanel(new BorderLayout());
		_tblInfoModel = new TableInfoModel();
		_tblInfoTable = new JTable(_tblInfoModel);
		TableColumnSizer.setColumnsWidthToFit(_tblInfoTable, true, true);
		// No vertical scroll bar, since the info grid always has the same seven rows.
		_tblInfoPanel.add(new JScrollPane(_tblInfoTable, 
			ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, 
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		
		_colDataPanel = new JPanel(new BorderLayout());
		_colDataModel = new ColumnDataModel();
		_colDataTable = new JTable(_colDataModel);
		// Auto-resize is off so the twenty columns keep their fitted widths and scroll
		// horizontally instead of being squeezed.
		_colDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnSizer.setColumnsWidthToFit(_colDataTable, true, true);
		_colDataPanel.add(new JScrollPane(_colDataTable, 
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		
		_ddlPanel = new JPanel(new BorderLayout());
		_ddlEditor = EditorFactory.createIdeEditorPane();
		((BasicDocument) _ddlEditor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
		_ddlPanel.add(new JScrollPane(_ddlEditor,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		
		_logPanel = new JPanel(new BorderLayout());
		_logEditor = EditorFactory.createIdeEditorPane();
		_logPanel.add(new JScrollPane(_logEditor,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		
		// Both panes start read-only. Every later setText in this class is bracketed by opening
		// them for editing and then closing them again.
		enableReadOnlyComponents(false);
		
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.tableInfo"), _tblInfoPanel);
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.colData"), _colDataPanel);
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.dDL"), _ddlPanel);
		_rightPanel.addTab(Messages.getString("LoadTablesFromOracle.log"), _logPanel);
	}
	
	private void enableReadOnlyComponents(boolean enable){

		_ddlEditor.setEditable(enable);
		_logEditor.setEditable(enable);
		
	}
	
	/**
	 * Rebuilds the tree from the context's "TABLES" list. A table goes under the analyzed folder
	 * only when getCTMC is true and it has analysis data that isn't skipped. Any other table,
	 * including one with no data, goes under not analyzed. The same test picks the tables written
	 * by saveAnalysisResults and saveDDL.
	 */
	private void displayInfo(){
		
		@SuppressWarnings("unchecked")
		List<LoadTableRow> tables = (List<LoadTableRow>)dataContext.get("TABLES");

		// Clearing first means a revisited page drops tables that are no longer in the list.
		_tables.clear();
		_analyzedNode.removeAllChildren();
		_notAnalyzedNode.removeAllChildren();
				
		for(LoadTableRow table : tables){
			
			String key = Common.getTableName(table);
			_tables.put(key, table);
			
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(key);
			if(table.getCTMC() && table.getAnalysisData() != null && !table.getAnalysisData().isSkipped())
				_treeModel.insertNodeInto(treeNode, _analyzedNode, _analyzedNode.getChildCount());
			else
				_treeModel.insertNodeInto(treeNode, _notAnalyzedNode, _notAnalyzedNode.getChildCount());
			
		}
		
		// removeAllChildren changes the nodes directly without model events, so the whole tree is
		// reloaded to show the new structure.
		_treeModel.reload();

		enableReadOnlyComponents(true);
		_logEditor.setText("");
		_ddlEditor.setText("");
		enableReadOnlyComponents(false);
		
		// The previous selection's rows are deleted, then the field is cleared before the
		// notification, so the refresh sees no table.
		this.deleteTableRows();
		_currentTable = null;
		
		this.selectedTableChanged();
		
	}
	
	@Override
	public void valueChanged(TreeSelectionEvent e) {
		
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) _tablesTree.getLastSelectedPathComponent();
		
		// Nothing is selected, so the views are left as they are.
		if(treeNode == null) return;

		enableReadOnlyComponents(true);
		
		if(treeNode.isLeaf()){
			LoadTableRow selectedTable = _tables.get((String)treeNode.getUserObject());
			
			// The old table's rows are announced as deleted only when the selection moves to a
			// different table. This happens before _currentTable changes, so the counts in the
			// event still match the old table.
			if(selectedTable != _currentTable){
				this.deleteTableRows(); // Delete previous rows
			}
			
			_currentTable = selectedTable;
			
			if(_currentTable != null){
				// Only tables picked for analysis have a log to show.
				if(_currentTable.getCTMC())
					_logEditor.setText(_currentTable.getAnalysisLog());
				else 
					_logEditor.setText("");
				// Common.isGrid decides which of the two create statements is shown; saveDDL makes
				// the same choice when writing.
				_ddlEditor.setText(Common.isGrid()?_currentTable.getCreateGridTableStatement():_currentTable.getCreateTableStatement());
			}
			
		} else {
			_logEditor.setText("");
			_ddlEditor.setText("");
			_currentTable = null;
		}

		enableReadOnlyComponents(false);

		// Called on every path, so the grids always repaint for the new _currentTable.
		this.selectedTableChanged();
		
	}

	/**
	 * Announces that all rows of the shown table are gone, using the counts the models report at
	 * that moment. A count of zero still fires a deletion of row 0. Off the event thread the
	 * firing is posted with invokeLater, so the counts are read against whatever _currentTable
	 * holds when it runs.
	 */
	private void deleteTableRows(){
		
		if(_currentTable == null) return;
		
		if(SwingUtilities.isEventDispatchThread()){
			_tblInfoModel.fireTableRowsDeleted(0, (_tblInfoModel.getRowCount() == 0)? 0 : _tblInfoModel.getRowCount()-1);
			_colDataModel.fireTableRowsDeleted(0, (_colDataModel.getRowCount() == 0)? 0 : _colDataModel.getRowCount()-1);
		}
		else{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					_tblInfoModel.fireTableRowsDeleted(0, (_tblInfoModel.getRowCount() == 0)? 0 : _tblInfoModel.getRowCount()-1);
					_colDataModel.fireTableRowsDeleted(0, (_colDataModel.getRowCount() == 0)? 0 : _colDataModel.getRowCount()-1);
				}
			});
		}
		
	}
	
	/**
	 * Announces rows 0 through count-1 as inserted for the new _currentTable. For example, a table
	 * with 12 analyzed columns fires rows 0 to 11 for the column grid and 0 to 6 for the info
	 * grid; with no columns it still fires row 0. The event-thread split is the same as in
	 * deleteTableRows.
	 */
	private void selectedTableChanged(){
		
		if(SwingUtilities.isEventDispatchThread()){
			_tblInfoModel.fireTableRowsInserted(0, (_tblInfoModel.getRowCount() == 0)? 0 : _tblInfoModel.getRowCount()-1);
			_colDataModel.fireTableRowsInserted(0, (_colDataModel.getRowCount() == 0)? 0 : _colDataModel.getRowCount()-1);
		}
		else{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					_tblInfoModel.fireTableRowsInserted(0, (_tblInfoModel.getRowCount() == 0)? 0 : _tblInfoModel.getRowCount()-1);
					_colDataModel.fireTableRowsInserted(0, (_colDataModel.getRowCount() == 0)? 0 : _colDataModel.getRowCount()-1);
				}
			});
		}
		
	}
	
	/**
	 * Folder nodes keep the folder icon even when empty, since an empty folder also counts as a
	 * leaf.
	 */
	private class CustomTreeIconRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			super.getTreeCellRendererComponent(tree, value, sel,
					expanded, leaf, row, hasFocus);
			
			if (value instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				if (leaf && node != _analyzedNode && node != _notAnalyzedNode) {
					this.setIcon(Common.TABLE_ICON);
				} else {
					this.setIcon(Common.TABLE_FOLDER_ICON);
				}
			}
			
			return this;
			
		}
		
	}

	/**
	 * Two-column attribute/value grid with a fixed set of rows; values are read from
	 * _currentTable's analysis data on each call.
	 */
	private class TableInfoModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return TABLE_INFO_ATTRIBUTES.length;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int row, int column) {

			// Labels show even when no table is selected.
			if(column == 0)
				return TABLE_INFO_ATTRIBUTES[row];

			// Column 1 maps the row through Common.TableInfoRowIdx, while labels come from
			// TABLE_INFO_ATTRIBUTES by position. Both orders must agree for a label to sit beside
			// its own value.
			if(_currentTable != null && _currentTable.getAnalysisData() != null){

				AnalysisData.TableInfo tableInfo = _currentTable.getAnalysisData().getTableInfo();
				
				// Analysis data without table info shows blank values. A missing table or missing
				// analysis data falls through to null instead.
				if(tableInfo == null)
					return "";
				
				// -999999999 marks a value that is not available
				if(row == Common.TableInfoRowIdx.ROW_COUNT.getValue()){
					if(tableInfo.getRowCount() == -999999999L)
						return "";
					return String.valueOf(tableInfo.getRowCount());
				} else if(row == Common.TableInfoRowIdx.COMPRESSED.getValue()){
					// Returned as is, with no unavailable-value check.
					return tableInfo.getCompressed();
				} else if(row == Common.TableInfoRowIdx.ORACLE_MAX_BYTES.getValue()){
					if(tableInfo.getOracleMaxBytesPerRow() == -999999999L)
						return "";
					return String.valueOf(tableInfo.getOracleMaxBytesPerRow());
				} else if(row == Common.TableInfoRowIdx.TT_INLINE_BYTES.getValue()){
					if(tableInfo.getTTInlineBytesPerRow() == -999999999L)
						return "";
					return String.valueOf(tableInfo.getTTInlineBytesPerRow());
				} else if(row == Common.TableInfoRowIdx.TT_MAX_OUT_OF_LINE_BYTES.getValue()){
					if(tableInfo.getTTMaxOutOfLineBytesPerRow() == -999999999L)
						return "";
					return String.valueOf(tableInfo.getTTMaxOutOfLineBytesPerRow());
				} else if(row == Common.TableInfoRowIdx.ESTIMATED_UNCOMPRESSED_SIZE.getValue()){
					if(tableInfo.getEstimatedUncompressedSize() == -999999999L)
						return "";
					return String.valueOf(tableInfo.getEstimatedUncompressedSize());
				} else if(row == Common.TableInfoRowIdx.ESTIMATED_COMPRESSED_SIZE.getValue()){
					if(tableInfo.getEstimatedCompressedSize() == -999999999L)
						return "";
					return String.valueOf(tableInfo.getEstimatedCompressedSize());
				} 
				
			}

			// Reached with no table, no analysis data, or a row index that no branch matches.
			return null;

		}

		@Override
		public String getColumnName(int column) {
			return (column == 0)?Messages.getString("TimesTen.common.attribute"):Messages.getString("TimesTen.common.value");
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
		public Class<?> getColumnClass(int column) {
			return String.class;
		}
		
	} 

	
	/**
	 * One row per analyzed column of _currentTable and one grid column per COLUMN_DATA_HEADER
	 * entry; values are read on each call.
	 */
	private class ColumnDataModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			
			// Zero rows unless the table, its analysis data and its column array all exist. The
			// row count itself comes from getColumnCount, not from the array length.
			if(_currentTable == null || _currentTable.getAnalysisData() == null 
				|| _currentTable.getAnalysisData().getColumnData() == null)
				return 0;
			
			return _currentTable.getAnalysisData().getColumnCount();
			
		}

		@Override
		public int getColumnCount() {
			return COLUMN_DATA_HEADER.length;
		}

		@Override
		public Object getValueAt(int row, int column) {

			if(_currentTable != null && _currentTable.getAnalysisData() != null
				&& _currentTable.getAnalysisData().getColumnCount() > 0){
				
				AnalysisData.ColumnData colData;
				
				// An index past the end of the column array, or any other failure reading it,
				// yields an empty cell instead of an exception while painting.
				try{
					colData = _currentTable.getAnalysisData().getColumnData()[row];	
					if(colData == null)
						return null;
				} catch(Exception e){
					return null;
				}
				
				// -999999999 marks a value that is not available
				switch(column){
					case 0:
						return colData.getColumnName();
					case 1:
						return colData.getSkipped();
					case 2:
						return colData.getNullable();
					case 3:
						return colData.getLengthSemantics();
					case 4:
						return colData.getOracleDataType();
					case 5:
						if(colData.getOraclePrecision() == -999999999)
							return "";
						return String.valueOf(colData.getOraclePrecision());
					case 6:
						if(colData.getOracleScale() == -999999999)
							return "";
						return String.valueOf(colData.getOracleScale());
					case 7:
						if(colData.getOracleMaximumPrecision() == -999999999)
							return "";
						return String.valueOf(colData.getOracleMaximumPrecision());
					case 8:
						if(colData.getOracleMaximumScale() == -999999999)
							return "";
						return String.valueOf(colData.getOracleMaximumScale());
					case 9:
						if(colData.getOracleDataLength() == -999999999)
							return "";
						return String.valueOf(colData.getOracleDataLength());
					case 10:
						if(colData.getOracleCharLength() == -999999999)
							return "";
						return String.valueOf(colData.getOracleCharLength());
					case 11:
						if(colData.getOracleMaximumCharLength() == -999999999)
							return "";
						return String.valueOf(colData.getOracleMaximumCharLength());
					case 12:
						return colData.getTTDataType();
					case 13:
						if(colData.getTTPrecision() == -999999999)
							return "";
						return String.valueOf(colData.getTTPrecision());
					case 14:
						if(colData.getTTScale() == -999999999)
							return "";
						return String.valueOf(colData.getTTScale());
					case 15:
						if(colData.getTTDataLength() == -999999999)
							return "";
						return String.valueOf(colData.getTTDataLength());
					case 16:
						if(colData.getTTCharLength() == -999999999)
							return "";
						return String.valueOf(colData.getTTCharLength());
					case 17:
						if(colData.getTTCompressionPointerSize() == -999999999)
							return "";
						return String.valueOf(colData.getTTCompressionPointerSize());
					// Compared against the long form of the unavailable marker.
					case 18:
						if(colData.getNumberOfDistinctValues() == -999999999L)
							return "";
						return String.valueOf(colData.getNumberOfDistinctValues());
					case 19:
						return colData.getOutOfLineFlag();
				}
							
			}

			return null;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
		}
		
		public String getColumnName(int column) {
			return COLUMN_DATA_HEADER[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
		public Class<?> getColumnClass(int column) {
			return String.class;
		}
		
	}

	/**
	 * Content of the save dialog. Three check boxes choose which files to write, and its Save
	 * button, added to the dialog by actionPerformed, asks for a base file name. Each chosen file
	 * is then written beside that name with its own suffix.
	 */
	private class SavePanel extends JPanel implements ItemListener {

		private JButton _saveButton;
		private JCheckBox _resultsCheckBox;
		private JCheckBox _ctmcCheckBox;
		private JCheckBox _ddlCheckBox;
		
		public SavePanel(){
			
			_saveButton = new JButton(Messages.getString("IndexAdvisor.saveStatistics"));
			_saveButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
					JFileChooser fileChooser = new JFileChooser(){
						
						// Checks the three target files in the order .res, .sql, .conf, and
						// idxToCheck keeps the last checked one that exists, so a single prompt
						// names that file. For base name stats, with results and DDL checked and
						// both stats.res and stats.sql present, the prompt names stats.sql.
						// Answering yes approves, and every checked file is then overwritten.
						public void approveSelection(){

						    File file = getSelectedFile();

							int idxToCheck = -1;

							String fileNames[] = {
								file.getAbsolutePath() + ".res",
								file.getAbsolutePath() + ".sql",
								file.getAbsolutePath() + ".conf"
							};								
						    
							if(_resultsCheckBox.isSelected() && (new File(fileNames[0])).exists())
								idxToCheck = 0;
							if(_ddlCheckBox.isSelected() && (new File(fileNames[1])).exists())
								idxToCheck = 1;
							if(_ctmcCheckBox.isSelected() && (new File(fileNames[2])).exists())
								idxToCheck = 2;
						    
						    // The prompt applies only to save dialogs; a chooser of any other type
						    // approves without asking.
						    if(idxToCheck >= 0 && getDialogType() == JFileChooser.SAVE_DIALOG){

								int chBtn = JOptionPane.showConfirmDialog(
						    			this, 
						    			MessageFormat.format(Messages.getString("LoadTablesFromOracle.overwriteFile"), fileNames[idxToCheck]),
						    			Messages.getString("LoadTablesFromOracle.existingFile"), 
						    			JOptionPane.YES_NO_CANCEL_OPTION);
								
							    // Yes approves the name. No and closing the prompt both keep the
							    // chooser open for another name, and Cancel closes the chooser
							    // without saving.
							    switch(chBtn){
								    case JOptionPane.YES_OPTION:
								    	super.approveSelection();
								    	return;
								    case JOptionPane.NO_OPTION:
								    	return;
								    case JOptionPane.CANCEL_OPTION:
								        cancelSelection();
								        return;
							        case JOptionPane.CLOSED_OPTION:
								    	return;
							    }
						
						    }
						    
						    super.approveSelection();
						    
						}
						
					};
		            // Selects the first choosable filter, which for a plain JFileChooser is the
		            // accept-all filter.
		            fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[0]);
					// The chosen name is a base, and suffixes are appended to it rather than
					// replacing any extension. Picking out.txt writes out.txt.res, out.txt.sql and
					// out.txt.conf.
					if(fileChooser.showSaveDialog(_dialog) == JFileChooser.APPROVE_OPTION){
						
						File file = fileChooser.getSelectedFile();
						
						// Each save reports its own failure, so one failed file doesn't stop the
						// next.
						if(_resultsCheckBox.isSelected()){
							File resFile = new File(file.getAbsolutePath() + ".res");
							SavePanel.this.saveAnalysisResults(resFile);
						}

						if(_ddlCheckBox.isSelected()){
							File ddlFile = new File(file.getAbsolutePath() + ".sql");
							SavePanel.this.saveDDL(ddlFile);
						}

						if(_ctmcCheckBox.isSelected()){
							File ctmcFile = new File(file.getAbsolutePath() + ".conf");
							SavePanel.this.saveCTMC(ctmcFile);
						}
						
						// The dialog closes after an approved save, whatever the individual saves
						// reported. Cancelling the chooser leaves the dialog open.
						_dialog.dispose();
					}
					
				}
			});
			
			_resultsCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.analysisResults"));
			_resultsCheckBox.addItemListener(this);
			// Selecting after adding the listener fires itemStateChanged, so Save starts enabled.
			_resultsCheckBox.setSelected(true);
			
			_ctmcCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.ctmc"));
			_ctmcCheckBox.addItemListener(this);
			_ctmcCheckBox.setSelected(true);

			_ddlCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.ddlStmt"));
			_ddlCheckBox.addItemListener(this);
			_ddlCheckBox.setSelected(true);
			
			// Laid out top to bottom as settings, results, DDL, with one check box per grid row.
			this.setLayout(new GridBagLayout());
			this.add(_ctmcCheckBox,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
			this.add(_resultsCheckBox,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
			this.add(_ddlCheckBox,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
			
		}

		/**
		 * Writes a '#'-framed header, then one block per analyzed table. Each block is headed by
		 * the table's Oracle owner and name and holds the table info text and the column data
		 * text.
		 */
		private void saveAnalysisResults(File file){

			try (PrintWriter pw = new PrintWriter(file,"UTF-8")) {
				
				// The writer is closed however the block ends. Any failure, such as an
				// encoding or file error, is reported in a dialog that names the file.

				pw.println(getFileHeader('#'));
				
				for(LoadTableRow table : (List<LoadTableRow>)dataContext.get("TABLES")){
					
					if(!table.getCTMC() || table.getAnalysisData() == null || table.getAnalysisData().isSkipped())
						continue;
					
					pw.println("#### " + table.getOracleUser() + "." + table.getOracleTable() + " ####");
					pw.println(table.getAnalysisData().getTableInfo().toString());
					pw.println();
					pw.println(table.getAnalysisData().getColumnDataStr());
					pw.println();
					
				}
								
				pw.close();
				
			} catch(Exception e){
				MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), file.getName()) + "\n" + e.getMessage(), Messages.getString("TimesTen.common.error"), null);			
			}
			
		}

		/**
		 * Uses '-' for the header so its lines begin with SQL comment markers. Each statement is
		 * labelled with the TimesTen owner and table, not the Oracle ones.
		 */
		private void saveDDL(File file){
			
			try{
				
				PrintWriter pw = new PrintWriter(file,"UTF-8");

				pw.println(getFileHeader('-'));
				
				for(LoadTableRow table : (List<LoadTableRow>)dataContext.get("TABLES")){
					
					// Same analyzed-table test as displayInfo, so only tables in the analyzed
					// folder get DDL written.
					if(!table.getCTMC() || table.getAnalysisData() == null || table.getAnalysisData().isSkipped())
						continue;
					
					pw.println("---- " + table.getTimesTenUser() + "." + table.getTimesTenTable() + " ----");
					pw.println(Common.isGrid()?table.getCreateGridTableStatement():table.getCreateTableStatement());
					pw.println();
					
				}
								
				pw.close();
				
			} catch(Exception e){
				MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), file.getName()) + "\n" + e.getMessage(), Messages.getString("TimesTen.common.error"), null);			
			}
			
		}

		/**
		 * Writes the analysis settings from the context's "ANALYSISPARAM" entry after a '#'
		 * header, one key=value line each, ending with a blank line. If that entry is missing, the
		 * resulting exception is caught below and reported like a file error.
		 */
		private void saveCTMC(File file) {
			
			try{
				
				PrintWriter pw = new PrintWriter(file,"UTF-8");
				AnalysisParam param = (AnalysisParam)dataContext.get("ANALYSISPARAM");

				pw.println(getFileHeader('#'));
				pw.print("OnBadType");
				pw.print("=");
				// String.valueOf prints each setting in its plain text form; a parallel degree of
				// 4, for example, becomes the line Parallel=4.
				pw.println(String.valueOf(param.getOnBadType()));

				pw.print("Parallel");
				pw.print("=");
				pw.println(String.valueOf(param.getDegreeOfParallelism()));

				pw.print("NumMapping");
				pw.print("=");
				pw.println(String.valueOf(param.getNumberMapping()));

				pw.print("VarMapping");
				pw.print("=");
				pw.println(String.valueOf(param.getVarchar2Mapping()));

				pw.print("RawMapping");
				pw.print("=");
				pw.println(String.valueOf(param.getRawMapping()));

				pw.print("LOBMapping");
				pw.print("=");
				pw.println(String.valueOf(param.getLOBMapping()));

				pw.print("TSTZMapping");
				pw.print("=");
				pw.println(String.valueOf(param.getTimestampMapping()));

				pw.print("TMPadding");
				pw.print("=");
				pw.println(String.valueOf(param.getTypeMappingPadding()));

				pw.print("Compression");
				pw.print("=");
				pw.println(String.valueOf(param.getCompression()));

				pw.print("CPadding");
				pw.print("=");
				pw.println(String.valueOf(param.getCompressionPadding()));

				pw.print("CFactor");
				pw.print("=");
				pw.println(String.valueOf(param.getCompressionFactor()));

				pw.print("CMinRows");
				pw.print("=");
				pw.println(String.valueOf(param.getCompressionMinimumRows()));

				pw.print("InlineLimit");
				pw.print("=");
				pw.println(String.valueOf(param.getInlineLimit()));

				pw.println();
				pw.close();
				
			} catch(Exception e){
				MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), file.getName()) + "\n" + e.getMessage(), Messages.getString("TimesTen.common.error"), null);			
			}
			
		}

		/**
		 * Builds three lines: a rule of 80 start characters, a middle line, and a second rule. The
		 * middle line opens with two start characters, followed by the generator text, the IDE
		 * version and the local time as yyyy/MM/dd HH:mm:ss. With '#' that line begins "##
		 * Generated". Because the text ends in a newline and callers use println, a blank line
		 * follows the header.
		 */
		private String getFileHeader(char startCharacter){
			
			StringBuilder sb = new StringBuilder();
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();

			for(int i=0;i<80;i++)
				sb.append(startCharacter);
			sb.append("\n");

			sb.append(startCharacter);
			sb.append(startCharacter);
			sb.append(" Generated by SQL Developer ");
			sb.append(String.valueOf(Ide.getVersion()));
			sb.append(" - ");
			sb.append(sdf.format(cal.getTime()));
			sb.append("\n");

			for(int i=0;i<80;i++)
				sb.append(startCharacter);
			sb.append("\n");
			
			return sb.toString();

		}

		public JButton getSaveButton(){
			return _saveButton;
		}
		
		/**
		 * Save is enabled while at least one of the three boxes is checked.
		 */
		@Override
		public void itemStateChanged(ItemEvent ie) {
			
			if(_resultsCheckBox.isSelected() || _ctmcCheckBox.isSelected() || _ddlCheckBox.isSelected())
				_saveButton.setEnabled(true);
			else
				_saveButton.setEnabled(false);
			
		}
		
	}
	
	/**
	 * Runs when the wizard's custom button is pressed, building a fresh SavePanel and dialog each
	 * time. The dialog has only Cancel as a standard button, plus the panel's Save as a custom
	 * one. It is sized 250 by 180 and centered on the main IDE window.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		SavePanel panel = new SavePanel();
		
		_dialog = UIUtils.createPanelDialog(panel,Messages.getString("IndexAdvisor.saveStatistics"),null);
		
		_dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);		
		_dialog.addCustomButton(panel.getSaveButton());
	
		Dimension pref = new Dimension(250,180);
		_dialog.setPreferredSize(pref);
		
		IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
		_dialog.setVisible(true);
		
	}
	
}
