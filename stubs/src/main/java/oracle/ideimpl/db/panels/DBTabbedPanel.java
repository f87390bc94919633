/* Stand-in for the IDE platform's DBTabbedPanel: a panel whose one component is a tabbed pane. */
package oracle.ideimpl.db.panels;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DBTabbedPanel extends JPanel {
  private final JTabbedPane tabs = new JTabbedPane();

  public DBTabbedPanel() {
    super(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
  }

  public JTabbedPane getTabbedPane() {
    return tabs;
  }
}
