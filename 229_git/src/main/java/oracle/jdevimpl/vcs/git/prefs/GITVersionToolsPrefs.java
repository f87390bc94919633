/*
 * Reads the Git versioning preferences from a map stored under their own key in the IDE
 * preferences; so far only the keep-passphrase flag is read.
 */
package oracle.jdevimpl.vcs.git.prefs;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;

/**
 * The Git settings of the Versioning preferences: whether passphrases are kept with the
 * connections.
 */
public class GITVersionToolsPrefs {
  private static final String DATA_KEY = "oracle.jdeveloper.git.GITVersionToolsPrefs";
  private static final String SAVE_PASS_PHRASE = "save-pass-phrase";

  private final HashStructure _hash;

  private GITVersionToolsPrefs(HashStructure hash) {
    _hash = hash;
  }

  public static GITVersionToolsPrefs getInstance(Preferences prefs) {
    // A fresh wrapper each call over the same stored map, which is created when it is missing.
    return new GITVersionToolsPrefs(prefs.getProperties().getOrCreateHashStructure(DATA_KEY));
  }

  public boolean getSavePassPhrase() {
    // False until the setting has been saved.
    return _hash.getBoolean(SAVE_PASS_PHRASE, false);
  }

}
