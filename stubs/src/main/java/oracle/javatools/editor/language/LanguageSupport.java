/* Stand-in for the IDE platform's LanguageSupport: what an editor knows of its content's language
   (how its lines are styled, its braces, words and indents). */
package oracle.javatools.editor.language;

import oracle.javatools.editor.BasicDocument;

public interface LanguageSupport {
  default void install(BasicDocument doc) {
  }

  default void deinstall() {
  }

  default BasicDocument getDocument() {
    return null;
  }

  default Object getProperty(String key) {
    return null;
  }

  default DocumentRenderer getDocumentRenderer() {
    return null;
  }

  default BraceProvider getBraceProvider() {
    return null;
  }

  default WordLocator getWordLocator() {
    return null;
  }

  default SmartIndentProvider getSmartIndentProvider() {
    return null;
  }
}
