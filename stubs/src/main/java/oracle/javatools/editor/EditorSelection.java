/* Stand-in for the IDE platform's EditorSelection: how a caret selects in an editor pane (the
   usual run of text, or a block of columns). */
package oracle.javatools.editor;

public abstract class EditorSelection {
  private BasicEditorPane pane;

  public void install(BasicEditorPane pane) {
    this.pane = pane;
  }

  public void deinstall() {
    pane = null;
  }

  public BasicEditorPane getEditorPane() {
    return pane;
  }

  /** Whether the selection works in the pane. */
  public boolean canSupportEditor(BasicEditorPane pane) {
    return true;
  }
}
