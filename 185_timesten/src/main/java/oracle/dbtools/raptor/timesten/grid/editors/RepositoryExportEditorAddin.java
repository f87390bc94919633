/*
 * Registers RepositoryExportEditor with the IDE editor framework under an "Export Information"
 * menu entry.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class RepositoryExportEditorAddin extends EditorAddin {
  @Override
  public Class getEditorClass() {
    return RepositoryExportEditor.class;
  }

  @Override
  public MenuSpec getMenuSpecification() {
    return new MenuSpec("Export Information", null, null);
  }

  @Override
  public float getEditorWeight(Element element) {
    if (element instanceof AbstractNode)
      return ((AbstractNode) element).isExportNode() ? 0.5f : Float.NaN;
    return Float.NaN;
  }
}
