/* Stand-in for the IDE platform's EditorStatusBar: the line and column of an editor's caret and
   its insert mode, shown under the editor. */
package oracle.ide.ceditor;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CaretListener;

import oracle.javatools.editor.BasicEditorPane;

public class EditorStatusBar extends JPanel implements oracle.javatools.editor.plugins.EditorPlugin {
  private static final long serialVersionUID = 1L;
  private final JLabel position = new JLabel(" ");
  private BasicEditorPane pane;
  private final transient CaretListener caretListener = e -> update();

  public EditorStatusBar() {
    super(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    add(position);
  }

  /** The cells the bar shows (the caret's line and column), for the main window's status bar. */
  public javax.swing.JComponent[] getStatusBarCells() {
    return new javax.swing.JComponent[] { position };
  }

  public void setEditorPane(BasicEditorPane pane) {
    if (this.pane != null) {
      this.pane.removeCaretListener(caretListener);
    }
    this.pane = pane;
    if (pane != null) {
      pane.addCaretListener(caretListener);
      update();
    }
  }

  public void install(BasicEditorPane pane) {
    setEditorPane(pane);
  }

  public void deinstall(BasicEditorPane pane) {
    setEditorPane(null);
  }

  public void propertyChange(java.beans.PropertyChangeEvent e) {
  }

  private void update() {
    int offset = pane.getCaretPosition();
    int line = pane.getLineFromOffset(offset);
    position.setText((line + 1) + " : " + (offset - pane.getLineStartOffset(line) + 1));
  }
}
