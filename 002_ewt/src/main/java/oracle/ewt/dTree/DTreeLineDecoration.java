package oracle.ewt.dTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import oracle.ewt.painter.LinePainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.util.ImmInsets;

/**
 * Simple decoration used to draw tree lines
 */
public class DTreeLineDecoration implements DTreeDecoration
{
  /**
   * Creates a line decoration with default line painters
   * and black lines.
   */
  public DTreeLineDecoration()
  {
    this(new LinePainter(true, false),
         new LinePainter(false, false), Color.black);
  }

  /**
   * Simple DTreeDecoration that provides support for
   * horizontal or vertical lines
   *
   * @param hLinePainter      painter for horizontal line
   * @param vLinePainter      painter for vertical line
   * @param fillColor         color to fill the lines with
   */
  public DTreeLineDecoration(
    Painter   hLinePainter,
    Painter   vLinePainter,
    Color     fillColor)
  {
    if(hLinePainter == null ||
       vLinePainter == null)
      throw new IllegalArgumentException();

    // horizontal painter
    _hLinePainter = hLinePainter;
    // vertical painter
    _vLinePainter = vLinePainter;
    // fill color
    _lineColor = fillColor;
  }

  @Override
  public ImmInsets getDecorationInsets(DTree tree)
  {
    // The left inset of one indent width leaves room for the horizontal connector.
    return new ImmInsets(0, tree.getIndentWidth(), 0, 0);
  }

  /**
   * Paints the horizontal line to the item and the vertical
   * lines connecting it to its siblings.
   *
   * @param     context the current PaintContext
   */
  @Override
  public void paintDecoration(
    PaintContext  context,
    Graphics      g,
    DTreeItem     item,
    int           x,
    int           height)
  {
    // Subclasses can override getHasLines to turn lines off for each item.
    if(getHasLines(item) == false)
      return;

    Color color = g.getColor();

    if(_lineColor != null)
      g.setColor(_lineColor);

    DTree tree = item.getTree();

    // find the item's next sibling, if any

    DTreeItem parent = item.getParent();
    DTreeItem next   = null;
    int indentWidth = tree.getIndentWidth();

    if(parent != null)
    {
      int count = parent.getItemCount();
      int index = item.getIndex();
      if(index < count - 1)
      {
        next = parent.getItem(index + 1);
      }
    }

    // take into account the origin
    int y = item.getY();

    // Painting happens in coordinates that include the item's y, so the graphics are shifted back
    // and restored before returning.
    g.translate(0, -y);

    // paint horizontal line
    int indent = indentWidth / 2;
    int newX;
    // right-to-left reading direction
    if (tree.getActualReadingDirection() == 2)
    {
      Dimension d = tree.getCanvasSize();
      _hLinePainter.paint(context, g,
                          (d.width - x), y, indent, height);
      newX = d.width - x;
    }
    else
    {
      _hLinePainter.paint(context, g,
                          x - indent, y, indent, height);
      newX = x - indentWidth;
    }

    // paint straight until we get to next sibling
    int nextY = -1;

    if(next != null)
    {
      // The vertical line runs from the item's middle down to the next sibling's y, so the
      // siblings are joined.
      int startY = y + height / 2;
      nextY = next.getY();

      // This may be the first line to draw in this
      // repaint.  We want to start the line at the top
      // of the clip region.

      Rectangle cBounds = g.getClipBounds();

      if (startY < cBounds.y)
      {
        // The start is clamped to the clip, so a long line that begins above the repaint area is
        // not drawn outside it.
        startY = cBounds.y;
      }

      _vLinePainter.paint(context, g,
                          newX, startY,
                           indentWidth,
                           nextY - startY);
    }

    // paint up to the top unless this is the first child of the root
    if((parent != tree.getRoot()) || (item.getIndex() != 0))
    {
      _vLinePainter.paint(context, g,
                          newX, y,
                           indentWidth,
                           height / 2
                           );
    }

    g.translate(0, y);

    g.setColor(color);
  }

  @Override
  public void processMouseEvent(MouseEvent e, DTreeItem hitItem)
  {
  }

  /**
   * Returns whether lines are painted for the item.
   */
  protected boolean getHasLines(DTreeItem item)
  {
    return true;
  }

  private  Painter         _hLinePainter;
  private  Painter         _vLinePainter;
  private  Color           _lineColor;
}
