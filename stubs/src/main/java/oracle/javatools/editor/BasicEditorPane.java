/* Stand-in for the IDE platform's BasicEditorPane: a plain-text editor pane. */
package oracle.javatools.editor;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

public class BasicEditorPane extends JEditorPane {
  public BasicEditorPane() {
    this(new BasicDocument());
  }

  public BasicEditorPane(Document doc) {
    setContentType("text/plain");
    setDocument(doc);
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
  }

  public void installPlugin(oracle.javatools.editor.plugins.LineHighlightPlugin plugin) {
    plugin.install(this);
  }

  public void installPlugin(oracle.javatools.editor.plugins.EditorPlugin plugin) {
    plugin.install(this);
  }

  /** A protected pane shows its text but takes no edits. */
  public void setProtected(boolean p) {
    setEditable(!p);
  }

  public int getCaretLine() {
    return getDocument().getDefaultRootElement().getElementIndex(getCaretPosition());
  }
}
