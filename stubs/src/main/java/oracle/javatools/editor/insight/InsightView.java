/* Stand-in for the IDE platform's InsightView: the component an insight's popup shows. */
package oracle.javatools.editor.insight;

import javax.swing.JComponent;

public interface InsightView {
  JComponent getComponent();

  void setData(InsightData data);

  /** Selects the entry chosen at first. */
  void selectDefault();

  /** Puts the selection into the text of the insight's editor; true when it did. */
  boolean complete(Insight insight);

  /** Moves the selection by delta entries. */
  void moveSelection(int delta);
}
