/*
 * Adds a header context-menu entry that opens a modal dialog for sorting the grid by several
 * columns, then applies or undoes the choice; it also holds a static parser that turns textual
 * sort specifications into column/sort-parameter pairs. One shared instance is reached through
 * getInstance. The entry appears only while the table allows multi-column sort, and its action is
 * enabled only while the table can sort now. sort() copies every column's sort parameter and lets
 * the shuttle panel edit the columns. It then either saves the settings and refreshes the table,
 * or writes the copies back. getSorts uses neither the instance nor the dialog.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.GridColumnSortParameter;
import oracle.dbtools.raptor.controls.grid.RaptorGridPersistedSettings;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.javatools.util.Pair;

public class GridSorter extends GridHeaderContextMenuItem {
	public static final String _cmdGridSorter = "_cmdGridSorter";
	/**
	 * Command id registered under the name above when the class loads; handleEvent matches
	 * incoming actions against it.
	 */
	public static final int _cmdIdGridSorter = Ide.findOrCreateCmdID(_cmdGridSorter);
	private IdeAction _actionGridSorter;
	private JEWTDialog dlg = null;
	/**
	 * Lazily created shared instance; its _table is reassigned by setGrid rather than kept per
	 * grid.
	 */
	private static GridSorter _instance = null;
	/**
	 * Built once from the first menu passed to createJMenuItem and then reused for later menus.
	 */
	private JMenuItem _mi = null;
	
	private GridSorter()
	{
		initAction();
	}
	
	private void initAction() {
		if (_actionGridSorter == null) {
			_actionGridSorter = createAction(GridSorter._cmdIdGridSorter,
					Messages.getString("GridSorter.1"), null);
		}
	}

	public static GridHeaderContextMenuItem getInstance()
	{
		if (_instance == null) {
			_instance = new GridSorter();
		}
		return _instance;
	}
	
	@Override
	protected boolean canShow(ContextMenu menu) {
		if(_table.isMultiColSort()) {
			return true;
		}
		return false;
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) {
		createJMenuItem(menu);
		menu.add(_mi);
	}
	
	private void createJMenuItem(ContextMenu menu) {
		if(_mi==null) {
			_mi = menu.createMenuItem(_actionGridSorter);
		}
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		// Any other command returns false so it is left unhandled here.
		if(action.getCommandId()==GridSorter._cmdIdGridSorter) return sort();
		return false;
	}

	public boolean sort() 
	{
		// Without a table or model nothing is shown and false is returned; every other path
		// returns true, whether the user confirms or cancels.
		if (_table == null || _table.getGridModel() == null)
			return false;
		
		AbstractRaptorGridModel model = _table.getGridModel();
		List<GridColumn> gridColumns = model.getGridColumns();
		
		// make a backup copy of user settings just in case "Cancel" is selected
		HashMap<GridColumn, GridColumnSortParameter> backup = new HashMap<GridColumn, GridColumnSortParameter>();
		// Copies are stored so that edits made to the existing parameter objects do not reach the
		// backup; a column without a parameter maps to null, so Cancel also removes any parameter
		// added in the dialog.
		if (gridColumns != null) 
		{
			for (GridColumn column : gridColumns) 
			{
				backup.put(column, 
						column.getSortParameter() != null ?
						new GridColumnSortParameter(column.getSortParameter()) : null);
			}
		}	
		
		SortShuttlePanel shuttlePanel = new SortShuttlePanel(
				Messages.getString("GridSorter.2"), //title
				Messages.getString("GridSorter.3"), //source column name header
				Messages.getString("GridSorter.4"), //selected column name header
				_table);
		
		shuttlePanel.supportsOrderingNulls(model.supportsOrderingNulls());
		shuttlePanel.init(gridColumns);
		
		// set the help id
		HelpSystem.getHelpSystem().registerTopic(shuttlePanel, "f1_sortcolumns_html");

		// calculate proper size for the dialog
		Dimension size = shuttlePanel.getPreferredSize();
		// Adds 150 pixels of width and 100 of height to the panel's preferred size, e.g. 400x300
		// becomes 550x400.
		size.setSize(size.getWidth() + 150, size.getHeight() + 100);
		
		dlg = 
			OnePageWizardDialogFactory.createJEWTDialog(
					shuttlePanel, 
					null, 
					Messages.getString("GridSorter.5"), 
					7);

		// Any action from the dialog's buttons closes it; whether it was cancelled is read
		// afterwards through isCancelled.
		dlg.addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent ae)
					{
		        		((JEWTDialog) ae.getSource()).closeDialog(false);
					}
				});

		// show the dialog
		dlg.setSize(size);
		// Modal, so setVisible below blocks until the dialog closes and the result checks run only
		// after the user has finished.
		dlg.setModal(true);

		// restore the dialog's last size from IDE memory
		DialogSizeKeeper.attachToComponent(
				dlg,
				Messages.getString("GridSorter.6") +".dialogSize");
		
		dlg.setLocationRelativeTo(null);
		dlg.setVisible(true);

		// the sort is applied directly on to the columns, so the old
		// parameters have to be restored in case "Cancel" is selected 
		if (!dlg.isCancelled())
		{
			try 
			{
				// Settings are saved before the refresh; an ExecutionException from either is
				// logged at SEVERE with its first stack frame as the message, and the new sort
				// stays on the columns.
				RaptorGridPersistedSettings.savePersistentSettings(_table, false);
				_table.refresh();
			} 
			catch (ExecutionException e) 
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
			}
		}
		else 
		{
			// Every column gets its saved parameter back, including a null for columns that had
			// none.
			for (GridColumn column : gridColumns) 
			{
				column.setSortParameter(backup.get(column));
			}
		}	

		_table.requestFocusInWindow(); // ensure grid view component gets focus

		return true;
	}
	
	public void setGrid(RaptorGridTable table) {
		_table = table;
	}

	@Override
	public boolean update(IdeAction action, Context context) {
		action.setEnabled(_table!=null && _table.canSortNow());
		return true;
	}

	/**
	 * Shows a column by its getOriginal() text with a button beside it; a press cycles that
	 * column's sort: ascending becomes descending, descending removes the parameter, any other
	 * direction becomes ascending, and a column with no parameter is left alone.
	 */
	private static class SortColumnRenderer extends DefaultListCellRenderer 
	{
		@Override
		public Component getListCellRendererComponent(
				JList list, Object value,
				final int index, boolean isSelected, boolean cellHasFocus) 
		{
			Component defaultComp =
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			final GridColumn c = (GridColumn) value;

			setText(c.getOriginal());

			// A new panel and button are built on every call, so each rendered row gets its own
			// listener bound to its own column.
			JPanel comp = new JPanel();
			comp.add(defaultComp);
			JButton b = new JButton();
			b.addActionListener(
					new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent ae)
						{
							GridColumnSortParameter param = c.getSortParameter();

							if (param != null)
							{
								if (param.getSortDir() == GridColumnSortParameter.SortDir.ASCENDING)
								{
									param.setSortDir(GridColumnSortParameter.SortDir.DESCENDING);
								}
								else if (param.getSortDir() == GridColumnSortParameter.SortDir.DESCENDING)
								{
									c.setSortParameter(null);
								}
								else
								{
									param.setSortDir(GridColumnSortParameter.SortDir.ASCENDING);
								}
							}
						}
					});

			comp.add(b);

			return comp;
		}
	}

	/**
	 * Returns the same cached item that createAndShowMenu adds, so both routes share one menu
	 * item.
	 */
	@Override
	public JMenuItem[] getJMenuItems(ContextMenu menu) {
		createJMenuItem(menu);
		return new JMenuItem[] {_mi};
	}

	/**
	 * @param sortSpecs A list of sort specifications, each a comma separated list of
	 *                  "position [direction] [NULLS {FIRST|LAST}]" entries.
	 * @param gridColumns The columns the 1-based positions refer to.
	 *
	 * @return one list of column/sort parameter pairs per non-empty specification
	 */
	public static ArrayList<ArrayList<Pair<GridColumn, GridColumnSortParameter>>> getSorts(
			ArrayList<String> sortSpecs,
			List<GridColumn> gridColumns) {
		// A null list gives an empty result and a null or empty spec adds no list, but a spec
		// whose entries all fail still adds an empty list, so result indexes need not match input
		// indexes.
		ArrayList<ArrayList<Pair<GridColumn, GridColumnSortParameter>>> sorts = 
			new ArrayList<ArrayList<Pair<GridColumn,GridColumnSortParameter>>>();

		if (sortSpecs == null)
			return sorts;

		for (String sortStr : sortSpecs) 
		{
			if (sortStr == null || sortStr.equals("")) 
				continue;

			StringTokenizer st1 = new StringTokenizer(sortStr.trim(), ","); // , P DIR NULLS
			ArrayList<Pair<GridColumn, GridColumnSortParameter>> sort = 
				new ArrayList<Pair<GridColumn, GridColumnSortParameter>>();
			// cnt1 counts entries in the spec, including dropped ones, and becomes the sort order;
			// for "3 DESC, 9, 1" with three columns the result is (column 3, order 1, DESC) and
			// (column 1, order 3, ASC).
			int cnt1 = 0;

			while (st1.hasMoreTokens()) 
			{
				cnt1++;
				String sort1 = st1.nextToken();
				if (sort1 == null || sort1.equals("")) 
					continue;

				StringTokenizer st2 = new StringTokenizer(sort1, " "); // P DIR NULLS
				int cnt2 = 0;
				GridColumn sortedCol = null;
				// Defaults for an entry that gives only a position: ascending, no nulls option.
				GridColumnSortParameter sortedColx = new GridColumnSortParameter(cnt1, GridColumnSortParameter.SortDir.ASCENDING, GridColumnSortParameter.NullsOption.NONE); 
				sortedColx.setSortOrder(cnt1);

				while (st2.hasMoreTokens()) 
				{
					cnt2++;
					String token = st2.nextToken();
					// Tokens are read by place: first the 1-based column number, second the
					// direction, third the nulls clause; a fourth or later token matches no case
					// and is ignored.
					switch (cnt2) 
					{
					case 1:
						int position = -1;
						try 					    
						{ 
							// A token that is not a number leaves position at -1 and the entry is
							// dropped, as is a number above the column count.
							position = Integer.parseInt(token); 
						} 
						catch (NumberFormatException nfe) {};
						if (position > 0 && position <= gridColumns.size())
							sortedCol = gridColumns.get(position - 1);
						break;

					case 2:
						// Direction text must equal the enum constant's toString() exactly;
						// anything else keeps ascending.
						if (token.equals(GridColumnSortParameter.SortDir.ASCENDING.toString())) 
						{
							sortedColx.setSortDir(GridColumnSortParameter.SortDir.ASCENDING); 
						}
						else if (token.equals(GridColumnSortParameter.SortDir.DESCENDING.toString())) 
						{
							sortedColx.setSortDir(GridColumnSortParameter.SortDir.DESCENDING); 
						}
						break;

					case 3:
						// Only "NULLS" followed by "FIRST" or "LAST" changes the option; other
						// text keeps NONE.
						if (token.equals("NULLS")) 
						{
							token = st2.nextToken();
							if (token.equals("FIRST")) 
							{
								sortedColx.setNullsOption(GridColumnSortParameter.NullsOption.FIRST);
							}
							else if (token.equals("LAST")) 
							{
								sortedColx.setNullsOption(GridColumnSortParameter.NullsOption.LAST);
							}
						}
						break;
					}
				}

				// An entry whose position was missing or out of range is dropped here.
				if (sortedCol != null)
					sort.add(new Pair<GridColumn, GridColumnSortParameter>(sortedCol, sortedColx));
			}

			sorts.add(sort);
		}

		return sorts;
	}

}
