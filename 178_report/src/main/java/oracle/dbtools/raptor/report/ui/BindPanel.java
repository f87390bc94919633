/*
 * Shows bind variables as a four-column editable table (name, prompt, value, tooltip) and converts
 * the rows back into Bind objects. Edits are committed whenever an editor's text field or the
 * table loses focus, so getBinds reads typed values even if the user never pressed Enter.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.report.Messages;

public class BindPanel extends JPanel {
	public BindPanel() {
		init();
	}

	/**
	 * Fills the table with the given binds, one row per bind, in list order.
	 */
	public BindPanel(List<Bind> binds) {
		init();
		for (Iterator<Bind> iterator = binds.iterator(); iterator.hasNext();) {
			Bind bind = iterator.next();
			addRow(bind.getName(), bind.getPrompt(), bind.getValue(), bind
					.getTooltip());

		}
	}

	public void setBinds(List<Bind> binds) {
		// Rows are removed from the last index down, so the indexes still to be removed stay valid
		// while the table is emptied.
		for (int i=_model.getRowCount()-1;i>=0;i--)
			_model.removeRow(i);
		for (Iterator<Bind> iterator = binds.iterator(); iterator.hasNext();) {
			Bind bind = iterator.next();
			addRow(bind.getName(), bind.getPrompt(), bind.getValue(), bind
					.getTooltip());

		}
	}

	private static final long serialVersionUID = 1L;
	
	private JTable _table;
	private DefaultTableModel _model;

	public void init() {
		setLayout(new GridBagLayout());
		_model = new DefaultTableModel();
		_table = new JTable(_model) {

			private static final long serialVersionUID = 1L;

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// Every cell, in every column, gets a new text editor that stops editing when its
				// field loses focus.
				final JTextField txt = new JTextField();
				final DefaultCellEditor editor = new DefaultCellEditor(txt);
				// commit the edit when the text field loses focus
				txt.addFocusListener(new FocusAdapter(){
		            @Override
		            public void focusLost(FocusEvent focusEvent) {
		            		editor.stopCellEditing();
		            }
				});
				return editor;
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				return new CustomCellRenderer();
			}
		};
		_table.setBorder(new LineBorder(Color.LIGHT_GRAY));
		_table.setPreferredScrollableViewportSize(new Dimension(400, 300));
		_model.addColumn(Messages.getString("BindPanel.0")); //$NON-NLS-1$
		_model.addColumn(Messages.getString("BindPanel.1")); //$NON-NLS-1$
		_model.addColumn(Messages.getString("BindPanel.2")); //$NON-NLS-1$
		_model.addColumn(Messages.getString("BindPanel.3")); //$NON-NLS-1$
		add(new JScrollPane(_table), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 8), 0, 0));
		// Moving focus out of the table commits any edit still in progress, provided a cell is
		// currently being edited.
		_table.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				if (_table.getEditingColumn()>-1&&_table.getEditingRow()>-1)
					_table.getCellEditor().stopCellEditing();
				
			}
			
		});
	}

	public void addRow(String name, String prompt, String value, String tooltip) {
		_model.addRow(new Object[] { name, prompt, value, tooltip });
	}
	
	/**
	 * Builds one new Bind per row, in table order; an empty table gives an empty list, never null.
	 */
	public List<Bind> getBinds(){
		List<Bind> binds=null;
		{
			binds = new ArrayList<Bind>();
			
			for (int i=0;i<_table.getRowCount();i++)
			{
				String bindValue = (String)_table.getModel().getValueAt(i, 2);
				// a missing or empty value is stored as the null-value marker
				if (bindValue==null||bindValue.equals("null")||bindValue.equals(""))  //$NON-NLS-1$
					bindValue = "NULL_VALUE"; //$NON-NLS-1$
				// Columns 0, 1, 2 and 3 are read in addRow's order: name, prompt, value and
				// tooltip.
				binds.add(new Bind((String)_table.getModel().getValueAt(i, 0),null,(String)_table.getModel().getValueAt(i, 1),bindValue,(String)_table.getModel().getValueAt(i, 3)));
			}
		}
		return binds;
	}
	

}
