/* Stand-in for the IDE platform's RichHintLabel: a read-only HTML label whose links run the
   actions registered under their names (a link's href is "http:<name>"); a label, it takes no
   focus (a dialog opening on it left its first field without the focus). */
package oracle.javatools.ui;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;

public class RichHintLabel extends JEditorPane {
  private static final long serialVersionUID = 1L;
  private final Map<String, Action> actions = new HashMap<>();

  public RichHintLabel() {
    super("text/html", "");
    setEditable(false);
    setOpaque(false);
    setFocusable(false);
    putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    setFont(UIManager.getFont("Label.font"));
    addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        String name = e.getDescription() == null ? "" : e.getDescription().replaceFirst("^http:", "");
        Action a = actions.get(name);
        if (a != null) {
          a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, name));
        }
      }
    });
  }

  public void setHtmlText(String html) {
    setText("<html>" + html + "</html>");
  }

  public void registerAction(String name, Action action) {
    actions.put(name, action);
  }
}
