/* Stand-in for the IDE platform's DBUIResourceHelper: labels the controls of a database UI panel
   (the label's text and mnemonic, the control it names) and names each control after the panel. */
package oracle.ideimpl.db;

import javax.swing.JComponent;
import javax.swing.JLabel;

import oracle.ide.util.ResourceUtils;

public class DBUIResourceHelper {
  private final String panelName;

  public DBUIResourceHelper(String panelName) {
    this.panelName = panelName;
  }

  public void resLabel(JLabel label, JComponent component, String text, String name) {
    ResourceUtils.resLabel(label, component, text);
    component.setName(panelName + "." + name);
  }
}
