package oracle.ewt.dTree;

import java.awt.Component;
import java.awt.Image;
import java.io.Serializable;

import oracle.ewt.lwAWT.lwText.LWTextField;

/**
 * A leaf item that stores only a label, an icon and a y position. The icon and y are transient, so
 * after deserialization the icon is null and y is 0 until layout runs.
 */
public class DTreeSimpleChild extends DTreeBaseItem
  implements Cloneable, Serializable
{
  /** Creates an item with an icon and label. */
  public DTreeSimpleChild(String label, Image icon)
  {
    _label = label;
    _icon  = icon;
  }


  /** Expects an LWTextField editor.
      {@inheritDoc} **/
  @Override
  public boolean commitEdit(Component editor)
  {
    // The editor must be an LWTextField, or the cast throws ClassCastException.
    setLabel(((LWTextField)editor).getText());
    return true;
  }

  /** {@inheritDoc} **/
  @Override
  public Image getIcon()
  {
    return _icon;
  }

  /** {@inheritDoc} **/
  @Override
  public String getLabel()
  {
    return _label;
  }

  /** {@inheritDoc} **/
  @Override
  public int getY()
  {
    return _y;
  }

  /** Stores only the y position. {@inheritDoc} **/
  @Override
  public void layout(int x, int y)
  {
    _y = y;
  }

  /** Updates the item's icon. **/
  public void setIcon(Image icon)
  {
    // The comparison is by reference. An unchanged value, or a detached item, causes no repaint.
    if (icon != _icon)
    {
      _icon = icon;
      
      // ensure that tree knows the icon changed
      DTree tree = getTree();
      if (tree != null)
        tree.itemsInvalidated(getParent(), getIndex(), 1);
    }
  }

  /** Updates the item's label. **/
  public void setLabel(String label)
  {
    // Labels are compared by reference, so an equal but distinct string still invalidates the
    // item.
    if (label != _label)
    {
      _label = label;
      
      // ensure that tree knows the label changed.
      DTree tree = getTree();
      if (tree != null)
        tree.itemsInvalidated(getParent(), getIndex(), 1);
    }
  }

  /** Sets the item's y position. **/
  protected void setY(int y)
  {
    _y = y;
  }

  private String  _label;
  transient private Image   _icon;
  transient private int     _y;
  
  private static final long serialVersionUID = -6429540920817677361L;
}
