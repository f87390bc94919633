package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A table cell factory is a cell factory (like a normal cell factory), except that it
 * knows things about the table model that it is part of.
 *
 * @param <L> The cell type.
 */
public abstract class TableCellFactory<L extends TableCell<DXRow, ?>> extends AbstractCellFactory<TableColumn<DXRow, Object>, L> {
    @Override
    protected DXRow getRow(L cell) {
        // A cell can hold an index of -1 or one past the items when it is empty or being reused.
        int rowIndex = cell.getIndex();
        if (rowIndex >= 0 && rowIndex < cell.getTableView().getItems().size()) {
            return cell.getTableView().getItems().get(rowIndex);
        }
        // Null means the cell is not bound to a real row.
        return null;
    }

    @Override
    protected Class<? extends Node> getBindToClass() {
        return TableView.class;
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        // Bound as TableCellFactory so every subclass is looked up under the same key.
        return TableCellFactory.class;
    }
}
