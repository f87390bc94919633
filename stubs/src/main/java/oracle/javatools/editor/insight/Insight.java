/* Stand-in for the IDE platform's Insight: a code insight (completion popup) of an editor pane. */
package oracle.javatools.editor.insight;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

public interface Insight {
  BasicEditorPane getEditorPane();

  BasicDocument getDocument();

  /** The caret's offset in the editor. */
  int getCaretPosition();

  /** The editor's text, to read from another thread. */
  ReadTextBuffer getTextBuffer();

  void showInsight(boolean wasAutoInvoked);

  void hideInsight();
}
