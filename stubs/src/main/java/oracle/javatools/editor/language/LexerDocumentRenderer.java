/* Stand-in for the IDE platform's LexerDocumentRenderer: styles a document's lines through the
   block renderer of its language support. */
package oracle.javatools.editor.language;

import javax.swing.event.DocumentEvent;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;

/**
 * Renders lines through a lazily made block renderer over their offsets; damage, update and
 * recycle calls do nothing.
 */
public abstract class LexerDocumentRenderer implements DocumentRenderer {
  private final LanguageSupport support;
  private BlockRenderer blockRenderer;

  protected LexerDocumentRenderer(LanguageSupport support) {
    this.support = support;
  }

  protected abstract BlockRenderer createBlockRenderer();

  protected TextBuffer getTextBuffer() {
    return support.getDocument().getTextBuffer();
  }

  public StyledFragmentsList renderLines(int startLine, int endLine) {
    if (blockRenderer == null) {
      blockRenderer = createBlockRenderer();
    }
    BasicDocument doc = support.getDocument();
    StyledFragmentsList list = new StyledFragmentsList();
    blockRenderer.renderBlock(doc.getLineStartOffset(startLine), doc.getLineEndOffset(endLine), list);
    return list;
  }

  public void calculateDamage(DocumentEvent event, NumberRange lines) {
  }

  public void notifyUpdate(DocumentEvent event) {
  }

  public void recycleFragmentsList(StyledFragmentsList list) {
  }
}
