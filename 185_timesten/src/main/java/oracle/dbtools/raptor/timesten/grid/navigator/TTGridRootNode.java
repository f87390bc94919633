/*
 * Tree root that keeps the registered GridObjects in step with its child nodes. It also stores the
 * navigator's current grid, host, instance, database, tree path and directory. getInstance lazily
 * creates the single instance and loads the saved grids through Storage; getStorage returns null
 * until then.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.util.Logger;

public class TTGridRootNode
  extends AbstractNode
{
  private List<GridObject> grids;
  private static TTGridRootNode INSTANCE;
  private static Storage storage;
  private String currentGrid;
  private String currentHost;
  private String currentInstance;
  private String currentDB;
  private TreePath gridPath;
  private String currentDir = null;
  
  public static TTGridRootNode getInstance()
  {
    if (INSTANCE == null)
    {
      // INSTANCE and storage are set before load because loading re-enters getInstance to look up
      // and add grids, and the password wrapper reads getStorage. An IOException is only logged,
      // leaving the root without saved grids.
      INSTANCE = new TTGridRootNode();
      storage = Storage.createStorage(Storage.getStorageURL());
      try
      {
        storage.load();
      }
      catch (IOException e)
      {
        Logger.severe(TTGridRootNode.class, e);
      }
    }
    return INSTANCE;
  }
  
  public static Storage getStorage()
  {
    return storage;
  }
  
  public TTGridRootNode()
  {
    grids = new ArrayList<>();
  }
  
  public boolean mayHaveChildren()
  {
    return true;
  }
  
  public String getShortLabel()
  {
    return Messages.getString("TimesTenGrid.timesTenGrid");
  }
  
  /**
   * Adds to both the list and the tree, so lookups by name and the displayed children stay in
   * step; removeGrid undoes both.
   */
  public void addGrid(GridObject grid)
  {
    grids.add(grid);
    add(grid.getGridNode().getGridRootNode(), true);
  }
  
  public void removeGrid(GridObject grid)
  {
    grids.remove(grid);
    remove(grid.getGridNode().getGridRootNode(), true);
  }
  
  /**
   * Text from the first "(" on is dropped before matching, so "grid1 (host)" finds the grid named
   * "grid1"; a null name matches nothing and returns null.
   */
  public GridObject getGrid(String gridname)
  {
    if ((gridname != null) && (gridname.contains("("))) {
      gridname = gridname.substring(0, gridname.indexOf("(")).trim();
    }
    for (GridObject grid : grids) {
      if (grid.getName().equals(gridname)) {
        return grid;
      }
    }
    return null;
  }
  
  public void setCurrentGrid(String currentGrid)
  {
    this.currentGrid = currentGrid;
  }
  
  public String getCurrentGrid()
  {
    return currentGrid;
  }
  
  public void setCurrentInstance(String currentInstance)
  {
    this.currentInstance = currentInstance;
  }
  
  public String getCurrentInstance()
  {
    return currentInstance;
  }
  
  public void setCurrentHost(String currentHost)
  {
    this.currentHost = currentHost;
  }
  
  public String getCurrentHost()
  {
    return currentHost;
  }
  
  public TreePath getGridPath()
  {
    return gridPath;
  }
  
  public void setGridPath(TreePath gridPath)
  {
    this.gridPath = gridPath;
  }
  
  public void setCurrentDB(String currentDB)
  {
    this.currentDB = currentDB;
  }
  
  public String getCurrentDB()
  {
    return currentDB;
  }
  
  public String getCurrentDirectory()
  {
    return currentDir;
  }
  
  public void setCurrentDirectory(String currentDir)
  {
    this.currentDir = currentDir;
  }
  
  /**
   * Tries grid1, grid2 and so on against the lowercased short names, with at most one try per
   * existing grid, then falls back to the next number. With grid1 and grid2 present, both tries
   * fail and grid3 is returned; with only "Grid2" present, grid1 is returned. Since n names can
   * block at most n candidates, the result never matches an existing lowercased short name.
   */
  public String getAvailableSampleGridName()
  {
    int defaultGridCount = 1;
    List<String> gridList = new ArrayList<>();
    
    String baseGrid = "";
    String gridname = "";
    for (GridObject grid : grids) {
      gridList.add(grid.getShortName().toLowerCase());
    }
    for (int i = 0; i < gridList.size(); i++)
    {
      gridname = baseGrid + "grid" + defaultGridCount++;
      if (!gridList.contains(gridname)) {
        return gridname;
      }
    }
    return baseGrid + "grid" + defaultGridCount;
  }
}
