/*
 * Supplies cells for a TreeTableView by resolving each cell's row through its tree item, for
 * subclasses that render DXRow values.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public abstract class TreeTableCellFactory<L extends TreeTableCell<DXRow, ?>> extends AbstractCellFactory<TreeTableColumn<TreeItem<DXRow>, Object>, L> {

	@Override
	protected DXRow getRow(L tableCell) {
		// Looks up the tree item at the cell's index; the result is null when that index holds no
		// item, such as an empty filler row.
		DXRow rowData = null;

		TreeItem<DXRow> treeItem = tableCell.getTreeTableView().getTreeItem(tableCell.getIndex());
		if (treeItem != null) {
			rowData = treeItem.getValue();
		}

		return rowData;
	}

	@Override
	protected Class<? extends Node> getBindToClass() {
		return TreeTableView.class;
	}

	@Override
	protected Class<? extends AbstractContextObject> getBindAsClass() {
		return TreeTableCellFactory.class;
	}
}
