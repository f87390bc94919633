package oracle.ewt.dTree;

import java.awt.Component;

import oracle.ewt.lwAWT.lwText.LWTextField;

/**
 * Base class for deferred children. If you are using a
 * {@link oracle.ewt.dataSource.OneDDataSource} to represent your data
 * model, you can make use of DTreeDeferredItems.
 */
abstract public class DTreeDeferredChild extends DTreeBaseItem
{ 
  protected DTreeDeferredChild()
  {
  }

  /**
   * Commits the results of an editing operation
   */
  public boolean commitEdit(Component editField)
  {
    // Writes the edited text back to the data source at this child's index; the editor must be an
    // LWTextField.
    getDeferringParent().getDataSource().setData(getIndex(), 
                                         ((LWTextField) editField).getText());
    return true;
  }
  
  /**
   * Gets the parent as a <CODE>DTreeDeferringParent</CODE>.
   */
  public DTreeDeferringParent getDeferringParent()
  {
    // Assumes the parent implements DTreeDeferringParent; any other parent throws
    // ClassCastException here.
    return (DTreeDeferringParent) getParent();
  }
  
  /**
   * @exclude
   */
  public int getX()
  {
    // Position comes from the parent's child manager, since deferred children hold no coordinates
    // of their own.
    return getDeferringParent().getChildX(getIndex());
  }

  /**
   * @exclude
   */
  public int getY()
  {
    return getDeferringParent().getChildY(getIndex());
  }
  
  /**
   * @exclude
   */
  public void itemAdded(DTreeItem item, int index)
  {
    super.itemAdded(item, index);
  }

  /**
   * @exclude
   */
  public void layout(int width, int minimumHeight)
  {
  }

}
