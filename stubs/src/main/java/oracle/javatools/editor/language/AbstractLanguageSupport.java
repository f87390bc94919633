/* Stand-in for the IDE platform's AbstractLanguageSupport: a language support bound to one document,
   with the document renderer and brace provider its language makes. */
package oracle.javatools.editor.language;

import oracle.javatools.editor.BasicDocument;

public abstract class AbstractLanguageSupport implements LanguageSupport {
  private BasicDocument document;
  private DocumentRenderer renderer;
  private BraceProvider braces;

  public void install(BasicDocument doc) {
    document = doc;
  }

  public void deinstall() {
    document = null;
  }

  public BasicDocument getDocument() {
    return document;
  }

  public OffsetDescriptionProvider getOffsetDescriptionProvider() {
    return null;
  }

  /** The renderer of the language (none: plain text). */
  protected DocumentRenderer createDocumentRenderer() {
    return null;
  }

  public DocumentRenderer getDocumentRenderer() {
    if (renderer == null) {
      renderer = createDocumentRenderer();
    }
    return renderer;
  }

  /** The brace provider of the language (none: the host matches brackets by their characters). */
  protected BraceProvider createBraceProvider() {
    return null;
  }

  public BraceProvider getBraceProvider() {
    if (braces == null) {
      braces = createBraceProvider();
    }
    return braces;
  }
}
