/* Stand-in for the IDE platform's BasicDocument: the Swing document of a text buffer, with line
   lookups and the language support of its content. */
package oracle.javatools.editor;

import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.LanguageSupport;

public class BasicDocument extends PlainDocument {
  private final TextBuffer buffer;
  private LanguageSupport languageSupport;

  /** A document with a text buffer of its own. */
  public BasicDocument() {
    this((TextBuffer) null);
  }

  /** The document of buffer (a buffer makes its document with this); null makes a buffer of its own. */
  public BasicDocument(TextBuffer buffer) {
    this.buffer = buffer != null ? buffer : new TextBuffer(this);
  }

  /** A document of its own for text of the named kind (e.g. "foo.plsql"). */
  public BasicDocument(String name) {
    this((TextBuffer) null);
    putProperty(TitleProperty, name);
  }

  /**
   * A document for text of the named kind over the text of buffer (a node's): both read and
   * write the same text; the node reads what is typed here.
   */
  public BasicDocument(String name, TextBuffer buffer) {
    super(buffer.getDocument().getContent());
    this.buffer = buffer;
    putProperty(TitleProperty, name);
  }

  /** One line element a line of the content (a buffer's text is there already when the document is made over it). */
  @Override
  protected AbstractElement createDefaultRoot() {
    BranchElement map = (BranchElement) createBranchElement(null, null);
    String text = "\n";
    try {
      text = getContent().getString(0, getContent().length());
    } catch (javax.swing.text.BadLocationException e) {
      // the content's own length
    }
    java.util.List<Element> lines = new java.util.ArrayList<>();
    for (int start = 0, end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
      lines.add(createLeafElement(map, null, start, end + 1));
    }
    map.replace(0, 0, lines.toArray(new Element[0]));
    return map;
  }

  /** The lines of the document. */
  public oracle.javatools.buffer.LineMap getLineMap() {
    return new oracle.javatools.buffer.LineMap() {
      public int getLineCount() { return BasicDocument.this.getLineCount(); }
      public int getLineStartOffset(int line) { return BasicDocument.this.getLineStartOffset(line); }
      public int getLineEndOffset(int line) { return BasicDocument.this.getLineEndOffset(line); }
      public int getLineFromOffset(int offset) { return BasicDocument.this.getLineFromOffset(offset); }
    };
  }

  public TextBuffer getTextBuffer() { return buffer; }
  public LanguageSupport getLanguageSupport() { return languageSupport; }

  /** The renderer of the document's language support; plain text has one that styles nothing. */
  public oracle.javatools.editor.language.DocumentRenderer getDocumentRenderer() {
    oracle.javatools.editor.language.DocumentRenderer r = languageSupport == null ? null : languageSupport.getDocumentRenderer();
    return r != null ? r : PLAIN;
  }

  private static final oracle.javatools.editor.language.DocumentRenderer PLAIN = new oracle.javatools.editor.language.DocumentRenderer() {
    public oracle.javatools.editor.language.StyledFragmentsList renderLines(int startLine, int endLine) {
      return new oracle.javatools.editor.language.StyledFragmentsList();
    }
    public void calculateDamage(javax.swing.event.DocumentEvent event, oracle.javatools.editor.language.NumberRange lines) { }
    public void notifyUpdate(javax.swing.event.DocumentEvent event) { }
    public void recycleFragmentsList(oracle.javatools.editor.language.StyledFragmentsList list) { }
  };
  /** A support bound to one document (an AbstractLanguageSupport) is bound to this one. */
  public void setLanguageSupport(LanguageSupport ls) {
    languageSupport = ls;
    if (ls instanceof oracle.javatools.editor.language.AbstractLanguageSupport) {
      ls.install(this);
    }
  }

  public int getLineCount() {
    return getDefaultRootElement().getElementCount();
  }

  /** The offset the line starts at; the length of the text for the line after the last. */
  public int getLineStartOffset(int line) {
    Element e = getDefaultRootElement().getElement(line);
    return e == null ? getLength() : e.getStartOffset();
  }

  public int getLineEndOffset(int line) {
    Element e = getDefaultRootElement().getElement(line);
    return e == null ? getLength() : e.getEndOffset();
  }

  public int getLineFromOffset(int offset) {
    return getDefaultRootElement().getElementIndex(offset);
  }
}
