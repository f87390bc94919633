/* Stand-in for the IDE platform's BasicCaret: the editor pane's caret with the selection it makes. */
package oracle.javatools.editor;

import javax.swing.text.DefaultCaret;

public class BasicCaret extends DefaultCaret {
  private static final long serialVersionUID = 1L;
  private transient EditorSelection selection = new EditorSelectionWrap();

  public EditorSelection getEditorSelection() {
    return selection;
  }

  public void setEditorSelection(EditorSelection selection) {
    this.selection = selection;
  }
}
