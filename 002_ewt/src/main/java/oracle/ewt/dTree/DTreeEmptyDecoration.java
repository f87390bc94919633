package oracle.ewt.dTree;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import oracle.ewt.painter.PaintContext;
import oracle.ewt.util.ImmInsets;

/**
 * This simple class can be set on a tree via DTree.setDecoration
 * to remove all decoration from the tree.
 */
public class DTreeEmptyDecoration implements DTreeDecoration
{
  /**
   * Returns the shared empty decoration.
   */
  public static DTreeEmptyDecoration getInstance()
  {
    // The instance is created lazily without synchronization, so concurrent first calls may create
    // more than one instance; it has no state, so any of them behaves the same.
    if(_sDecoration == null)
    {
      _sDecoration = new DTreeEmptyDecoration();
    }
    return _sDecoration;
  }

  private DTreeEmptyDecoration()
  {
    //nothing
  }

  @Override
  public ImmInsets getDecorationInsets(DTree tree)
  {
    // With zero insets, items take no indent space for decoration.
    return ImmInsets.getEmptyInsets();
  }

  /**
   * Paints nothing.
   */
  @Override
  public void paintDecoration(
    PaintContext  context,
    Graphics      g,
    DTreeItem     item,
    int           x,
    int           height)
  {
  }

  @Override
  public void processMouseEvent(MouseEvent e, DTreeItem hitItem)
  {
  }

  private  static DTreeEmptyDecoration _sDecoration;
}
