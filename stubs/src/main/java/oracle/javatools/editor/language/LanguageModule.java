/* Stand-in for the IDE platform's language modules: the language support of a kind of file. A module
   made by its addin serves the file types it names; any other type gets the plain support (no styling). */
package oracle.javatools.editor.language;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LanguageModule {
  private static final List<LanguageModule> MODULES = new CopyOnWriteArrayList<>();

  protected LanguageModule() {
    MODULES.add(this);
  }

  /** The file types (e.g. ".sql") the module serves. */
  protected String[] getFileTypes() {
    return new String[0];
  }

  /** A new support of the module's language. */
  protected LanguageSupport createLanguageSupport() {
    return null;
  }

  public static LanguageSupport createSupportForFileType(String extension) {
    for (LanguageModule m : MODULES) {
      if (List.of(m.getFileTypes()).contains(extension)) {
        return m.createLanguageSupport();
      }
    }
    return new LanguageSupport() {
    };
  }
}
