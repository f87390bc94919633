/*
 * Registers InstanceFolderEditor under an "Instances Information" menu entry and offers it with
 * weight 0.5 only for instance-folder navigator nodes, returning Float.NaN for any other element.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class InstanceFolderEditorAddin extends EditorAddin {
    
  @Override
  public Class getEditorClass() {
    return InstanceFolderEditor.class;
  }

  @Override
  public MenuSpec getMenuSpecification() {
    return new MenuSpec("Instances Information", null, null);
  }
  
  @Override
  public float getEditorWeight(Element paramElement) {
              
    return (paramElement instanceof AbstractNode && ((AbstractNode)paramElement).isInstanceFolderNode()) ? 0.5f : Float.NaN;
  }
}
