/* Stand-in for the IDE platform's DocumentRenderer: styles a document's lines, and learns of its
   changes. */
package oracle.javatools.editor.language;

import javax.swing.event.DocumentEvent;

public interface DocumentRenderer {
  StyledFragmentsList renderLines(int startLine, int endLine);

  void calculateDamage(DocumentEvent event, NumberRange lines);

  void notifyUpdate(DocumentEvent event);

  void recycleFragmentsList(StyledFragmentsList list);
}
