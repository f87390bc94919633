/* Stand-in for the IDE platform's ColumnsTabsPanel: the tabs of a table editor's selected column
   (its name and data type; its nullability and default), in a tabbed panel. */
package oracle.ideimpl.db.panels.table;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.ideimpl.db.panels.DBTabbedPanel;
import oracle.javatools.db.Column;

public class ColumnsTabsPanel extends JPanel {
  private final JLabel properties = new JLabel();
  private final JLabel defaults = new JLabel();

  public ColumnsTabsPanel() {
    super(new BorderLayout());
    DBTabbedPanel tabs = new DBTabbedPanel();
    tabs.getTabbedPane().addTab("Column Properties", properties);
    tabs.getTabbedPane().addTab("Default", defaults);
    add(tabs, BorderLayout.CENTER);
  }

  /** Shows the column (none: null). */
  public void setColumn(Column c) {
    properties.setText(c == null ? "" : c.getName() + " " + c.getDataTypeText());
    defaults.setText(c == null ? "" : (c.isNotNull() ? "NOT NULL " : "") + (c.getDefaultValue() == null ? "" : "DEFAULT " + c.getDefaultValue()));
  }
}
