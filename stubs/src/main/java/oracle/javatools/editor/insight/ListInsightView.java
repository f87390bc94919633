/* Stand-in for the IDE platform's ListInsightView: a list insight's entries in a list. */
package oracle.javatools.editor.insight;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Lists a ListInsightData's matching entries in a scroll pane, selects its default or else the
 * first, and clamps selection moves to the list's ends.
 */
public class ListInsightView extends JList implements InsightView {
  private ListInsightData data;
  private final JScrollPane scroll = new JScrollPane(this);

  public ListInsightView() {
    setCellRenderer(new ListDataItemCellRenderer());
    setFocusable(false);
  }

  public JComponent getComponent() {
    return scroll;
  }

  public void setData(InsightData d) {
    data = d instanceof ListInsightData ? (ListInsightData) d : null;
    DefaultListModel model = new DefaultListModel();
    if (data != null) {
      for (Object o : data.getMatchingData()) {
        model.addElement(o);
      }
    }
    setModel(model);
    selectDefault();
  }

  public ListInsightData getData() {
    return data;
  }

  public void selectDefault() {
    if (getModel().getSize() > 0) {
      Object dflt = data == null ? null : data.getDefault();
      if (dflt != null) {
        setSelectedValue(dflt, true);
      }
      if (getSelectedIndex() < 0) {
        setSelectedIndex(0);
      }
    }
  }

  public boolean complete(Insight insight) {
    Object selected = getSelectedValue();
    return data != null && selected != null && data.complete(selected);
  }

  public void moveSelection(int delta) {
    int n = getModel().getSize();
    if (n > 0) {
      int i = Math.max(0, Math.min(n - 1, getSelectedIndex() + delta));
      setSelectedIndex(i);
      ensureIndexIsVisible(i);
    }
  }
}
