package oracle.ewt.dTree;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import oracle.ewt.painter.PaintContext;
import oracle.ewt.util.ImmInsets;

/**
  * A class which layers one decoration over another.
  * The bottom decoration is drawn first, then the top
  * decoration.  The top decoration gets the first
  * opportunity to process mouse events.
  *
  * @see  DTreeDecoration
  */
public class DTreeStackingDecoration implements DTreeDecoration
{
  /**
    * Construct a DTreeStackingDecoration with a bottom
    * and top decoration.
    */
  public DTreeStackingDecoration(DTreeDecoration bottom,
                                 DTreeDecoration top)
  {
    _bottomDecoration = bottom;
    _topDecoration = top;
  }
  
  public ImmInsets getDecorationInsets(DTree tree)
  {
    // Both decorations must be non-null; either may return null insets, which means it adds none.
    ImmInsets bottomInsets = _bottomDecoration.getDecorationInsets(tree);

    ImmInsets topInsets = _topDecoration.getDecorationInsets(tree);

    if (bottomInsets == null)
    {
      return topInsets;
    }
    else if (topInsets == null)
    {
      return bottomInsets;
    }
    
    // The two decorations share the space, so each side takes the larger inset, not the sum.
    return new ImmInsets(Math.max(bottomInsets.top, topInsets.top),
                         Math.max(bottomInsets.left, topInsets.left),
                         Math.max(bottomInsets.bottom, topInsets.bottom),
                         Math.max(bottomInsets.right, topInsets.right));
  }

  public void paintDecoration(PaintContext context,
                              Graphics g,
                              DTreeItem item,
                              int x, int y)
  {
    _bottomDecoration.paintDecoration(context, g, item, x, y);
    
    _topDecoration.paintDecoration(context, g, item, x, y);
  }

  public void processMouseEvent(MouseEvent event,
                                DTreeItem item)
  {
    // Do top one first ...
    _topDecoration.processMouseEvent(event, item);

    // .. unless it's consumed.
    if (event.isConsumed())
    {
      return;
    }
    
    _bottomDecoration.processMouseEvent(event, item);
  }

  private DTreeDecoration _bottomDecoration;
  private DTreeDecoration _topDecoration;
}
