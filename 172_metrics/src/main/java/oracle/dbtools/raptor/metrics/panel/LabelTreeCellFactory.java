/*
 * Makes tree-table cells that show text and a tooltip without a graphic, using the value column as
 * the default text column.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.control.TreeTableCell;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public class LabelTreeCellFactory extends TreeTableCellFactory<TreeTableCell<DXRow, Object>>
{
  @Override
  protected TreeTableCell<DXRow, Object> createCell()
  {
    TreeTableCell<DXRow, Object> cell = new TreeTableCell<DXRow, Object>()
    {
      @Override
      public void updateItem(Object item, boolean empty)
      {
        super.updateItem(item, empty);
        
        // The empty flag is passed through on every update, and the graphic is cleared each time,
        // so a reused cell never keeps a graphic from an earlier item.
        updateCellText(this, empty);
        setGraphic(null);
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
