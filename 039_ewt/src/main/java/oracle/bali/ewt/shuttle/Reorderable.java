package oracle.bali.ewt.shuttle;

/**
 * An item picker whose selected items the user can move up and down.
 */
public interface Reorderable
{
  public boolean isSelectionUpwardlyMobile();

  public boolean isSelectionDownwardlyMobile();

  public void moveSelectionUp();

  public void moveSelectionDown();
}
