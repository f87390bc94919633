/*
 * Shows query results in a TableView one page at a time and sorts them in the query rather than in
 * the table. When the monitor starts, its sort list and the table's sort order are matched up. The
 * page number, page size and sort list then become the minRowNo, maxRowNo and orderBy query
 * parameters. The table's rows are wrapped in a SortedList ordered by row number. When the monitor
 * opens, it finds the row number column, binds the table and puts click filters on the column
 * headers. A header click edits sortOrders and restarts data streaming, so the next start rebuilds
 * the query parameters from the list.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;

/**
 * A {@link TableView} {@link Monitor} that supports paging and sorting
 * <p>
 * It uses the row number column to keep the queried row order.
 */
public class PagedTableViewMonitor extends AbstractTableViewMonitor {

    /**
     * Found in onOpen: the first column whose cell factory's value column equals rowNoColumnName.
     * Stays null if there is no match. This column is never clickable for sorting and is never
     * copied into sortOrders.
     */
    private TableColumn<DXRow, ?> rowNoColumn;

    /**
     * Rows per page, 20 by default. It is multiplied with pageNo to get the row range.
     */
    private final IntegerProperty pageSizeProperty = new SimpleIntegerProperty(this, "pageSize", 20);
    /**
     * Zero-based page number. Page 0 with a page size of 20 asks for rows 1 to 20.
     */
    private final IntegerProperty pageNoProperty = new SimpleIntegerProperty(this, "pageNo");
    /**
     * Value column that holds the query's row number. It is left out of orderBy, and the table's
     * comparator sorts on it.
     */
    private final StringProperty rowNoColumnNameProperty = new SimpleStringProperty(this, "rowNoColumnName", "Row#");
    /**
     * List order is sort priority. An entry with column index -1 is a placeholder that is skipped
     * when building orderBy and when setting the table's sort order.
     */
    private final ObservableList<SortOrder> sortOrders = FXCollections.observableArrayList();

    /**
     * Construct a new paged table view monitor.
     */
    public PagedTableViewMonitor() {
        init(new Listener());
    }

    /**
     * The page size
     */
    public int getPageSize() {
        return pageSizeProperty.get();
    }

    public void setPageSize(int value) {
        pageSizeProperty.set(value);
    }

    public IntegerProperty pageSizeProperty() {
        return pageSizeProperty;
    }

    /**
     * The page number
     */
    public int getPageNo() {
        return pageNoProperty.get();
    }

    public void setPageNo(int value) {
        pageNoProperty.set(value);
    }

    public IntegerProperty pageNoProperty() {
        return pageNoProperty;
    }


    public String getRowNoColumnName() {
        return rowNoColumnNameProperty.get();
    }

    public void setRowNoColumnName(String name) {
        rowNoColumnNameProperty.set(name);
    }

    public StringProperty rowNoColumnNameProperty() {
        return rowNoColumnNameProperty;
    }

    public ObservableList<SortOrder> getSortOrders() {
        return sortOrders;
    }

    private Map<String, Object> getItemParameters(TableView<DXRow> tableView) {
        // For pageNo 2 and pageSize 20, minRowNo is 41 and maxRowNo is 60; both bounds are
        // inclusive row numbers starting at 1.
        int minRowNo = getPageNo() * getPageSize() + 1;
        int maxRowNo = (getPageNo() + 1) * getPageSize();
        Set<Integer> setIndexes = new HashSet<Integer>();
        for (SortOrder sortOrder : sortOrders) {
            setIndexes.add(sortOrder.columnIndex);
        }
        // Works on a copy so sortOrders itself never gets the extra entries. Every table column
        // missing from the list is added after the chosen sorts as descending, so each column
        // takes part in the ordering.
        List<SortOrder> sortOrdersWithRest = new ArrayList<SortOrder>(sortOrders);
        for (int columnIndex = 0; columnIndex < tableView.getColumns().size(); columnIndex++)
            if (!setIndexes.contains(columnIndex)) {
                SortOrder sortOrder = new SortOrder(columnIndex, SortType.DESCENDING);
                sortOrdersWithRest.add(sortOrder);
            }
        StringBuilder orderBy = new StringBuilder();
        boolean isFirst = true;
        String rowNoColumnName = getRowNoColumnName();
        for (SortOrder sortOrder : sortOrdersWithRest) {
            // Skips the -1 placeholders. It also skips any entry whose index could not be found
            // among the table's top-level columns.
            if (sortOrder.columnIndex >= 0) {
                TableColumn<?, ?> column = tableView.getColumns().get(sortOrder.columnIndex);
                AbstractCellFactory<?, ?> cellFactory = getCellFactory((TableColumn<DXRow, Object>) column);
                // Columns without a cell factory, and the row number column, add nothing. For
                // columns A, B, C and sortOrders [(-1, ASC), (1, ASC)], the result is "+B,-A,-C".
                if (cellFactory != null && !cellFactory.getValueColumn().equals(rowNoColumnName)) {
                    // isFirst makes sure a comma goes only between emitted terms, never before the
                    // first one.
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        orderBy.append(',');
                    }
                    if (sortOrder.sortType == SortType.ASCENDING) {
                        orderBy.append('+');
                    } else {
                        orderBy.append('-');
                    }
                    orderBy.append(cellFactory.getValueColumn());
                }
            }
        }
        Map<String, Object> parametersMap = new HashMap<String, Object>();
        parametersMap.put("minRowNo", minRowNo);
        parametersMap.put("maxRowNo", maxRowNo);
        // Stored as the StringBuilder itself; initializeDynamicItemParameters turns it into a
        // String with toString.
        parametersMap.put("orderBy", orderBy);
        return parametersMap;
    }

    /**
     * The comparator is bound to the table's comparator while the table's sort order is set from
     * sortOrders, so the headers show the chosen sort. After that it is unbound and replaced by a
     * row number comparison. The rows therefore keep the order the query returned, which already
     * reflects orderBy.
     */
    private void setupTableViewSorting(TableView<DXRow> tableView) {
        SortedList<DXRow> sorted = new SortedList<>(((GenericListDataObject<DXRow>) getItem()).valueProperty());
        tableView.setItems(sorted);
        sorted.comparatorProperty().bind(tableView.comparatorProperty());
        tableView.getSortOrder().clear();
        for (SortOrder sortOrder : sortOrders) {
            if (sortOrder.columnIndex >= 0) {
                tableView.getColumns().get(sortOrder.columnIndex).setSortType(sortOrder.sortType);
                tableView.getSortOrder().add(tableView.getColumns().get(sortOrder.columnIndex));
            }
        }
        sorted.comparatorProperty().unbind();
        // Each row must hold a non-null row number, because the Long is unboxed for Long.compare.
        sorted.comparatorProperty().set((l, r) -> Long.compare(l.get(getRowNoColumnName(), Long.class).get(), r.get(getRowNoColumnName(), Long.class).get()));
    }

    private void setupTableViewSortingUpdates(Context context, TableView<DXRow> tableView) {
        // CSS and layout are applied first so the header nodes exist when lookupAll searches for
        // them.
        tableView.applyCss();
        tableView.layout();
        for (Node node : tableView.lookupAll(".column-header")) {
            TableColumnBase<DXRow, ?> base = getTableColumnBaseFromSkin(node);
            // Skips headers whose column could not be read, the row number column and unsortable
            // columns.
            if (base != null && base != rowNoColumn && base.isSortable()) {
                int index = tableView.getColumns().indexOf(base);
                // indexOf returns -1 for columns that are not top-level, and those get no click
                // filter.
                if (index >= 0) {
                    // An event filter runs before the header's own handler.
                    // processHeaderMouseClick consumes the click, so the table's built-in click
                    // sorting does not run as well.
                    node.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
                        if (!e.isConsumed()) {
                            processHeaderMouseClick(context, index, e);
                        }
                    });
                }
            }
        }
    }

    /**
     * Handles the primary button only, and cycles one column through three states. A column not in
     * the list is added as descending. A plain click first resets the list to a single (-1, ASC)
     * placeholder, while a shift-click appends. A descending column is replaced in place by
     * ascending, and an ascending column is removed. For example, plain clicks on column 2
     * starting from [] give [(-1, ASC), (2, DESC)], then [(-1, ASC), (2, ASC)], then [(-1, ASC)].
     */
    private void processHeaderMouseClick(Context context, int index, MouseEvent e) {
        if (e.getButton() == MouseButton.PRIMARY) {
            SortOrder sortOrder = null;
            for (SortOrder so : sortOrders) {
                if (index == so.columnIndex) {
                    sortOrder = so;
                    break;
                }
            }
            if (sortOrder == null) {
                sortOrder = new SortOrder(index, SortType.DESCENDING);
                if (!e.isShiftDown()) {
                    sortOrders.clear();
                    sortOrders.add(new SortOrder(-1, SortType.ASCENDING));
                }
                sortOrders.add(sortOrder);
            } else {
                // SortOrder does not override equals, so indexOf finds the exact instance matched
                // above.
                int pos = sortOrders.indexOf(sortOrder);
                switch (sortOrder.sortType) {
                    case DESCENDING:
                        sortOrder = new SortOrder(index, SortType.ASCENDING);
                        sortOrders.set(pos, sortOrder);
                        break;
                    case ASCENDING:
                        sortOrders.remove(pos);
                        break;
                }
            }
            // The data is re-queried so that getItemParameters runs again with the edited list.
            context.restartDataStreaming();
            e.consume();
        }
    }

    /**
     * Each value is stored as its toString, so the row numbers and orderBy reach the query as
     * strings.
     */
    private void initializeDynamicItemParameters(Map<String, Object> map) {
        ObservableMap<String, Object> queryParams = getItem().getQueryParameters();
        for (String key : map.keySet()) {
            queryParams.put(key, map.get(key).toString());
        }
    }

    /**
     * Calls a public no-argument getTableColumn on the header node through reflection. If the call
     * fails, it logs at SEVERE and returns null, and the caller skips that node.
     */
    private TableColumnBase<DXRow, ?> getTableColumnBaseFromSkin(Node node) {
        TableColumnBase<DXRow, ?> base = null;
        try {
            Method m = node.getClass().getMethod("getTableColumn");
            base = (TableColumnBase<DXRow, ?>) m.invoke(node);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unable to obtain tableColumnBase", e);
        }
        return base;
    }


    /**
     * Immutable pair of a column index and a direction; a change replaces the whole entry. An
     * index of -1 marks a placeholder that applies to no column.
     */
    public static class SortOrder {

        private final int columnIndex;
        private final SortType sortType;

        public SortOrder(int columnIndex, SortType sortType) {
            this.columnIndex = columnIndex;
            this.sortType = sortType;
        }

        public int getColumnIndex() {
            return columnIndex;
        }

        public SortType getSortType() {
            return sortType;
        }
    }


    protected class Listener extends AbstractTableViewMonitor.Listener {

        @Override
        public void onOpen(Context context) {
            super.onOpen(context);
            TableView<DXRow> tableView = getTableView();
            if (tableView != null) {
                // find the row number column
                for (TableColumn<DXRow, ?> tableColumn : tableView.getColumns()) {
                    AbstractCellFactory<?, ?> cellFactory = getCellFactory((TableColumn<DXRow, Object>) tableColumn);
                    // Takes the first match only.
                    if (cellFactory != null && getRowNoColumnName().equals(cellFactory.getValueColumn())) {
                        rowNoColumn = tableColumn;
                        break;
                    }
                }
                // Binding comes before the header filters are installed, and onStart later
                // compares against the rowNoColumn found here.
                bindTableView(context, tableView);
                setupTableViewSortingUpdates(context, tableView);
            }
        }

        @Override
        public void onStart(Context context, DXListenerList listeners) {
            // initialize sort order attribute from table view only if it is not already initialized
            TableView<DXRow> tableView = context.getLinkedTarget(TableView.class, PagedTableViewMonitor.this);
            // If sortOrders is empty, it is seeded from the table's current sort order. For each
            // table sort column, a (-1, DESC) placeholder is added, followed by the column if it
            // is sortable and not the row number column. A table sorted on column 0 ascending
            // gives [(-1, DESC), (0, ASC)]. If the table has no sort order, the list stays empty
            // and seeding is tried again on the next start.
            if (tableView != null) {
                if (sortOrders.isEmpty()) {
                    for (TableColumn<DXRow, ?> column : tableView.getSortOrder()) {
                        sortOrders.add(new SortOrder(-1, SortType.DESCENDING));
                        if (column != rowNoColumn && column.isSortable()) {
                            int index = tableView.getColumns().indexOf(column);
                            sortOrders.add(new SortOrder(index, column.getSortType()));
                        }
                    }
                } else {
                    // A list that is already filled takes priority, and the table's sort order is
                    // rebuilt from it.
                    tableView.getSortOrder().clear();
                    for (SortOrder sortOrder : sortOrders) {
                        if (sortOrder.columnIndex >= 0) {
                            TableColumn<DXRow, ?> column = tableView.getColumns().get(sortOrder.columnIndex);
                            column.setSortType(sortOrder.sortType);
                            tableView.getSortOrder().add(column);
                        }
                    }
                }
                // The query parameters must be written before the table is re-wired to the item's
                // rows.
                initializeDynamicItemParameters(getItemParameters(tableView));
                setupTableViewSorting(tableView);
            }
        }
    }
}
