/*
 * Builds tree-table cells for DXRow rows that show only text and a tooltip. Both come from the
 * inherited helpers, and the factory names the value column as the default text column.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class LabelTreeCellFactory extends TreeTableCellFactory<TreeTableCell<DXRow, Object>> {

    protected class Listener extends AbstractCellFactory<TreeTableColumn<DXRow, Object>, TreeTableCell<DXRow, Object>>.Listener {

    }


    public LabelTreeCellFactory() {
        init(new Listener());
    }


    @Override
    protected TreeTableCell<DXRow, Object> createCell() {
        return new TreeTableCell<DXRow, Object>() {

            @Override
            public void updateItem(Object item, boolean empty) {
                super.updateItem(item, empty);
                updateCellText(this, empty);
                // The graphic is cleared on every update, so a reused cell never keeps a graphic
                // from an earlier item.
                setGraphic(null);
                updateCellTooltip(this, empty);
            }
        };
    }

    @Override
    protected boolean useValueColumnAsDefaultTextColumn() {
        // Returning true makes the value column supply cell text when no other text column is
        // chosen.
        return true;
    }

}
