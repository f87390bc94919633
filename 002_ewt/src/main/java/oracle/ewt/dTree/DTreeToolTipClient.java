package oracle.ewt.dTree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import oracle.ewt.popup.MLLabelToolTip;
import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipSite;

/**
  * A tooltip client for use with DTree.
  *
  * @see         DTree
  *
  */ 
public class DTreeToolTipClient implements ToolTipClient
{
  /**
    * Returns the shared instance of this tooltip client.
    */
  public static ToolTipClient getToolTipClient()
  {
    return _sToolTipClient;
  }

  // ---Interface ToolTipClient----------------------------------------------

  /**
   * Returns a ToolTipSite for the Component at the specified location. A
   * null can be returned to identify that there is no ToolTip for the
   * specified location
   *
   * @param component The Component where the mouse is hovering.
   * @param globalX The global X coordinate for the mouse event.
   * @param globalY The global Y coordinate for the mouse event.
   * @return The ToolTipSite at the specified location.
   */
  public ToolTipSite getToolTipSite(Component component, int globalX, int globalY)
  {
    if (!(component instanceof DTree))
    {
      return null;
    }

    DTree tree = (DTree)component;

    // Hit testing uses canvas coordinates, and the tooltip rectangle is converted back to outer
    // coordinates.
    Point point = tree.convertOuterToCanvas(globalX, globalY);

    DTreeItem item = tree.getItemAt(point.x, point.y);

    if (item != null && shouldDisplay(tree, item))
    {

      Dimension size = item.getSize();

      Point p = tree.convertCanvasToOuter(item.getX(), item.getY());

      return new ToolTipSite(
        getToolTipValue(item),
        new Rectangle(p.x, p.y, size.width, size.height),
        _ALIGNMENTS, MLLabelToolTip.getToolTip());
    }

    return null;
  }

  // ---Protected methods----------------------------------------------------

  /**
   * Retrieves the tooltip value pointed to by the specified item
   * @param item the item to retrieve the tooltip from
   */
  protected Object getToolTipValue(DTreeItem item)
  {
    // Items that are not DTreeBaseItem get a null tooltip value.
    if (item instanceof DTreeBaseItem)
    {
      return ((DTreeBaseItem)item).getLabel();
    }
    return null;
  }
    

  /**
   * Decides whether or not to show the tooltip. The default
   * implementation shows it only if the item is not totally
   * displayed in the component.
   *
   * @param tree the tree containing the item
   * @param item the item under the mouse
   * @return true if we should show the tooltip, false otherwise
   */
  protected boolean shouldDisplay(DTree tree, DTreeItem item)
  {
    Dimension size = item.getSize();

    Rectangle rect = new Rectangle(item.getX(), item.getY(),
                                   size.width, size.height);
    Rectangle clipRect = new Rectangle(rect);

    tree.clipCanvasToParents(clipRect);

    // If clipping changed the rectangle, part of the item is hidden, so the tooltip is shown.
    return !clipRect.equals(rect);
  }
  
  /**
   * Create a DTreeToolTipClient
   */
  protected DTreeToolTipClient()
  {
  }
  
  /**
   * One shared, stateless instance is used; subclasses may call the protected constructor.
   */
  private static final ToolTipClient _sToolTipClient =
      new DTreeToolTipClient();

  private static final int[] _ALIGNMENTS =
  {
    2,
    1,
    5,
    6,
    12,
    10,
    11,
    12
  };
}
