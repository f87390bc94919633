/*
 * Editor add-in that ties TopologyEditor to topology nodes.
 */
package oracle.dbtools.raptor.timesten.performancemonitor;

import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class TopologyAddin extends EditorAddin
{

  public Class getEditorClass()
  {
    return TopologyEditor.class;
  }

  /**
   * Weight 0.6 claims TOPOLOGY nodes; NaN declines everything else, including PERFORMANCE nodes.
   */
  public float getEditorWeight(Element element)
  {
    if (element instanceof TopologyNode)
    {
      TopologyNode node = (TopologyNode)element;
      if (node.getType() == TopologyNode.Type.TOPOLOGY)
      {
        return 0.6f;
      }
    }
    return Float.NaN;
  }

  public MenuSpec getMenuSpecification()
  {
    return new MenuSpec("Grid Topology", null, null);
  }
}
