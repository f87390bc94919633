/* Stand-in for the IDE platform's EditorFactory: makes editor panes. */
package oracle.ide.ceditor.keymap;

import oracle.javatools.editor.BasicEditorPane;

public final class EditorFactory {
  private EditorFactory() {
  }

  public static BasicEditorPane createIdeEditorPane() {
    return new BasicEditorPane();
  }
}
