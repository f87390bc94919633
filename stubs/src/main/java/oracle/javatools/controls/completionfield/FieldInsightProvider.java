/* Stand-in for the IDE platform's FieldInsightProvider: the completions a text field offers. */
package oracle.javatools.controls.completionfield;

import javax.swing.ListCellRenderer;
import javax.swing.text.Document;

public interface FieldInsightProvider {
  boolean handlesInsight(Document document, int position);

  Object[] getInsightData(Document document, int position);

  void completeInsight(Document document, int position, Object insight);

  ListCellRenderer getCellRenderer();

  boolean isAutoPopupChar(char ch);
}
