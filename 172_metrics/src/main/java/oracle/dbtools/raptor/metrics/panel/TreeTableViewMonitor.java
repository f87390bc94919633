/*
 * Keeps a JavaFX TreeTableView's items in step with an observable list of DXRow records, and
 * builds parent/child links from two configurable column names: the id column and the parent id
 * column. onInit listens to the list: each removed row goes to removeRow and each added row goes
 * to addRow. It also points each column's cell value factory at the value column named by that
 * column's AbstractCellFactory. treeItems maps every known id to its TreeItem and is shared by add
 * and remove. A child that arrives before its parent therefore creates a placeholder item, which
 * the parent row fills when it is added. Feature set selectors decide each row's starting
 * expansion, with defaultExpanded as the fallback.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.util.Callback;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class TreeTableViewMonitor extends AbstractTableMonitor<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>, TreeTableFeatureSet> {

    /**
     * Names the DXRow column whose Comparable value identifies a row; addRow, removeRow,
     * listSubTree and the sibling ordering all read it.
     */
    private final StringProperty idColumnNameProperty = new SimpleStringProperty(this, "idColumnName");

    public String getIdColumnName() {

        return idColumnNameProperty.get();
    }

    public void setIdColumnName(String value) {

        idColumnNameProperty.set(value);
    }

    public StringProperty idColumnNameProperty() {

        return idColumnNameProperty;
    }

    /**
     * Names the column holding the id of a row's parent; a null value there makes the row a
     * candidate for the table root.
     */
    private final StringProperty parentIdColumnNameProperty = new SimpleStringProperty(this, "parentIdColumnName");

    public String getParentIdColumnName() {

        return parentIdColumnNameProperty.get();
    }

    public void setParentIdColumnName(String value) {

        parentIdColumnNameProperty.set(value);
    }

    public StringProperty parentIdColumnNameProperty() {

        return parentIdColumnNameProperty;
    }

    /**
     * Expansion used when no feature set is found for a row, or the one found leaves expanded
     * unset; starts as true.
     */
    private final BooleanProperty defaultExpandedProperty = new SimpleBooleanProperty(this, "defaultExpanded", true);

    public boolean isDefaultExpanded() {

        return defaultExpandedProperty.get();
    }

    public void setDefaultExpanded(boolean value) {

        defaultExpandedProperty.set(value);
    }

    public BooleanProperty defaultExpandedProperty() {

        return defaultExpandedProperty;
    }

    /**
     * Handed to TableFeatureSetHelper in onInit; addRow asks that helper for a TreeTableFeatureSet
     * for each row.
     */
    private final ObservableList<TableFeatureSetSelector<TreeTableFeatureSet>> featureSetSelectors = FXCollections.observableArrayList();

    @Override
    public ObservableList<TableFeatureSetSelector<TreeTableFeatureSet>> getFeatureSetSelectors() {

        return featureSetSelectors;
    }

    @Override
    protected Class<? extends Node> getBindToClass() {

        return TreeTableView.class;
    }

    @Override
    protected void scanRelated(Context context, Consumer<List<? extends AbstractContextObject>> scanned) {

        // With no enclosing TreeTableView nothing is reported. Each column whose cell factory is
        // an AbstractCellFactory is passed on as its own one-element list, and other columns are
        // skipped.
        TreeTableView<DXRow> table = context.getContainer(TreeTableView.class);

        if (table != null) {
            for (TreeTableColumn<DXRow, ?> c : table.getColumns()) {
                Callback<?, ?> cf = c.getCellFactory();

                if (cf instanceof AbstractCellFactory) {
                    scanned.accept(Collections.singletonList((AbstractCellFactory<?, ?>) cf));
                }
            }
        }
    }

    /**
     * Holds both filled items and placeholders created for parents not yet seen; entries for a
     * whole subtree are dropped when its top row is removed.
     */
    private final Map<Comparable<?>, TreeItem<DXRow>> treeItems = new HashMap<>();

    /**
     * Created in onInit only when a TreeTableView is found; addRow relies on it being set.
     */
    private TableFeatureSetHelper<TreeTableFeatureSet> featureSetHelper;

    @Override
    protected void onInit(Context context) {

        super.onInit(context);

        @SuppressWarnings("unchecked")
        TreeTableView<DXRow> table = context.getContainer(TreeTableView.class);

        if (table != null) {
            // Within each change, removals run before additions. A replaced row with the same id
            // therefore first loses its entry in treeItems and then gets a fresh item.
            getItem().getObservable().addListener((ListChangeListener.Change<? extends DXRow> c) -> {
                while (c.next()) {
                    for (DXRow r : c.getRemoved()) {
                        removeRow(table, r);
                    }

                    for (DXRow r : c.getAddedSubList()) {
                        addRow(table, r);
                    }
                }
            });

            featureSetHelper = new TableFeatureSetHelper<>(featureSetSelectors);

            // Only the columns present at init time get a cell value factory here.
            for (TreeTableColumn<DXRow, ?> c : table.getColumns()) {
                bindTreeTableColumn(c);
            }
        }
    }

    @Override
    protected DXRow getRow(TreeTableCell<DXRow, Object> cell) {

        // Stays null for empty cells (negative index or null item) and for cells not yet attached
        // to a row or tree item.
        DXRow data = null;
        int index = cell.getIndex();
        Object value = cell.getItem();

        if (index >= 0 && value != null) {
            TreeTableRow<DXRow> row = cell.getTreeTableRow();

            if (row != null) {
                TreeItem<DXRow> item = row.getTreeItem();

                if (item != null) {
                    data = item.getValue();
                }
            }
        }
        return data;
    }

    @Override
    protected TreeTableColumn<DXRow, Object> getColumn(TreeTableCell<DXRow, Object> cell) {

        return cell.getTableColumn();
    }

    @Override
    protected AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>> getCellFactory(TreeTableColumn<DXRow, Object> column) {

        // Left null when the column's cell factory is not an AbstractCellFactory.
        AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>> cellFactory = null;

        Callback<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>> cf = column.getCellFactory();

        if (cf instanceof AbstractCellFactory) {
            cellFactory = (AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>>) cf;
        }
        return cellFactory;
    }

    private void addRow(TreeTableView<DXRow> table, DXRow row) {

        // An item already stored under this id is a placeholder made by an earlier child, so it is
        // reused: its children stay and this row becomes its value.
        Comparable id = row.get(getIdColumnName(), Comparable.class).get();
        TreeItem<DXRow> item = treeItems.get(id);

        if (item == null) {
            item = new TreeItem<>();
            treeItems.put(id, item);
        }

        // The predicate accepts every candidate, so whatever set the helper finds for the row,
        // with no column given, decides expansion.
        TreeTableFeatureSet featureSet = featureSetHelper.find(row, null, f -> true);
        final boolean expanded;

        // Example: a found set with expanded false collapses the item even when defaultExpanded is
        // true; a set with expanded null falls back to defaultExpanded.
        if (featureSet == null || featureSet.getExpanded() == null) {
            expanded = isDefaultExpanded();
        } else{
            expanded = featureSet.getExpanded();
        }

        item.setExpanded(expanded);

        item.setValue(row);

        // A null parent id marks a top-level row.
        Comparable<?> parentId = row.get(getParentIdColumnName(), Comparable.class).get();

        if (parentId != null) {
            TreeItem<DXRow> parentItem = treeItems.get(parentId);

            // If the parent is not seen yet, a value-less placeholder is registered under its id,
            // so the parent row, when added, adopts this item as a child.
            if (parentItem == null) {
                parentItem = new TreeItem<>();
                treeItems.put(parentId, parentItem);
            }

            // keep children sorted by ID
            List<TreeItem<DXRow>> siblings = parentItem.getChildren();
            int i = 0;
            int index = -1;

            // Finds the first sibling with a larger id and inserts there, keeping children
            // ascending. With siblings 1, 3, 5 and new id 4, index becomes 2, giving 1, 3, 4, 5.
            // With id 7 no sibling is larger, index stays -1 and the item is appended. Equal ids
            // go after existing ones because compareTo must be below zero.
            for (TreeItem<DXRow> sibling : siblings) {
                DXRow siblingRow = sibling.getValue();
                Comparable<?> siblingId = siblingRow.get(getIdColumnName(), Comparable.class).get();

                if (id.compareTo(siblingId) < 0) {
                    index = i;
                    break;
                }
                ++i;
            }

            if (index < 0) {
                siblings.add(item);
            } else {
                siblings.add(index, item);
            }
        } else {
            // Only one root is kept. A second parentless row is logged and left out of the table,
            // though its item stays in treeItems.
            if (table.getRoot() == null) {
                table.setRoot(item);
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "tree table already has root node: "
                        + "item with ID ''{0}''" + "ignored", id);
            }
        }
    }

    private void removeRow(TreeTableView<DXRow> table, DXRow row) {

        Comparable<?> id = row.get(getIdColumnName(), Comparable.class).get();
        TreeItem<DXRow> item = treeItems.get(id);

        if (item != null) {
            // Gathers the ids of the item and all its descendants so the whole subtree leaves the
            // index.
            List<Comparable<?>> ids = new ArrayList<>();

            listSubTree(item, ids);
            // Must come after listSubTree, which reads each id from the item's value.
            item.setValue(null);

            for (Comparable<?> oldId : ids) {
                treeItems.remove(oldId);
            }

            // A child is detached from its parent. A parentless item is cleared only if it is the
            // current root, so removing an ignored second root leaves the table unchanged.
            if (item.getParent() != null) {
                item.getParent().getChildren().remove(item);
            } else if (table.getRoot() == item) {
                table.setRoot(null);
            }
        }
    }

    private void listSubTree(TreeItem<DXRow> item, List<Comparable<?>> ids) {

        // Pre-order recursive walk; each visited item needs a value, since the id is read from it.
        ids.add(item.getValue().get(getIdColumnName(), Comparable.class).get());

        for (TreeItem<DXRow> subItem : item.getChildren()) {
            listSubTree(subItem, ids);
        }
    }

    private void bindTreeTableColumn(TreeTableColumn<DXRow, ?> column) {

        @SuppressWarnings("unchecked")
        TreeTableColumn<DXRow, Object> c = (TreeTableColumn<DXRow, Object>) column;
        Callback<?, TreeTableCell<DXRow, Object>> cellFactory = c.getCellFactory();

        // Columns whose factory is not an AbstractCellFactory keep their existing cell value
        // factory.
        if (cellFactory instanceof AbstractCellFactory) {
            @SuppressWarnings("unchecked")
            AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>> cf = (AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>>) cellFactory;

            c.setCellValueFactory((TreeTableColumn.CellDataFeatures<DXRow, Object> features) -> {
                // The object DXRow.get returns for the factory's value column is used directly as
                // the cell's ObservableValue.
                return (ObservableValue) features.getValue().getValue().get(cf.getValueColumn(), Comparable.class);
            });
        }
    }
}
