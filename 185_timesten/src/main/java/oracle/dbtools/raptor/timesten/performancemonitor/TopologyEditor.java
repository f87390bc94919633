/*
 * Editor that shows the grid topology for the connection held by its context's TopologyNode, with
 * editor scrolling turned off.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import java.awt.Component;

import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.dbtools.raptor.timesten.performancemonitor.distribution.TopologyInfoSplitPane;

@SuppressWarnings("serial")
public class TopologyEditor extends TTBaseEditor
{
  JFXTopologyPane topologyPane;

  /**
   * Editor for viewing the grid topology
   */
  public TopologyEditor()
  {
    super();
    init();
  }

  @Override
  protected void init()
  {
    // disable editor scrolling
    setEditorAttribute("scrollable", false);
  }

  @Override
  public Component getGUI()
  {
    // The pane is built on the first call and reused afterwards; the context node must be a
    // TopologyNode.
    if (topologyPane == null)
    {
      TopologyNode perfNode = (TopologyNode)getContext().getNode();
      topologyPane = new JFXTopologyPane(perfNode.getConnection());
    }
    return topologyPane;
  }

  /**
   * Left empty, so an update request does not reload the pane.
   */
  @Override
  public void updateContent()
  {
  }
  
  public TopologyInfoSplitPane getTopologyPane(){
    return topologyPane.getTopologyPane();
  }
}
