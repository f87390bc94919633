/*
 * Shows a list data object's contents in the TableView returned by getTableView(), sortable by the
 * user. After the base listener's open handling binds the table to the context, the item's list is
 * wrapped in a SortedList that becomes the table's items.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.TableView;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;

public class TableViewMonitor extends AbstractTableViewMonitor
{
	///////////////////////////////////////////////////////////////////////////
	// nested class: Listener
	///////////////////////////////////////////////////////////////////////////

	protected class Listener extends AbstractTableViewMonitor.Listener
	{
		// Called by the Context when the panel is opened.
		@Override
		public void onOpen(Context context)
		{
			super.onOpen(context);

			TableView tableView = getTableView();
			if (tableView != null)
			{
				bindTableView(context, tableView);

				SortedList list = new SortedList(((GenericListDataObject)getItem()).valueProperty());
				tableView.setItems((ObservableList)list);
				// Following the table's comparator lets column-header sorting reorder the view
				// while the source list keeps its own order.
				list.comparatorProperty().bind(tableView.comparatorProperty());
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	public TableViewMonitor()
	{
		init(new Listener());
	}
}
