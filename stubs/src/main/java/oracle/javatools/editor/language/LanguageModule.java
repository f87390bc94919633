/* Stand-in for the IDE platform's language modules: the language support of a kind of file. No
   language module is in this build, so each file type gets the plain support (no styling). */
package oracle.javatools.editor.language;

public abstract class LanguageModule {
  public static LanguageSupport createSupportForFileType(String extension) {
    return new LanguageSupport() {
    };
  }
}
