/*
 * Provides a one-column editable string table with add and remove toolbar buttons and an optional
 * read-only description above it. Rows are loaded from the list given at construction. getValues
 * commits any open cell edit before reading and returns trimmed, non-blank entries in row order.
 * Edits are committed both by the table's terminate-on-focus-lost property and by a focus
 * listener, so text typed but not confirmed still reaches getValues.
 */
package oracle.dbtools.rest.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.rest.RestArb;
import oracle.ide.controls.Toolbar;
import oracle.javatools.icons.OracleIcons;

public class RestTablePanel extends JPanel implements TableModelListener {

	private DefaultTableModel _tableModel;
	private JTable _table;
	public RestTablePanel(String tableText, String description, List<String> values) {
		createPanel(tableText, description, values);
	}
	
	private void createPanel(String header, String description, List<String> values) {
		this.setLayout(new GridBagLayout());
		// A small preferred size lets the parent layout grow the panel by its weights instead of
		// by the table's content.
		setPreferredSize(new Dimension(150, 125));

		_tableModel = new DefaultTableModel();
		_tableModel.addColumn(header);
		// Rows are loaded before the table exists; getValues still works afterwards because it
		// reads the same model.
		setValues(values);
		
		_table = new JTable(_tableModel) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public TableCellEditor getCellEditor(int row, int col) {
				// Every edit gets a fresh plain text-field editor, so all cells edit as free text.
				DefaultCellEditor cellEditor = new DefaultCellEditor(new JTextField());

				return cellEditor;
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// A new renderer per call; it colours only by focus.
				return new CustomCellRenderer();
			}
		};	
		// Standard Swing client property that commits a cell edit when the table loses focus to
		// another component.
		_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		JTextPane descPane = null;
		// With a null description no pane is made, and row 0 of the outer layout stays empty.
		if(description != null) {
			descPane = new JTextPane();
			descPane.setPreferredSize(new Dimension(200, 35));
			descPane.setText(description);
			descPane.setEditable(false);
			descPane.setOpaque(false);
			descPane.setRequestFocusEnabled(false);
			descPane.setFocusable(false);
		}
		
		_table.setPreferredScrollableViewportSize(new Dimension(200, 300));
		JScrollPane tablePane = new JScrollPane(_table);
	
		JButton btnAdd = new JButton();
		btnAdd.setIcon(OracleIcons.getIcon("add.png"));
		btnAdd.setToolTipText(RestArb.format("TOOLTIP_ADD_BUTTON", header));	
		JButton btnRemove = new JButton();
		btnRemove.setIcon(OracleIcons.getIcon("delete.png")); //$NON-NLS-1$
		btnRemove.setToolTipText(RestArb.format("TOOLTIP_REMOVE_BUTTON", header));
	
		Toolbar  _buttons;
		
		// Construct the toolbar itself
		_buttons = new Toolbar();
		_buttons.setFloatable(false);
	
		_buttons.add(btnAdd);
		_buttons.add(btnRemove);
		JPanel btnPanel = new JPanel(new GridBagLayout());
		
		btnPanel.setBorder(BorderFactory.createEtchedBorder());
		btnPanel.add(_buttons, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		btnPanel.add(Box.createHorizontalGlue(),
				   new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				   new Insets(0, 0, 0, 0), 0, 0));
		
		int index = 0;
		JPanel tablePanel = new JPanel(new GridBagLayout());
		tablePanel.add(btnPanel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		index++;
		// The table sits under the toolbar and takes all extra space in both directions.
		tablePanel.add(tablePane, new GridBagConstraints(0, index, 1, 2, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	
		index = 0;

		if(descPane != null) {
			add(descPane, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		// Incremented even without a description, so the table is always in row 1.
		index++;
		add(tablePanel, new GridBagConstraints(0, index, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
	
		_table.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Both indices are -1 when no cell is being edited; focus moving into the cell's
				// own editor keeps the edit open.
				if(_table.getEditingColumn() > -1 && _table.getEditingRow() > -1
						&& !SwingUtilities.isDescendingFrom(e.getOppositeComponent(), _table)) {
					RestTablePanel.this.stopCellEditing();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		btnAdd.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Adds an empty row; getValues ignores it until text is entered.
				addRow(null);
			}
		});
		
		btnRemove.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Takes the first selected index on each pass and repeats while any row is still
				// selected, so a multi-row selection is removed one row at a time.
				while(_table.getSelectedRowCount() > 0) {
					_tableModel.removeRow(_table.getSelectedRow()); 
				}
			}
		});
	}
	
	
	
	/**
	 * Appends to the existing rows rather than replacing them; removeAllRows clears first when
	 * replacement is needed.
	 */
	public void setValues(List<String> values) {
		if(values != null) {
			for (String item : values)
			{
				addRow(item);
			}
		}
	}
	
	private void addRow(String item) {	
		_tableModel.addRow(new Object[] {item});
	}
	
	/**
	 * Returns null only if the table was never built. Values are trimmed, and rows that are null,
	 * empty or whitespace only are left out. Example: rows " /a ", "", "  " give [/a].
	 */
	public List<String> getValues() {
		if(_table == null) {
			return null;
		}
		
		stopCellEditing();
		
		String temp = null;
		List<String> newValues = new ArrayList<String>();
		for (int i = 0; i < _table.getRowCount(); i++)
		{
			// Reads the model directly, so row order is model order, not any view sorting.
			temp = (String)_table.getModel().getValueAt(i, 0);
			if(temp != null && !temp.isEmpty() && !temp.trim().isEmpty()) {
				newValues.add(temp.trim());
			}
		}
		return newValues;
	}
	
	public JTable getTable() {
		return _table;
	}
	
	public void removeAllRows() {
		if(_tableModel != null) {
			stopCellEditing();
			while(_tableModel.getRowCount() > 0) {
				// Removes from the last row down, so remaining indices do not shift on each
				// removal.
				_tableModel.removeRow(_tableModel.getRowCount() - 1); 
			}
		}
	}
	
	/**
	 * Commits, rather than cancels, the value in an open editor so that it reaches the model.
	 */
	private void stopCellEditing() {
		if(_table != null) {
			if(_table.getCellEditor() != null) {
				if(_table.isEditing()) {
					_table.getCellEditor().stopCellEditing();
				}
			}
		}
	}
	
	class CustomCellRenderer extends DefaultTableCellRenderer {
		 
		
		private static final long serialVersionUID = 1L;

		public CustomCellRenderer(){
		       super();
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		       Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				if(hasFocus){
					c.setBackground(Color.BLUE);
					c.setForeground(Color.WHITE);
				}else{
					c.setBackground(Color.WHITE);
					c.setForeground(Color.BLACK);
			   }

			return c;
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
	}
}
