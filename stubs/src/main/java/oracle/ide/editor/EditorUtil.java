/* Stand-in for the IDE platform's EditorUtil: opens a node in its default editor through the editor manager. */
package oracle.ide.editor;

import oracle.ide.Context;
import oracle.ide.model.Node;

public final class EditorUtil {
  private EditorUtil() {
  }

  public static Editor openDefaultEditorInFrame(Node node) {
    return EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node)));
  }
}
