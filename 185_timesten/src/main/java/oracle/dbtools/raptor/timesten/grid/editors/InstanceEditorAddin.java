/*
 * Registers InstanceEditor under an "Instance Information" menu entry and offers it with weight
 * 0.5 for navigator nodes that are instance or management-instance nodes, returning Float.NaN for
 * any other element.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class InstanceEditorAddin extends EditorAddin {
   
  @Override
  public Class getEditorClass() {
    return InstanceEditor.class;
  }
  
  @Override
  public MenuSpec getMenuSpecification() {
    return new MenuSpec("Instance Information", null, null);
  }

  
  @Override
  public float getEditorWeight(Element paramElement) {
              
    return (paramElement instanceof AbstractNode && (((AbstractNode)paramElement).isInstanceNode() || ((AbstractNode)paramElement).isMgmtInstanceNode())) ? 0.5f : Float.NaN;
  }

}
