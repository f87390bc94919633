/*
 * Shows a one-column table of role names that the user can edit, with toolbar buttons that add and
 * remove rows. Callers fill it with addRoles and read it back with getRoleList, which first
 * commits any cell still being edited so the last typed value is included. The layout, the focus
 * handling that ends edits, the multi-row delete loop and the selection colours follow the same
 * pattern as NoSQLHostPortPanel, but this panel has no validation step and no error messages.
 */
package oracle.dbtools.listener.nosql.ui;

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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.listener.ListenerArb;
import oracle.ide.controls.Toolbar;
import oracle.javatools.icons.OracleIcons;

public class NoSQLRolesPanel extends JPanel {
	private static final int ROLE_COL = 0;
	private JTable _table;
	private DefaultTableModel _tableModel;

	public NoSQLRolesPanel() {
		super();
		init();
	}

	private void init() {
		setLayout(new GridBagLayout());
		setPreferredSize(new Dimension(150, 125));
		/**
		 * Add table.
		 */
		_tableModel = new DefaultTableModel();
		_tableModel.addColumn(ListenerArb.getString("NOSQL_ROLE"));
		// Each cell gets a new CustomCellRenderer on every call, so selected rows use that
		// renderer's colours.
		_table = new JTable(_tableModel) {
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				return new CustomCellRenderer();
			}
		};
		_table.getColumnModel().getColumn(ROLE_COL)
				.setCellEditor(new DefaultCellEditor(new JTextField()));
		// Asks JTable to end an edit when focus moves outside the table; the listener below covers
		// focus lost by the table itself.
		_table.putClientProperty("terminateEditOnFocusLost",
				Boolean.TRUE);

		JScrollPane pane = new JScrollPane(_table);
		JButton addButton = new JButton();
		addButton.setIcon(OracleIcons.getIcon("add.png"));
		JButton deleteButton = new JButton();
		deleteButton.setIcon(OracleIcons.getIcon("delete.png"));

		Toolbar toolbar = new Toolbar();
		toolbar.setFloatable(false);

		toolbar.add(addButton);
		toolbar.add(deleteButton);
		// Need to do this so the toolbar is left justified. Default is centered.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		int gridX = 0;
		int gridY = 0;
		panel.add(toolbar, new GridBagConstraints(gridX, gridY, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, gridY,
				1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		gridY = 0;
		// gridY is reset and pre-incremented, so the toolbar strip goes in row 1 and the scroll
		// pane starts at row 2 with a height of two rows.
		add(panel, new GridBagConstraints(0, ++gridY, 1, 1, 0.0, 0.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(8, 0, 0, 8), 0, 0));

		add(pane, new GridBagConstraints(0, ++gridY, 1, 2, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 8), 0, 0));

		_table.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Both indices are -1 when nothing is being edited, and then there is no editor to
				// stop.
				if ((_table.getEditingColumn() > -1)
						&& (_table.getEditingRow() > -1)) {
					_table.getCellEditor(_table.getEditingRow(),
							_table.getEditingColumn()).stopCellEditing();
				}
			}

		});

		addButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new row holds a null role until the user types one.
				addRow(null);
			}

		});

		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each removal shifts later rows up and updates the selection, so the loop keeps
				// removing the lowest selected row until the selection is empty.
				while (_table.getSelectedRowCount() > 0) {
					_tableModel.removeRow(_table.getSelectedRow());
				}
			}

		});

	}

	private void addRow(String role) {
		_tableModel.addRow(new Object[] { role });
	}

	/**
	 * A null list adds nothing; otherwise the roles are appended in list order after any existing
	 * rows.
	 */
	public void addRoles(List<String> roleList) {
		if (roleList != null) {
			for (String role : roleList) {
				addRow(role);
			}
		}
	}

	/**
	 * Returns every row's value in table order, with no filtering, so rows left empty come back as
	 * null or empty strings.
	 */
	public List<String> getRoleList() {
		List<String> list = new ArrayList<>();
		// Make sure the cell editor stops editing otherwise the last value isn't added.
		if ((_table != null) && (_table.getCellEditor() != null)) {
			if (_table.isEditing()) {
				_table.getCellEditor().stopCellEditing();
			}
		}
		for (int i = 0; i < _table.getRowCount(); ++i) {
			// The cast holds because cells are set only through addRow with a String or through
			// the text-field editor.
			list.add((String) _table.getModel().getValueAt(i, 0));
		}
		return list;
	}

	/**
	 * Selected cells are drawn blue with white text and others white with black, overriding what
	 * the default renderer set.
	 */
	class CustomCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Component cell = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			if (isSelected) {
				cell.setBackground(Color.BLUE);
				cell.setForeground(Color.WHITE);
			} else {
				cell.setBackground(Color.WHITE);
				cell.setForeground(Color.BLACK);
			}
			return cell;
		}
	}
}
