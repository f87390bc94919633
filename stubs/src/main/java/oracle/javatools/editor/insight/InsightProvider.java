/* Stand-in for the IDE platform's InsightProvider: computes an insight's data for the text at the
   caret and gives the view that shows it. */
package oracle.javatools.editor.insight;

import oracle.javatools.editor.BasicEditorPane;

public interface InsightProvider {
  /** The data at the caret, or null when there is nothing to offer. */
  InsightData getInsightData(BasicEditorPane editor);

  /** The data brought up to date after more typing, or null to compute it anew. */
  InsightData updateInsightData(BasicEditorPane editor, InsightData previous);

  InsightView getInsightView();
}
