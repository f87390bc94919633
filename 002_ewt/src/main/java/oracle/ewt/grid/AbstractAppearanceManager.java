/*
 * Keeps the grid handed to setParent so subclasses can read it through getParent, ignores every
 * row and column add or remove notice, and leaves each cell's painting appearance to subclasses.
 */
package oracle.ewt.grid;

import oracle.ewt.graphics.Appearance;

/**
 * Controls the Appearance of each cell in a Grid.
 */
public abstract class AbstractAppearanceManager 
  implements AppearanceManager 
{
  public void setParent(Grid grid)
  {
    _grid = grid;
  }

  public abstract Appearance getCellPaintingAppearance(int columnIndex, int rowIndex);

  public void rowsAdded(int start, int count)
  {
  }

  public void rowsRemoved(int start, int count)
  {
  }


  public void columnsAdded(int start, int count)
  {
  }


  public void columnsRemoved(int start, int count)
  {
  }

  protected Grid getParent()
  {
    return _grid;
  }

  private Grid _grid;
}
