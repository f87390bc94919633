package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.PhysicalGroupObject;

/**
 * Shuttle panel to select one or more physical groups.
 */
public class SelectPhysicalGroupsPanel extends JPanel
{
  private ShuttlePanel<PhysicalGroupObject> pgs;
  private GridObject grid;

  /**
   * Constructor
   */
  public SelectPhysicalGroupsPanel(GridObject grid)
  {
    this.grid = grid;
    initGUI();
  }

  /**
   * Initialize the GUI
   */
  public void initGUI()
  {
    this.setLayout(new GridBagLayout());
    pgs = new ShuttlePanel<PhysicalGroupObject>(Messages.getString("TimesTenGrid.physicalGroups"), Messages.getString("TimesTenGrid.Available"), Messages.getString("TimesTenGrid.selected"));
    // Drops the sixth component of the shuttle control; this index depends on the child layout of
    // ShuttlePanel.
    pgs.getShuttle().remove(5);
    add(pgs,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(3, 10, 0, 10), 0, 0));
  }
  
  /**
   * Set the available/selected physical groups based on specified groups 
   * @param selected the physical groups that have been selected
   */
  public void setSelection(List<PhysicalGroupObject> selected)
  {
    List<PhysicalGroupObject> available = new ArrayList<PhysicalGroupObject>();
    // Available groups keep the order given by the grid, minus the selected ones; matching relies
    // on PhysicalGroupObject equality.
    for (PhysicalGroupObject pg : grid.getPhysicalGroups())
    {
      if (!selected.contains(pg))
      {
        available.add(pg);
      }
    }
    pgs.setFromList(available);
    // The given list goes straight to the right side; selected groups the grid does not know are
    // still shown.
    pgs.setToList(selected);
  }
  
  /**
   * Get list of selected physical groups
   * @return list of physical groups
   */
  public List<PhysicalGroupObject> getSelected()
  {
    return pgs.getToList();
  }
}
