/* Stand-in for the IDE platform's BasicEditorPane: a plain-text editor pane that draws a tab as
   the editor properties' tab size. */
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
    follow(new java.lang.ref.WeakReference<>(this));
  }

  /** Redraws the pane when the tab size changes, as long as the pane is in use. */
  private static void follow(java.lang.ref.WeakReference<BasicEditorPane> self) {
    EditorProperties.getProperties().addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent e) {
        BasicEditorPane pane = self.get();
        if (pane == null) {
          EditorProperties.getProperties().removePropertyChangeListener(this);
        } else if (TAB_SIZE.equals(e.getPropertyName())) {
          javax.swing.SwingUtilities.invokeLater(pane::applyTabSize);
        }
      }
    });
  }

  private static final String TAB_SIZE = "tab-size";

  @Override
  public void setDocument(Document doc) {
    super.setDocument(doc);
    applyTabSize();
  }

  /** Draws a tab as the editor properties' tab size. */
  private void applyTabSize() {
    Object size = EditorProperties.getProperties().getProperty(TAB_SIZE);
    Document doc = getDocument();
    if (size instanceof Number && doc != null) {
      doc.putProperty(javax.swing.text.PlainDocument.tabSizeAttribute, ((Number) size).intValue());
      revalidate();
      repaint();
    }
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
