/*
 * Connects a TableView to the monitor's row data and lets the table's sort order drive how the
 * rows are shown.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.collections.transformation.SortedList;
import javafx.scene.control.TableView;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A monitor of a {@link TableView}.
 */
public class TableViewMonitor extends AbstractTableViewMonitor {

    @Override
    protected void onInit(Context context) {
        TableView<DXRow> tableView = context.getContainer(TableView.class);
        if (tableView != null) {
            bindTableView(context, tableView);

            // Bind the sorter.
            SortedList<DXRow> sortedList = new SortedList<>(getItem().getObservable());
            // The observable rows are wrapped in a SortedList bound to the table's comparator, so
            // sorting applies without reordering the underlying list.
            tableView.setItems(sortedList);
            sortedList.comparatorProperty().bind(tableView.comparatorProperty());
        }
    }
}
