/* Stand-in for the IDE platform's OffsetNavigationPoint: a range of text (offset and length) in
   the editor of a context; going there selects it. */
package oracle.ide.ceditor;

import oracle.ide.Context;
import oracle.ide.navigation.NavigationPoint;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class OffsetNavigationPoint implements NavigationPoint {
  private final Context context;
  private final int offset;
  private final int length;
  private Class<?> preferredEditorType;

  public OffsetNavigationPoint(Context context, int offset, int length) {
    this.context = context;
    this.offset = offset;
    this.length = length;
  }

  public void setPreferredEditorType(Class<?> type) {
    preferredEditorType = type;
  }

  public void navigate() {
    BasicEditorPane pane = null;
    if (context.getView() instanceof BasicEditorPaneContainer) {
      pane = ((BasicEditorPaneContainer) context.getView()).getFocusedEditorPane();
    } else if (context.getView() instanceof CodeEditor) {
      pane = ((CodeEditor) context.getView()).getFocusedEditorPane();
    }
    if (pane != null) {
      int start = Math.min(offset, pane.getDocument().getLength());
      pane.setCaretPositionCenter(start);
      pane.moveCaretPosition(Math.min(start + length, pane.getDocument().getLength()));
      pane.requestFocusInWindow();
    }
  }
}
