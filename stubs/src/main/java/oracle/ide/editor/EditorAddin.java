/* Stand-in for the IDE platform's EditorAddin: an addin that contributes a kind of editor, named
   in menus by its menu specification. */
package oracle.ide.editor;

import oracle.ide.Addin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;

public abstract class EditorAddin implements Addin {
  public MenuSpec getMenuSpecification() {
    return null;
  }

  /** Nothing to start by default: the host opens an addin's editor when asked for its kind. */
  public void initialize() {
  }

  /** The kind of editor the addin contributes. */
  public Class getEditorClass() {
    return null;
  }

  /** How strongly the addin's editor wants to open the element; 0 when it does not. */
  public float getEditorWeight(Element element) {
    return 0f;
  }

  /** An attribute the addin declares about its editors; none by default. */
  public Object getAttribute(Object attributeName) {
    return null;
  }

  /** Whether a second editor of this kind may be opened on the same element. */
  public boolean isDuplicable() {
    return true;
  }

  /** Whether the host reopens this kind of editor when it starts again. */
  public boolean restoreAtStartup() {
    return true;
  }
}
