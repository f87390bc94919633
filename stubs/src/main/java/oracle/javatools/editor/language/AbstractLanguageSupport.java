/* Stand-in for the IDE platform's AbstractLanguageSupport: a language support bound to one document. */
package oracle.javatools.editor.language;

import oracle.javatools.editor.BasicDocument;

public abstract class AbstractLanguageSupport implements LanguageSupport {
  private BasicDocument document;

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
}
