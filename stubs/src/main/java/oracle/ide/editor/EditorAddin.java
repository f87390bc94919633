/* Stand-in for the IDE platform's EditorAddin: an addin that contributes a kind of editor, named
   in menus by its menu specification. */
package oracle.ide.editor;

import oracle.ide.Addin;
import oracle.ide.util.MenuSpec;

public abstract class EditorAddin implements Addin {
  public MenuSpec getMenuSpecification() {
    return null;
  }
}
