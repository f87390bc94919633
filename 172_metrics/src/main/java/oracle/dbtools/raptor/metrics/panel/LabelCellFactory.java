package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.control.TableCell;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * Cell factory for label-style cells: shows text and tooltip without
 * a graphic and uses the 'value' column as the default text column.
 */
public class LabelCellFactory extends TableCellFactory<TableCell<DXRow, Object>>
{
  @Override
  protected TableCell<DXRow, Object> createCell()
  {
    TableCell<DXRow, Object> cell = new TableCell<DXRow, Object>()
    {
      @Override
      public void updateItem(Object item, boolean empty)
      {
        // super.updateItem runs first so the cell's item and empty state are current before the
        // helpers read them.
        super.updateItem(item, empty);
        
        // Cleared on every update, so a reused cell never shows a graphic left over from before.
        setGraphic(null);
        updateCellText(this, empty);
        updateCellTooltip(this, empty);
      }
    };
    
    return cell;
  }

  @Override
  protected boolean useValueColumnAsDefaultTextColumn()
  {
    return true;
  }
}
