/* Stand-in for the IDE platform's ListInsightData: insight data shown as a list to choose from. */
package oracle.javatools.editor.insight;

import javax.swing.ListModel;

public interface ListInsightData extends InsightData {
  ListModel getListModel();

  Object[] getData();

  /** The entries that match what is typed at the caret. */
  Object[] getMatchingData();

  int getMatchingDataCount();

  /** The entry chosen at first, or null. */
  Object getDefault();

  /** Puts the chosen entry into the text; true when it did. */
  boolean complete(Object selected);

  /** Completes what all matching entries share. */
  void partialComplete();
}
