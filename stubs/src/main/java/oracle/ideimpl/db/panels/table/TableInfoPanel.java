/* Stand-in for the IDE platform's TableInfoPanel: a panel of a table's details that a table's
   editor shows; a subclass lays out its components. */
package oracle.ideimpl.db.panels.table;

import javax.swing.JPanel;

import oracle.ideimpl.db.DBUILayoutHelper;

public class TableInfoPanel extends JPanel {
  protected void layoutComponents(DBUILayoutHelper helper) {
  }
}
