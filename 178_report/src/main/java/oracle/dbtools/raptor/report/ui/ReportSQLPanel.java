/*
 * Builds the SQL editing panel for one SQL node of a report tree: an editable SQL editor and, when
 * the report is a sub-report, a read-only view of the master report's SQL under a label naming the
 * master. For a main SQL node it also adds a checkbox that swaps the editor for a table of version
 * variants, one row per child node showing its min and max version. configurePanel rebuilds the
 * visible layout from the checkbox state, and a table model listener writes cell edits back to the
 * child nodes. The add and remove buttons change the node's child list and then rebuild the table
 * from it.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.query.Query;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

public class ReportSQLPanel extends JPanel {
	
	// the i18n key for the versions checkbox
	public static final String SQL_VERSIONS = "SQL_VERSIONS";
	
	private static final long serialVersionUID = 1L;
	
	private ReportTreeContext _reportContext;
	
	private ReportSQLEditor sqlEditor;
	
	private BasicEditorPane _noneditableSQL;
	
	private JLabel nonEditSQLNameLabel;
	
	private JCheckBox _versions;
	
	private JPanel sqlPanel;
	
	private JPanel variantsPanel;
	
	private SQLNode _sqlNode;
	
	private JButton addVariantButton;
	
	private JButton removeVariantButton;
	
	private JTable _variantsTable;
	
	private DefaultTableModel _variantsModel;
	
	public ReportSQLPanel (ReportTreeContext context, SQLNode node) {
		super();
		
		_sqlNode = node;
		_reportContext = context;
		
		// Both fields must be assigned before init, since every initializer reads _sqlNode or
		// _reportContext.
		init();
	}
	
	private void init () {
		setLayout(new GridBagLayout());

		initializeSQLPanel();
		
		// Only a main node gets the checkbox and variants table; for other nodes _versions stays
		// null, which configurePanel checks. The checkbox must exist before
		// initializeVariantsPanel, because populateVariantModel sets its enabled state.
		if (_sqlNode.isMain()) {
			initializeVersionsCheck();
			initializeVariantsPanel();
		}
		
		configurePanel();
	}
	
	private void configurePanel () {
		// configurePanel runs again on each checkbox toggle, so the previous child must be cleared
		// first or both panels would remain.
		removeAll();
		
		JPanel child = null;
		if (_sqlNode.isMain()) {
			if (_versions != null && _versions.isSelected())
				child = variantsPanel;
			else 
				child = sqlPanel;
		} else
			child = sqlPanel;

		int row = 0;
		// Row numbers shift with the checkbox: with it, the checkbox takes row 0 and the content
		// row 1; without it, the content takes row 0.
		if (_versions != null)
			add(_versions, new GridBagConstraints(0, row++, 1, 1, 0, 0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		
		add(child, new GridBagConstraints(0, row++, 1, 1, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));		
		
		revalidate();
		repaint();
	}
	
	private void initializeVersionsCheck () {
		_versions = new JCheckBox (ReportArb.getString("SQL_VERSIONS"));
		
		// if there are multiple queries then there must be a version panel
		DisplayModel model = _reportContext.model();
		// A null display model counts as a single query.
		boolean hasMultipleQueries = model != null ? model.getQueries().size() > 1 : false;
		
		_versions.setSelected(_sqlNode.variantsVisible());
		_versions.setEnabled(!hasMultipleQueries);
		// Seeds the shared context with the node's saved state; the context fires an event only
		// when the value actually changes.
		_reportContext.setSQLVariantsEnabled(_versions.isSelected());
		
		_versions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionevent) {
				// The node is updated before the layout is rebuilt and the context notified, so
				// listeners see the new state.
				_sqlNode.setVariantsVisible(_versions.isSelected());
				configurePanel();
				_reportContext.setSQLVariantsEnabled(_versions.isSelected());
			}
		});		
	}
	
	private void initializeSQLPanel () {
		sqlPanel = new JPanel(new GridBagLayout());
		
		Query q = _sqlNode.query();
		// A node without a query gives the editor null text.
		String sqlText = q == null ? null : q.getSql();
		sqlEditor = new ReportSQLEditor(_reportContext, sqlText);
		sqlPanel.add(sqlEditor, 
				new GridBagConstraints(0, 1, 1, 4, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 0), 0, 0));
		
		// The read-only master SQL appears only when the context is owned by a child node.
		if (_reportContext.isChild()) {
			JPanel nonEditPanel = createNonEditPanel();
			sqlPanel.add(nonEditPanel, 
				new GridBagConstraints(0, 5, 1, 2, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
					new Insets(5, 0, 0, 0), 0, 0));
		}
	}
	
	
	private JPanel createNonEditPanel()
	{
		_noneditableSQL = EditorFactory.createIdeEditorPane();
		
		nonEditSQLNameLabel = new JLabel();
		ResourceUtils.resLabel(nonEditSQLNameLabel, _noneditableSQL, 
				ReportArb.format("MASTER_REPORT_NAME", 
						_reportContext.treePanel().getMasterReportName()));
		
		JPanel nonEditModelSub = new JPanel(new GridBagLayout());
		nonEditModelSub.add(nonEditSQLNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
										  GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
										  new Insets(0, 0, 0, 0), 0, 0));
		
		_noneditableSQL.setDocument(new BasicDocument("foo.plsql"));
		JScrollPane sp = new JScrollPane(_noneditableSQL, 
										 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
										 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		sp.setPreferredSize(_noneditableSQL.getPreferredSize());
		sp.setSize(sp.getPreferredSize());
		nonEditModelSub.add(sp, new GridBagConstraints(0, 1, 2, 3, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
										 GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 50));
		_noneditableSQL.setText(_reportContext.treePanel().getMasterReportSQL());
    // The text is set while the pane is still editable and only then locked; updateMasterInfo
    // repeats this unlock, set, lock sequence.
    _noneditableSQL.setEditable(false);

		return nonEditModelSub;
	}
	
	private void initializeVariantsPanel () {
		_variantsModel = new DefaultTableModel();
		
		_variantsTable = new JTable(_variantsModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public TableCellEditor getCellEditor(int i, int j) {
				// A new editor and renderer are created on every call, so every cell is edited as
				// plain text.
				TableCellEditor tableCellEditor = new DefaultCellEditor(new JTextField());
				return tableCellEditor;
			}
			
			@Override
			public TableCellRenderer getCellRenderer(int i, int j) {
				TableCellRenderer tableCellRenderer = new CustomCellRenderer();
				return tableCellRenderer;
			}
		};

		_variantsTable.setBorder(new LineBorder(Color.LIGHT_GRAY));
		
		_variantsModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent evt) {
				int row = evt.getFirstRow();
				int col = evt.getColumn();
				
				// Only single-cell updates are handled; the row inserts and deletes fired by
				// addRow and setRowCount have other event types and are ignored.
				if (evt.getType() == TableModelEvent.UPDATE && col >= 0) {
					String cellText = (String) _variantsModel.getValueAt(row, col);
					// Table rows map to child nodes by position, which holds because
					// populateVariantModel adds rows in child order.
					SQLNode vSqlNode = _sqlNode.childNodes(SQLNode.class).get(row);
					
					// Column 0 is the min version and any other column the max. Unchanged trimmed
					// text does nothing; otherwise the setter runs, and a false result puts the
					// node's value back. For example, if min is "11" and the user types "abc" and
					// the setter rejects it, the cell is reset to "11". The reset fires another
					// UPDATE, which matches the node's value and so calls no setter.
					if (col == 0) {
						if (!cellText.trim().equals(vSqlNode.minVersion()) &&
							!vSqlNode.setMinVersion(cellText)) {
							_variantsModel.setValueAt(vSqlNode.minVersion(), row, col);
						}
					} else {
						if (!cellText.trim().equals(vSqlNode.maxVersion()) &&
							!vSqlNode.setMaxVersion(cellText)) {
							_variantsModel.setValueAt(vSqlNode.maxVersion(), row, col);					
						}
					}
				}
			}
		});
		
		_variantsTable.setPreferredScrollableViewportSize(new Dimension(400, 300));
		_variantsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Column order must match the col == 0 test in the listener above.
		_variantsModel.addColumn(ReportArb.getString("SQL_VARIANT_MIN_VERSION"));
		_variantsModel.addColumn(ReportArb.getString("SQL_VARIANT_MAX_VERSION"));

		variantsPanel = new JPanel(new GridBagLayout());
		JScrollPane sp = new JScrollPane(_variantsTable);
		variantsPanel.add(sp, 
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));				

		JPanel buttonsPanel = new JPanel(new GridBagLayout());
		addVariantButton = new JButton();
		addVariantButton.setText(ReportArb.getString("SQL_VARIANT_ADD_VARIANT"));
		addVariantButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addVariant();
			}
		});
		buttonsPanel.add(addVariantButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 0), 0, 0));
		
		removeVariantButton = new JButton();
		removeVariantButton.setText(ReportArb.getString("SQL_VARIANT_REMOVE_VARIANT"));
		removeVariantButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeVariant();
			}
		});
		// Stays disabled until a row is selected.
		removeVariantButton.setEnabled(false);

		_variantsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent arg) {
				// Requiring more than one child keeps the last variant from being removed.
				boolean enabled = _variantsTable.getSelectedRow() >= 0
								  && _sqlNode.childNodes().size() > 1;
				removeVariantButton.setEnabled(enabled);
			}
		});

		// Fills the table with no row selected.
		populateVariantModel(null);
	
		_variantsTable.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent fevent) {
			}
			
			@Override
			public void focusLost(FocusEvent fevent) {
				// Commits a pending edit when the table loses focus, so typed text reaches the
				// model listener instead of being left in the editor.
				if (_variantsTable.getEditingColumn() > -1 && _variantsTable.getEditingRow() > -1)
					_variantsTable.getCellEditor().stopCellEditing();
			}
		});
		
		buttonsPanel.add(removeVariantButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, 
				new Insets(0, 10, 0, 0), 0, 0));
		buttonsPanel.add(Box.createGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		variantsPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, 
				new Insets(5, 0, 5, 0), 0, 0));
	}
	
	private void populateVariantModel (SQLNode selectedSQLNode) {
		// Rebuilds the rows from the current child list rather than patching them.
		_variantsModel.setRowCount(0);
		int rowIndex = -1;
		for (SQLNode vSqlNode : _sqlNode.childNodes(SQLNode.class)) {
			int currRow = _variantsModel.getRowCount();
			_variantsModel.addRow(new Object[] {vSqlNode.minVersion(), vSqlNode.maxVersion()});
			// A null argument matches no node, so nothing is selected.
			if (vSqlNode.equals(selectedSQLNode))
				rowIndex = currRow;
		}
				
		if (rowIndex >= 0)
			_variantsTable.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);

		// The checkbox can be unchecked only while fewer than two variants exist. For example,
		// with two variants and the box checked it is disabled; with one variant it stays enabled.
		// This overrides the query-count setting made in initializeVersionsCheck.
		_versions.setEnabled(_sqlNode.childNodes().size() < 2 || !_versions.isSelected());
	}
	
	private void addVariant () {
		SQLNode newVariant = _sqlNode.addVariant();
		// Passing the new node selects its row after the rebuild.
		populateVariantModel(newVariant);
	}
	
	private void removeVariant () {
		int row = _variantsTable.getSelectedRow();
		// The selected row is used as the child index; the remove button is enabled only when a
		// row is selected, so row is at least 0 here.
		ReportTreeNode vNode = _sqlNode.childNodes().get(row);
		vNode.remove();
		// The table is rebuilt, so the removed node's row disappears and the selection is cleared.
		populateVariantModel(null);
	}

	/**
	 * Reloads the editor from the node's current query; a node without a query gives null text.
	 */
	public void refreshSQL () {
		// get the SQL from the SQLNode and refresh the sql editor
		Query q = _sqlNode.query();
		String sqlText = q == null ? null : q.getSql();
		sqlEditor.refreshSQL(sqlText);
	}
	
	public String getSQL() {
		return sqlEditor.getSql();
	}
	
	/**
	 * Replaces only the editor text; the node's query is not changed here.
	 */
	public void setSQL(String sql) {
		sqlEditor.refreshSQL(sql);
	}
	
	public void updateMasterInfo() {
		// The label and read-only pane exist only for child contexts, so other contexts skip this.
		// Editing is briefly enabled so the text can be replaced, then locked again.
		if ( _reportContext.isChild() ) {
			ResourceUtils.resLabel(nonEditSQLNameLabel, _noneditableSQL, 
					ReportArb.format("MASTER_REPORT_NAME", 
							_reportContext.treePanel().getMasterReportName()));
			_noneditableSQL.setEditable(true);
      _noneditableSQL.setText(_reportContext.treePanel().getMasterReportSQL());
      _noneditableSQL.setEditable(false);
		}
	}
}
