/*
 * Shows one row of a RaptorGridTable as a vertical form of label and value pairs in a scroll pane,
 * with a toolbar above it. navigateTo rebuilds the form for a row. For each column it uses the
 * cell editor's component when there is one, and otherwise a copy of the renderer's text. It
 * remembers the editors it uses, so save can write their values back before next, prev, first or
 * last moves on. A fetch-task listener on the grid model disables the toolbar actions while a
 * fetch is scheduled, re-enables them when the fetch ends, and rebuilds the current row when it
 * finishes.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpSystem;

public class SingleRecordViewPanel extends JPanel {
    private static final long serialVersionUID = 0;
	private RaptorGridTable _table;
	/**
	 * -1 means no row is shown; navigateTo only sets it for a row index within range, but last may
	 * set it past the fetched rows.
	 */
	private int _currRow = -1;
	/**
	 * Kept in step with _valueColumns: entry i of both lists refers to the same form field, and
	 * navigateTo clears both together.
	 */
	private ArrayList<TableCellEditor> _values = new ArrayList<TableCellEditor>();
	// Column index belonging to each entry of _values
	private ArrayList<Integer> _valueColumns = new ArrayList<Integer>();
	private Toolbar _toolbar;
	private JPanel _panel;
	/**
	 * Set only when the table has a grid model; otherwise it stays null, which removeTaskListener
	 * checks.
	 */
	private TaskListener _taskListener;

	/**
	 * Make sure to call {@link #removeTaskListener()} when closing the view to
	 * remove the task listener registered with the table's model.
	 * 
	 * @param rt the grid table to show records of
	 * @param row the row to show first
	 */
	public SingleRecordViewPanel(RaptorGridTable rt, int row) {
		HelpSystem hs = HelpSystem.getHelpSystem();
		hs.registerTopic(this, "f1_singlerecordgridview_html");
		_table = rt;
		jbInit();
		navigateTo(row);
		AbstractRaptorGridModel gridModel = _table.getGridModel();
		if (gridModel != null) {
			_taskListener = new TaskListener();
			gridModel.addFetchTaskListener(_taskListener);
		}
	}

	private void jbInit() {
		this.setLayout(new GridBagLayout());
		_toolbar = new Toolbar();
		_toolbar.setFloatable(true);
		this.add(
				_toolbar,
				new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0),
						0, 0));
		_panel = new JPanel(new GridBagLayout());
		JScrollPane sp = new JScrollPane(_panel);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(
				sp,
				new GridBagConstraints(0, 1, 1, 1, 0.5, 1.0,
						GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));

	}

	public void navigateTo(int row) {
		// Out-of-range rows are ignored, leaving the form and _currRow as they were; with 10 rows,
		// next from row 9 calls navigateTo(10) and nothing changes.
		if (row > -1 && row < _table.getRowCount()) {
			_currRow = row;
			_panel.removeAll();
			_values.clear();
			_valueColumns.clear();
			for (int i = 0; i < _table.getColumnCount(); i++) {
				Component comp = null;
				String name = _table.getColumnName(i);
				JLabel label = new JLabel(name);
				Object value = _table.getValueAt(_currRow, i);
				// Label in grid column 0 and value in column 1, both on grid row i, so each table
				// column becomes one line of the form.
				_panel.add(
						label,
						new GridBagConstraints(0, i, 1, 1, 0.0, 0.1,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

				TableCellEditor cellEditor = _table.getCellEditor(_currRow, i);
				if (!String.valueOf(value).startsWith("SQLDEV:LINK")) {
					// Link values are never shown using the editor
					comp = cellEditor != null ? cellEditor
							.getTableCellEditorComponent(_table, value, false, _currRow,
									i) : null;
				}
				// With no editor component, a new JTextField or JLabel holding the renderer's text
				// is added instead of the renderer component; other renderer components are added
				// as they are. These fields are not tracked, so save never writes them back.
				if (null == comp) {
					TableCellRenderer cellRenderer = _table.getCellRenderer(_currRow,
							i);
					Component render = null == cellRenderer ? null
							: cellRenderer.getTableCellRendererComponent(_table,
									value, false, false, _currRow, i);
					if (render instanceof JTextComponent) {
						comp = new JTextField(((JTextComponent) render).getText());
					} else if (render instanceof JLabel) {
						comp = new JLabel(((JLabel) render).getText());
					} else {
						comp = render;
					}
				} else {
					// Only editor-backed fields are recorded, so save writes back just these
					// columns.
					_values.add(cellEditor);
					_valueColumns.add(i);
				}
				if (comp != null) {
					// Preferred size becomes the minimum size, with the height raised to one font
					// line plus 2 px. Before the panel has Graphics it falls back to 20 px; a 16
					// px font line gives 18.
					Dimension minSize = comp.getMinimumSize();
					comp.getPreferredSize();
					int FONT_HEIGHT = 20;
					Graphics graphics = getGraphics();
					if (graphics != null) {
						FontMetrics fm = graphics.getFontMetrics(
								comp.getFont());
						FONT_HEIGHT = fm.getHeight() + 2;
					}
					if (minSize.height < FONT_HEIGHT) {
						minSize.height = FONT_HEIGHT;
					}
					comp.setPreferredSize(minSize);
				} else {// neither editor nor renderer gave a component: show the plain value
					// Reached when there is no renderer or it returned null.
					if (value == null) {
						comp = new JTextField("");
					} else {
						comp = new JTextField(value.toString());
					}
				}
				_panel.add(
						comp,
						new GridBagConstraints(1, i, 1, 1, 1.0, 0.1,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 5,
										0, 0), 0, 0));
			}
			if (getGraphics() != null) {
				paintAll(getGraphics());
			}
			// Selects the shown row in the grid and scrolls it into view, so the table follows the
			// form.
			_table.setColumnSelectionAllowed(false);
			_table.setRowSelectionAllowed(true);
			_table.getSelectionModel().setSelectionInterval(row, row);
			Rectangle rc = _table.getCellRect(row, 0, true);
			_table.scrollRectToVisible(rc);
		}
	}

	public int getCurrentRow() {
		return _currRow;
	}

	public void next() {
		// Saves before moving so edits to the current row are written back before navigateTo
		// discards its editors.
		save();
		navigateTo(_currRow+1);
	}

	public void prev() {
		save();
		navigateTo(_currRow-1);
	}

	public void first() {
		save();
		navigateTo(0);
	}

	public void last() {
		// When rows are still unfetched, the form is not rebuilt here. _currRow is set to the
		// model's total row count minus one and that row's first cell is read. When a fetch task
		// finishes, taskFinished calls navigateTo(_currRow).
		if (_table.allRowsFetched()) {
			save();
			navigateTo(_table.getRowCount() - 1);
		} else {
			save();
			AbstractRaptorGridModel gridModel = _table.getGridModel();
			if (gridModel != null) {
				_currRow = gridModel.getTotalRows(false) - 1;
			} else {
				_currRow = _table.getRowCount() - 1;
			}
			_table.getValueAt(_currRow, 0);
		}
	}

	public void save() {
		// Writes each tracked editor's current value into its column of the current row; does
		// nothing if no row is shown or the table isn't editable.
		if (_currRow > -1 && _table.isEditable()) {
			Object value = null;
			for (int i = 0; i < _values.size(); i++) {
				value = _values.get(i).getCellEditorValue();
				_table.setValueAt(value, _currRow, _valueColumns.get(i));
			}
		}
	}

	/**
	 * Depth-first search returning the first JTextComponent found in comp or its descendants, or
	 * null if there is none.
	 */
	public JTextComponent findTextComp(Component comp) {
		if (comp instanceof JTextComponent) {
			return (JTextComponent) comp;
		} else if (comp instanceof Container) {
			Component[] comps = ((Container) comp).getComponents();
			for (int i = 0; i < comps.length; i++) {
				JTextComponent found = findTextComp(comps[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Get the toolbar for the panel
	 * 
	 * @return Toolbar the toolbar for the panel
	 */
	public Toolbar getToolBar() {
		return _toolbar;
	}
	
	
	/**
	 * Each callback defers its work to the Swing event thread with invokeLater, since it changes
	 * toolbar actions and components.
	 */
	private class TaskListener extends RaptorTaskAdapter {

		public void taskScheduled(RaptorTaskEvent e) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateToolbarActions(false);
				}
			});
		}

		public void taskFailed(RaptorTaskEvent e) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateToolbarActions(true);
				}
			});
		}

		public void taskCancelled(RaptorTaskEvent e) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateToolbarActions(true);
				}
			});
		}

		public void taskFinished(RaptorTaskEvent e) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					updateToolbarActions(true);
					navigateTo(_currRow);
				}
			});
		}
	}

	private void updateToolbarActions(boolean enabled) {
		// While the panel is hidden, the actions are left as they are.
		if (this.isVisible()) {
			Action[] actions = _toolbar.getActions();
			for (Action action : actions) {
				action.setEnabled(enabled);
			}
		}
	}

	/**
	 * Remove the task listener registered with the table's model.
	 */
	void removeTaskListener() {
		// Does nothing if the table has no grid model or no listener was registered.
		AbstractRaptorGridModel gridModel = _table.getGridModel();
		if (gridModel != null) {
			if(_taskListener != null) {
				gridModel.removeFetchTaskListener(_taskListener);
			}
		}
	}
}
