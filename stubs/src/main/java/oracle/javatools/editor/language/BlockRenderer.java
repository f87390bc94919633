/* Stand-in for the IDE platform's BlockRenderer: styles a block (a range) of a document's text. */
package oracle.javatools.editor.language;

public interface BlockRenderer {
  /** Adds the styled runs of the text from start to end (exclusive) to list. */
  void renderBlock(int start, int end, StyledFragmentsList list);
}
