/*
 * Supplies the French launcher texts through ListResourceBundle, found by ResourceBundle.getBundle
 * via the _fr suffix for French locales such as fr_FR or fr_CA. contents pairs each key constant
 * with its text, and getContents exposes that table for the superclass to index on first lookup.
 */
package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_fr.
 * This is the French version of LauncherBundle.
 *
 * @hidden
 */
public class LauncherBundle_fr extends ListResourceBundle {
  /**
   * Each constant's value is its own name, and that value is the lookup key.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  static final Object[][] contents = {
      {BAD_JDK_VER_TITLE, "Version JDK non prise en charge"},
      {BAD_JDK_VER,
          "Vous tentez d''ex\u00e9cuter le produit avec Java {0}.\n\nL''ex\u00e9cution de ce produit est prise " +
                  "en charge avec une version Java minimale {1} et une version maximale inf\u00e9rieure \u00e0 {2}.\n\nMettez \u00e0 " +
                  "jour SetJavaHome dans jdeveloper/jdev/bin/jdev.conf pour pointer une autre version de " +
                  "Java.\n\nCe produit ne sera pas pris en " +
                  "charge et risque de ne pas s''ex\u00e9cuter correctement si vous poursuivez. Voulez-vous " +
          "malgr\u00e9 tout continuer ?"},
      {BAD_JDK_VER_NO_PROMPT,
          "AVERTISSEMENT : ce produit est certifi\u00e9 sur JDK {0}. Vous tentez de l''ex\u00e9cuter sur " +
                  "JDK {1}. Il risque de ne pas s''ex\u00e9cuter correctement avec cette version de " +
          "JDK."},
      {JDK_CHECKBOX_TEXT, "Ignorer ce message la prochaine fois"},
      {JDK_CHECKBOX_MNEMONIC, "S"},
      { SPLASH_SCREEN_LOADING_TITLE, "Chargement..." },
  };
  
  /**
   * Public and without arguments so that getBundle can create the bundle reflectively.
   */
  public LauncherBundle_fr() {
    super();
  }
  
  /**
   * Hands back the static table itself, not a copy, so every instance shares one array.
   */
  public Object[][] getContents() {
    return contents;
  }
}
