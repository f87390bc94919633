/* Stand-in for the IDE platform's TableWithTabbedChildSplitPane: a table above, the tabs of its
   selected row below (the tabs are the split pane's first component after its divider). */
package oracle.ideimpl.db.panels;

import java.awt.Component;

import javax.swing.JSplitPane;

public class TableWithTabbedChildSplitPane extends JSplitPane {
  public TableWithTabbedChildSplitPane(Component table, Component tabs) {
    super(JSplitPane.VERTICAL_SPLIT);
    setBottomComponent(tabs);
    setTopComponent(table);
    setResizeWeight(1);
  }
}
