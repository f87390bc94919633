/*
 * Builds a JavaFX TreeTableView's hierarchy from a flat observable list of DXRow records. Each
 * record carries its own id and its parent's id in two configurable columns. On open, the listener
 * links the view, wires cell factories and context-menu handling, and subscribes to the row list.
 * Each later removal or addition then updates a map from id to TreeItem. A row without a parent id
 * becomes the single root, and children are kept in ascending id order. An item's expansion comes
 * from a matching feature set with an explicit flag, otherwise from defaultExpanded.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTablePosition;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.util.Callback;

import oracle.dbtools.raptor.metrics.observable.DXRow;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.GenericListDataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class TreeTableViewMonitor extends AbstractTableMonitor<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object> , TreeTableFeatureSet> {
    
    /**
     * Stays null until onOpen finds a TreeTableView linked to this monitor.
     */
    private TreeTableView<DXRow> tableView;
    
    /**
     * Also holds placeholder items made for parent ids whose own row has not yet arrived, so a
     * child may be added before its parent.
     */
    private final Map<Comparable<?>, TreeItem<DXRow>> treeItems = new HashMap<Comparable<?>, TreeItem<DXRow>>();
    
    private TableFeatureSetHelper<TreeTableFeatureSet> featureSetHelper;

    /**
     * Kept so a later open can unsubscribe the earlier listener from the row list.
     */
    private ListChangeListener<DXRow> rowsListener;
    
    /**
     * Handles only mouse-triggered requests; keyboard requests come through the key-released
     * handler, which passes null so the menu is anchored at the cell.
     */
    private final EventHandler<ContextMenuEvent> contextMenuHandler = event -> {
        if (!event.isKeyboardTrigger()) {
            showSelectedCellContextMenu(event);
        }
    };

    protected class Listener implements InstanceListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onOpen(Context context) {
            // When no view is linked, the rest of the setup is skipped.
            tableView = context.getLinkedTarget(TreeTableView.class, TreeTableViewMonitor.this);
            if (tableView != null) {
                tableView.getSelectionModel().setCellSelectionEnabled(isCellSelectionEnabled());
                for (TreeTableColumn<DXRow, ?> column : tableView.getColumns()) {
                    getCellFactory((TreeTableColumn<DXRow, Object>) column).initCellFactory(TreeTableViewMonitor.this);
                }
                // The one handler is removed first, so repeated opens of the table do not stack it.
                tableView.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
                tableView.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
                // setOnKeyReleased replaces any earlier handler, so unlike the context-menu
                // handler it needs no explicit removal.
                tableView.setOnKeyReleased(event -> {
                    if (isShowContextMenuEvent(event)) {
                        showSelectedCellContextMenu(null);
                    }
                });
                // The monitored item is treated as a GenericListDataObject whose value property is
                // the observable list of rows.
                ObservableList<DXRow> rows = (ObservableList<DXRow>) ((GenericListDataObject) getItem()).valueProperty();
                // The listener of an earlier open is replaced, so a reopen does not add each row
                // twice.
                if (rowsListener != null) {
                    rows.removeListener(rowsListener);
                }
                rowsListener = change -> {
                    // Within each change step, removals are applied before additions, so a
                    // replaced row's old subtree is dropped before the new row is inserted.
                    while (change.next()) {
                        for (DXRow row : change.getRemoved()) {
                            removeRow(tableView, row);
                        }
                        for (DXRow row : change.getAddedSubList()) {
                            addRow(tableView, row);
                        }
                    }
                };
                rows.addListener(rowsListener);
                // Built from the current selectors on every open, so selectors changed later are
                // picked up on the next open.
                featureSetHelper = new TableFeatureSetHelper<>(featureSetSelectors);
                for (TreeTableColumn<DXRow, ?> column : tableView.getColumns()) {
                    // Each column whose factory is an AbstractCellFactory gets a value factory
                    // reading that factory's value column.
                    bindTreeTableColumn(column);
                }
            }
        }

    }

    public TreeTableViewMonitor() {
        init(new Listener());
    }

    private final StringProperty idColumnNameProperty = new SimpleStringProperty(this, "idColumnName");

    public String getIdColumnName() {
        return idColumnNameProperty.get();
    }

    public void setIdColumnName(String idColumnName) {
        idColumnNameProperty.set(idColumnName);
    }

    public StringProperty idColumnNameProperty() {
        return idColumnNameProperty;
    }

    private final StringProperty parentIdColumnNameProperty = new SimpleStringProperty(this, "parentIdColumnName");

    public String getParentIdColumnName() {
        return parentIdColumnNameProperty.get();
    }

    public void setParentIdColumnName(String parentIdColumnName) {
        parentIdColumnNameProperty.set(parentIdColumnName);
    }

    public StringProperty parentIdColumnNameProperty() {
        return parentIdColumnNameProperty;
    }

    /**
     * Defaults to true, so rows with no explicit expansion feature open expanded.
     */
    private final BooleanProperty defaultExpandedProperty = new SimpleBooleanProperty(this, "defaultExpanded", true);

    public boolean isDefaultExpanded() {
        return defaultExpandedProperty.get();
    }

    public void setDefaultExpanded(boolean defaultExpanded) {
        defaultExpandedProperty.set(defaultExpanded);
    }

    public BooleanProperty defaultExpandedProperty() {
        return defaultExpandedProperty;
    }

    private final ObservableList<TableFeatureSetSelector<TreeTableFeatureSet>> featureSetSelectors = FXCollections.observableArrayList();

    @Override
    public ObservableList<TableFeatureSetSelector<TreeTableFeatureSet>> getFeatureSetSelectors() {
        return featureSetSelectors;
    }

    @Override
    public TreeTableView<DXRow> getTableView() {
        return tableView;
    }

    @Override
    public Class<?> getBindToClass() {
        return TreeTableView.class;
    }

    @Override
    protected DXRow getRow(TreeTableCell<DXRow, Object> cell) {
        // Empty cells, those with a negative index or no item, give null instead of a row.
        DXRow row = null;
        int rowIndex = cell.getIndex();
        Object item = cell.getItem();
        if (rowIndex >= 0 && item != null) {
            TreeTableRow<DXRow> treeTableRow = cell.getTreeTableRow();
            if (treeTableRow != null) {
                TreeItem<DXRow> treeItem = treeTableRow.getTreeItem();
                if (treeItem != null) {
                    row = treeItem.getValue();
                }
            }
        }
        return row;
    }

    @Override
    protected TreeTableColumn<DXRow, Object> getColumn(TreeTableCell<DXRow, Object> cell) {
        return cell.getTableColumn();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected TreeTableCellFactory<TreeTableCell<DXRow, Object>> getCellFactory(TreeTableColumn<DXRow, Object> column) {
        TreeTableCellFactory<TreeTableCell<DXRow, Object>> cellFactory = null;
        // Only TreeTableCellFactory instances are returned; any other factory yields null.
        Callback<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>> baseCellFactory = column.getCellFactory();
        if (baseCellFactory instanceof TreeTableCellFactory) {
            cellFactory = (TreeTableCellFactory<TreeTableCell<DXRow, Object>>) baseCellFactory;
        }
        return cellFactory;
    }

    private void addRow(TreeTableView<DXRow> tableView, DXRow row) {
        @SuppressWarnings("unchecked")
        Comparable<Object> id = (Comparable<Object>) row.get(getIdColumnName()).get();
        // Reuses a placeholder made when a child arrived first, or the existing item when a row
        // with a known id is added again.
        TreeItem<DXRow> treeItem = treeItems.get(id);
        if (treeItem == null) {
            treeItem = new TreeItem<>();
            treeItems.put(id, treeItem);
        }
        boolean expanded;
        // The predicate admits only feature sets with an explicit flag; the null check below still
        // guards the case where none is found.
        TreeTableFeatureSet featureSet = featureSetHelper.find(row, null, f -> f.getExpanded() != null);
        if (featureSet != null && featureSet.getExpanded() != null) {
            expanded = featureSet.getExpanded();
        } else {
            expanded = isDefaultExpanded();
        }
        treeItem.setExpanded(expanded);
        treeItem.setValue(row);
        @SuppressWarnings("unchecked")
        Comparable<Object> parentId = (Comparable<Object>) row.get(getParentIdColumnName()).get();
        // A null parent id marks the row as a root candidate.
        if (parentId != null) {
            TreeItem<DXRow> parentItem = treeItems.get(parentId);
            if (parentItem == null) {
                // The parent placeholder has no value and is attached nowhere until the parent's
                // own row arrives and reuses it.
                parentItem = new TreeItem<>();
                treeItems.put(parentId, parentItem);
            }
            // keep siblings ordered by ID
            ObservableList<TreeItem<DXRow>> siblingItems = parentItem.getChildren();
            // Finds the first sibling with a larger id: with siblings 2, 5, 9 and id 6 the index
            // is 2, giving 2, 5, 6, 9. An id of 10 leaves -1 and is appended, and an equal id goes
            // after the existing ones.
            int insertionIndex = -1;
            for (int i = 0; i < siblingItems.size(); i++) {
                TreeItem<DXRow> siblingItem = siblingItems.get(i);
                @SuppressWarnings("unchecked")
                Comparable<Object> siblingId = (Comparable<Object>) siblingItem.getValue().get(getIdColumnName()).get();
                if (id.compareTo(siblingId) < 0) {
                    insertionIndex = i;
                    break;
                }
            }
            if (insertionIndex < 0) {
                siblingItems.add(treeItem);
            } else {
                siblingItems.add(insertionIndex, treeItem);
            }
        } else {
            // Only one root is allowed; a second parentless row is logged and not shown, though
            // its item stays in the map.
            TreeItem<DXRow> rootItem = tableView.getRoot();
            if (rootItem == null) {
                tableView.setRoot(treeItem);
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "tree table already has root node: item with ID ''{0}''ignored", id);
            }
        }
    }

    private void removeRow(TreeTableView<DXRow> tableView, DXRow row) {
        @SuppressWarnings("unchecked")
        Comparable<Object> id = (Comparable<Object>) row.get(getIdColumnName()).get();
        // Rows whose id was never added are ignored.
        TreeItem<DXRow> treeItem = treeItems.get(id);
        if (treeItem != null) {
            List<Comparable<?>> ids = new ArrayList<>();
            // The subtree's ids are collected before the value is cleared, because listSubTree
            // reads each id from the item's value.
            listSubTree(treeItem, ids);
            treeItem.setValue(null);
            for (Comparable<?> subId : ids) {
                // Descendants leave the map too, so later rows with those ids get fresh items; the
                // old children remain under the detached item.
                treeItems.remove(subId);
            }
            // The item is detached from its parent or, if it was the root, the view's root is
            // cleared.
            if (treeItem.getParent() != null) {
                treeItem.getParent().getChildren().remove(treeItem);
            } else if (tableView.getRoot() == treeItem) {
                tableView.setRoot(null);
            }
        }
    }

    /**
     * Walks depth-first and lists each node before its children.
     */
    private void listSubTree(TreeItem<DXRow> treeItem, List<Comparable<?>> list) {
        @SuppressWarnings("unchecked")
        Comparable<Object> id = (Comparable<Object>) treeItem.getValue().get(getIdColumnName()).get();
        list.add(id);
        for (TreeItem<DXRow> childItem : treeItem.getChildren()) {
            listSubTree(childItem, list);
        }
    }

    @SuppressWarnings("unchecked")
    private void bindTreeTableColumn(TreeTableColumn<DXRow, ?> column) {
        TreeTableColumn<DXRow, Object> typedColumn = (TreeTableColumn<DXRow, Object>) column;
        Callback<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>> baseCellFactory = typedColumn.getCellFactory();
        if (baseCellFactory instanceof AbstractCellFactory) {
            AbstractCellFactory<?, ?> cellFactory = (AbstractCellFactory<?, ?>) baseCellFactory;
            // The cell value is the row's entry in the column named by the factory's value column;
            // getValue() first yields the TreeItem, then the row.
            typedColumn.setCellValueFactory(feats -> feats.getValue().getValue().get(cellFactory.getValueColumn()));
        }
    }

    private void showSelectedCellContextMenu(ContextMenuEvent event) {
        // Only the first selected position is used for the menu.
        ObservableList<TreeTablePosition<DXRow, ?>> selectedCells = tableView.getSelectionModel().getSelectedCells();
        if (!selectedCells.isEmpty()) {
            TreeTablePosition<DXRow, ?> cellPosition = selectedCells.get(0);
            // With cell selection off a whole row is selected and the column is null; then the
            // first visible column stands in.
            TreeTableColumn<DXRow, ?> column = cellPosition.getTableColumn() != null ? cellPosition.getTableColumn() : tableView.getVisibleLeafColumn(0);
            if (column == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            TreeTableCell<DXRow, Object> cell = getCellFactory((TreeTableColumn<DXRow, Object>) column).getCell(cellPosition.getRow());
            double anchorX;
            double anchorY;
            if (event != null) {
                anchorX = event.getScreenX();
                anchorY = event.getScreenY();
            } else {
                // On the keyboard path, the menu is anchored at the cell's bottom-left corner in
                // screen coordinates.
                Point2D anchor = cell.localToScreen(0, cell.getBoundsInLocal().getHeight());
                anchorX = anchor.getX();
                anchorY = anchor.getY();
            }
            showContextMenu(cell.getContextMenu(), cell, anchorX, anchorY);
        }
    }

}
