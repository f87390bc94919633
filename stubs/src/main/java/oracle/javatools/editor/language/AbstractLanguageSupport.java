/* Stand-in for the IDE platform's AbstractLanguageSupport. */
package oracle.javatools.editor.language;

public abstract class AbstractLanguageSupport implements LanguageSupport {
  public OffsetDescriptionProvider getOffsetDescriptionProvider() {
    return null;
  }
}
