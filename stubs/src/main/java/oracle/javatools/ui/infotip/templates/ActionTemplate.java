/* Stand-in for the IDE platform's info tip template: an icon, a title, the content and actions. */
package oracle.javatools.ui.infotip.templates;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ActionTemplate {
  private final String title;
  private final JComponent content;

  public ActionTemplate(Icon icon, String title, JComponent content, Action[] actions) {
    this.title = title;
    this.content = content;
  }

  public String getTitle() {
    return title;
  }

  public JComponent getContent() {
    return content;
  }
}
