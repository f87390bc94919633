/* Stand-in for the IDE platform's find bar of an editor pane: a field whose text is searched in
   the pane (Enter finds the next match). */
package oracle.ide.ceditor.find;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.javatools.editor.BasicEditorPane;

public class BasicFindToolbarController extends AbstractFindToolbarController {
  private final BasicEditorPane editor;
  private final JPanel toolbars = new JPanel();
  private final JTextField field = new JTextField(20);

  public BasicFindToolbarController(BasicEditorPane editor, boolean canReplace, boolean showOptions) {
    super(editor);
    this.editor = editor;
    toolbars.setLayout(new BoxLayout(toolbars, BoxLayout.Y_AXIS));
    JPanel find = new JPanel(new FlowLayout(FlowLayout.LEFT));
    find.setLayout(new BoxLayout(find, BoxLayout.X_AXIS));
    find.add(new JLabel("Find: "));
    find.add(field);
    field.addActionListener(e -> findNext());
    toolbars.add(find);
    toolbars.setVisible(false);
  }

  public JComponent getToolbarsComponent() {
    return toolbars;
  }

  public void setFindShowing(boolean showing) {
    toolbars.setVisible(showing);
    if (showing) {
      field.requestFocusInWindow();
    }
  }

  /** Selects the next match of the field's text after the caret (wrapping to the start). */
  public boolean findNext() {
    String text = editor.getText();
    String what = field.getText();
    if (what.isEmpty()) {
      return false;
    }
    int at = text.indexOf(what, editor.getSelectionEnd());
    if (at < 0) {
      at = text.indexOf(what);
    }
    if (at >= 0) {
      editor.select(at, at + what.length());
    }
    return at >= 0;
  }
}
