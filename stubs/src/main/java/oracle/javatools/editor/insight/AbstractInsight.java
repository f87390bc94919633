/* Stand-in for the IDE platform's AbstractInsight: the completion popup of an editor pane. Ctrl+Space
   shows it; a trigger character typed shows it after the pane's "completion-popup-delay" (unless
   "completion-enable-autopopup" is off). Up and Down move in it, Enter or Tab puts the choice into
   the text, Escape closes it, and so does a list left with no matching entry. The provider's data is computed off the Swing thread. */
package oracle.javatools.editor.insight;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractInsight implements EditorPlugin, Insight {
  private static final String SHOW = "insight-show";
  private BasicEditorPane editor;
  private JWindow popup;
  private InsightView view;
  private Timer timer;
  private volatile int request;

  private final KeyAdapter keys = new KeyAdapter() {
    @Override
    public void keyPressed(KeyEvent e) {
      if (popup == null || !popup.isVisible() || view == null) {
        return;
      }
      switch (e.getKeyCode()) {
        case KeyEvent.VK_DOWN: view.moveSelection(1); e.consume(); break;
        case KeyEvent.VK_UP: view.moveSelection(-1); e.consume(); break;
        case KeyEvent.VK_PAGE_DOWN: view.moveSelection(10); e.consume(); break;
        case KeyEvent.VK_PAGE_UP: view.moveSelection(-10); e.consume(); break;
        case KeyEvent.VK_ENTER:
        case KeyEvent.VK_TAB:
          e.consume();
          hideInsight();
          handleCompleteCommand(editor);
          break;
        case KeyEvent.VK_ESCAPE: hideInsight(); e.consume(); break;
        default:
      }
    }

    @Override
    public void keyTyped(final KeyEvent e) {
      final char c = e.getKeyChar();
      if (c == KeyEvent.CHAR_UNDEFINED || c < ' ' || e.isControlDown() || e.isAltDown()) {
        return;
      }
      SwingUtilities.invokeLater(() -> {
        if (editor != null) {
          characterTyped(editor, editor.getCaretPosition(), c);
        }
      });
    }
  };

  public void install(BasicEditorPane pane) {
    editor = pane;
    pane.addKeyListener(keys);
    pane.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), SHOW);
    pane.getActionMap().put(SHOW, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        showInsight(false);
      }
    });
  }

  public void deinstall(BasicEditorPane pane) {
    hideInsight();
    pane.removeKeyListener(keys);
    pane.getActionMap().remove(SHOW);
    editor = null;
  }

  public void propertyChange(PropertyChangeEvent e) {
  }

  /** A character was typed at offset: a trigger character shows the popup after the delay. */
  public void characterTyped(BasicEditorPane pane, int offset, char c) {
    boolean auto = !Boolean.FALSE.equals(pane.getProperty("completion-enable-autopopup"));
    if (popup != null && popup.isVisible()) {
      showInsight(true);
    } else if (auto && isInsightTriggerChar(c)) {
      Object d = pane.getProperty("completion-popup-delay");
      int delay = d instanceof Integer && (Integer) d > 0 ? (Integer) d : 300;
      if (timer != null) {
        timer.stop();
      }
      timer = new Timer(delay, e -> showInsight(true));
      timer.setRepeats(false);
      timer.start();
    }
  }

  public boolean isInsightTriggerChar(char c) {
    return false;
  }

  protected InsightProvider createInsightProvider() {
    return null;
  }

  protected InsightProvider createSmartInsightProvider() {
    return null;
  }

  protected boolean isAutomaticPartialComplete(InsightData data) {
    return false;
  }

  /** Puts the view's choice into the text. */
  protected boolean handleCompleteCommand(BasicEditorPane pane) {
    return view != null && view.complete(this);
  }

  /** Computes the provider's data in the background, then shows it under the caret (or hides the popup: no data, or a list with no matching entry). */
  public void showInsight(boolean wasAutoInvoked) {
    final InsightProvider provider = createInsightProvider();
    final BasicEditorPane pane = editor;
    if (provider == null || pane == null) {
      return;
    }
    final int mine = ++request;
    Thread t = new Thread(() -> {
      final InsightData data = provider.getInsightData(pane);
      SwingUtilities.invokeLater(() -> {
        if (mine != request || editor != pane) {
          return;
        }
        view = provider.getInsightView();
        if (data == null || view == null || data instanceof ListInsightData && ((ListInsightData) data).getMatchingDataCount() == 0) {
          hideInsight();
          return;
        }
        view.setData(data);
        popUp(pane);
      });
    }, "insight");
    t.setDaemon(true);
    t.start();
  }

  private void popUp(BasicEditorPane pane) {
    if (!pane.isShowing()) {
      return;
    }
    if (popup == null || popup.getOwner() != SwingUtilities.getWindowAncestor(pane)) {
      popup = new JWindow(SwingUtilities.getWindowAncestor(pane));
      popup.setFocusableWindowState(false);
    }
    popup.getContentPane().removeAll();
    popup.getContentPane().add(view.getComponent());
    popup.pack();
    try {
      Rectangle r = pane.modelToView(pane.getCaretPosition());
      Point p = new Point(r.x, r.y + r.height);
      SwingUtilities.convertPointToScreen(p, pane);
      popup.setLocation(p);
    } catch (BadLocationException e) {
      popup.setLocationRelativeTo(pane);
    }
    popup.setVisible(true);
  }

  public void hideInsight() {
    ++request;
    if (popup != null) {
      popup.setVisible(false);
    }
  }

  public BasicEditorPane getEditorPane() {
    return editor;
  }

  public BasicDocument getDocument() {
    return editor == null ? null : (BasicDocument) editor.getDocument();
  }

  public int getCaretPosition() {
    return editor == null ? 0 : editor.getCaretPosition();
  }

  public ReadTextBuffer getTextBuffer() {
    return getDocument() == null ? null : getDocument().getTextBuffer();
  }
}
