/*
 * Supplies tooltips for grid cells. getToolTipSite maps the pointer to a cell and returns a site
 * only when shouldDisplay finds the cell's text clipped. Text counts as clipped when its painted
 * preferred size, widened by the appearance insets and border, exceeds the cell. It also counts as
 * clipped when the cell reaches past the visible area. The tooltip value is the cell data,
 * formatted through the column painter's Format when that painter is a FormatPainter. One shared
 * instance is handed out; subclasses can change the value or the display test by overriding the
 * two protected methods.
 */
package oracle.ewt.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import oracle.ewt.graphics.Appearance;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FormatPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.popup.MLLabelToolTip;
import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipSite;
import oracle.ewt.util.ImmInsets;

/**
 * Specialized implementation of the ToolTipClient
 * designed for the Grid.
 */
public class GridToolTipClient
  implements ToolTipClient
{
  public static ToolTipClient getToolTipClient()
  {
    return _sToolTipClient;
  }

  /**
   * The component is cast to Grid, so this client works only when registered on a Grid; x and y
   * are in the grid's outer coordinates.
   */
  public ToolTipSite getToolTipSite(
    Component component,
    int     x,
    int     y)
  {
    Grid grid = (Grid) component;

    Point   pt     = grid.convertOuterToCanvas(x, y);
    int     column = grid.getColumnAt(pt.x);
    int     row    = grid.getRowAt(pt.y);

    // A point outside every column or row gets no tooltip.
    if ((column >= 0) && (row >= 0))
    {
      if (!shouldDisplay(grid, column, row))
        return null;

      // Get the Cell rectangle in the Grid's background
      Point position =
          new Point(grid.getColumnPosition(column), grid.getRowPosition(row));

      // The cell's canvas position is converted back to outer coordinates, so the rectangle uses
      // the same space as x and y.
      pt = grid.convertCanvasToOuter(position.x, position.y);

      Rectangle cellRect = new Rectangle(
          pt.x, pt.y, grid.getColumnWidth(column), grid.getRowHeight(row));

      // Return the value
      return new ToolTipSite(
          getCellToolTipValue(grid, column, row),
          cellRect,
          _ALIGNMENTS,
          MLLabelToolTip.getToolTip());
    }

    return null;
  }

  /**
   * Reads the raw cell data. Null data is returned as null without formatting.
   */
  protected Object getCellToolTipValue(Grid grid, int column, int row)
  {
    Object data;

    data = grid.getDataSource().getData(column, row);

    // If the data is formattable, format a String
    // representation of it for the ToolTip
    Painter painter = grid.getColumnPainter(column);

    if ((painter instanceof FormatPainter) && (data != null))
    {
      data = ((FormatPainter) painter).getFormat().format(data);
    }

    return data;
  }

  protected boolean shouldDisplay(Grid grid, int column, int row)
  {
    Object value;

    value = getCellToolTipValue(grid, column, row);

    // Only String values are tested. Any other value, including null or data the column painter
    // does not format, never shows a tooltip.
    if (value instanceof String)
    {
      // Is the current value clipped
      int columnPosition = grid.getColumnPosition(column);
      int rowPosition    = grid.getRowPosition(row);
      int columnWidth    = grid.getColumnWidth(column);
      int rowHeight      = grid.getRowHeight(row);

      Point     origin = grid.getCanvasOrigin();
      Dimension extent = grid.getInnerSize();

      Painter        painter    = grid.getColumnPainter(column);
      PaintContext   context    = grid.getCellPaintContext(column, row);
      Dimension  size       = painter.getPreferredSize(context);

      // Widen the preferred size by the appearance insets and border
      Appearance     appearance = grid.getAppearanceManager().
                                  getCellPaintingAppearance(column, row);

      // The insets and the border below widen both the width and the height before the size is
      // compared with the cell.
      ImmInsets insets     = appearance.getInsets();

      // Insets and border widen both the width and the height.
      if (insets != null)
      {
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
      }

      BorderPainter borderPainter = appearance.getBorderPainter();

      if (borderPainter != null)
      {
        ImmInsets borderInsets = borderPainter.getInsets(context);

        if (borderInsets != null)
        {
          size.width += (borderInsets.left + borderInsets.right);
          size.height += (borderInsets.top + borderInsets.bottom);
        }
      }

      // Each term is one kind of clipping. For example, a column at position 100 with width 80,
      // when origin.x = -120, has its left edge at 100, but the visible area starts at 120. The
      // cell is therefore partly scrolled off, and the tooltip shows even if the text fits.
      return (size.width > columnWidth) ||
        (size.height > rowHeight) ||
        (-origin.x > columnPosition) ||
        (-origin.y > rowPosition) ||
        ((-origin.x + extent.width) < (columnPosition + columnWidth)) ||
        ((-origin.y + extent.height) < (rowPosition + rowHeight));
    }

    return false;
  }



  protected GridToolTipClient()
  {
  }

  /**
   * Created when the class loads; getToolTipClient returns this same instance every time.
   */
  private static ToolTipClient _sToolTipClient = new GridToolTipClient();

  // Tooltip placement alignments, tried in order
  private static final int[] _ALIGNMENTS =
  {
    17,
    16,
    5,
    6,
    7,
    10,
    11,
    12
  };
}
