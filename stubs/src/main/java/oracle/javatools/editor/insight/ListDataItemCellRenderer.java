/* Stand-in for the IDE platform's ListDataItemCellRenderer: shows a list insight's entries with
   their icon and display text. */
package oracle.javatools.editor.insight;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ListDataItemCellRenderer extends DefaultListCellRenderer {
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
    super.getListCellRendererComponent(list, value instanceof ListDataItem ? ((ListDataItem) value).getDisplayText() : value,
        index, selected, focus);
    if (value instanceof ListDataItem) {
      setIcon(((ListDataItem) value).getIcon());
    }
    return this;
  }
}
