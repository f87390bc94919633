/*
 * Registers ShellEditor with the IDE editor framework under a "Scaleout Shell" menu entry.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import oracle.dbtools.raptor.timesten.grid.navigator.AbstractNode;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public class ShellEditorAddin extends EditorAddin {
  @Override
  public Class getEditorClass() {
    return ShellEditor.class;
  }

  @Override
  public MenuSpec getMenuSpecification() {
    return new MenuSpec("Scaleout Shell", null, null);
  }

  @Override
  public float getEditorWeight(Element element) {
    if (element instanceof AbstractNode) {
      // The weight is 0.5 only for navigator nodes that report being a shell node, and NaN for all
      // other elements.
      return ((AbstractNode) element).isShellNode() ? 0.5f : Float.NaN;
    }
    return Float.NaN;
  }
}
