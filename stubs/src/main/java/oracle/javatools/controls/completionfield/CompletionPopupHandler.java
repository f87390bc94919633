/* Stand-in for the IDE platform's completion popup of a text field: a list of the registered
   providers' completions under the field (Ctrl+Space, or the provider's auto-popup characters);
   Enter or a click completes the text with the chosen one. */
package oracle.javatools.controls.completionfield;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CompletionPopupHandler {
  private final JTextField field;
  private final List<FieldInsightProvider> providers = new ArrayList<>();
  private final JPopupMenu popup = new JPopupMenu();
  private final JList<Object> list = new JList<>();
  private FieldInsightProvider shown;

  CompletionPopupHandler(JTextField field) {
    this.field = field;
    popup.setFocusable(false);
    popup.add(new JScrollPane(list));
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        complete();
      }
    });
    field.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown()) {
          setInsightVisible(true);
          e.consume();
        } else if (isInsightVisible()) {
          int size = list.getModel().getSize();
          if (e.getKeyCode() == KeyEvent.VK_DOWN && size > 0) {
            list.setSelectedIndex(Math.min(size - 1, list.getSelectedIndex() + 1));
            e.consume();
          } else if (e.getKeyCode() == KeyEvent.VK_UP && size > 0) {
            list.setSelectedIndex(Math.max(0, list.getSelectedIndex() - 1));
            e.consume();
          } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            complete();
            e.consume();
          } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            setInsightVisible(false);
            e.consume();
          }
        }
      }

      public void keyTyped(KeyEvent e) {
        for (FieldInsightProvider p : providers) {
          if (p.isAutoPopupChar(e.getKeyChar())) {
            SwingUtilities.invokeLater(() -> setInsightVisible(true));
          }
        }
      }
    });
  }

  public void registerInsightProvider(FieldInsightProvider provider) {
    providers.add(provider);
  }

  public void unregisterInsightProvider(FieldInsightProvider provider) {
    providers.remove(provider);
  }

  public void setAlignWithField(boolean align) {
  }

  public boolean isInsightVisible() {
    return popup.isVisible();
  }

  /** Shows the completions at the caret (none: nothing is shown), or hides them. */
  public void setInsightVisible(boolean visible) {
    if (!visible) {
      popup.setVisible(false);
      return;
    }
    int pos = field.getCaretPosition();
    for (FieldInsightProvider p : providers) {
      if (p.handlesInsight(field.getDocument(), pos)) {
        Object[] data = p.getInsightData(field.getDocument(), pos);
        if (data != null && data.length > 0 && field.isShowing()) {
          shown = p;
          list.setListData(data);
          list.setCellRenderer(p.getCellRenderer());
          list.setSelectedIndex(0);
          popup.setPopupSize(Math.max(field.getWidth(), 150), Math.min(200, 20 + 18 * data.length));
          popup.show(field, 0, field.getHeight());
          return;
        }
      }
    }
  }

  private void complete() {
    Object value = list.getSelectedValue();
    popup.setVisible(false);
    if (value != null && shown != null) {
      shown.completeInsight(field.getDocument(), field.getCaretPosition(), value);
    }
  }
}
