/*
 * Builds table cells that show a row's value only as text with a tooltip, using its factory base
 * class's helpers.
 */
package oracle.dbtools.raptor.metrics.facet;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class LabelCellFactory extends TableCellFactory<TableCell<DXRow, Object>> {
	protected class Listener extends AbstractCellFactory<TableColumn<DXRow, Object>, TableCell<DXRow, Object>>.Listener {
		protected Listener() {}		
	}	
	
	public LabelCellFactory() {
		init(new LabelCellFactory.Listener());
	}
	
	@Override
	protected TableCell<DXRow, Object> createCell() {		
		return new TableCell<DXRow, Object>() {
			@Override
			public void updateItem(Object item, boolean empty) {
				super.updateItem(item, empty);
				
				// The graphic is cleared on every update because cells are reused for other rows.
				setGraphic(null);
				updateCellText(this, empty);
				updateCellTooltip(this, empty);
			}
		};
	}

	@Override
	protected boolean useValueColumnAsDefaultTextColumn() {
		return true;
	}
}
