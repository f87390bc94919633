/*
 * Supplies the Italian launcher texts as a ListResourceBundle selected by ResourceBundle.getBundle
 * through the _it class suffix, for example for it_IT or it_CH. The key constants name the rows of
 * contents, and getContents gives those rows to the superclass, which answers getString calls from
 * them.
 */
package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_it
 * This is the Italian version of the LauncherBundle
 *
 * @hidden
 */
public class LauncherBundle_it extends ListResourceBundle {
  /**
   * Key strings equal the constant names, so a text can be fetched with either one.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  /**
   * Doubled apostrophes such as L''esecuzione survive MessageFormat-style formatting as a single
   * apostrophe and keep {0}, {1} and {2} active. Paragraph breaks are written as backslash-n
   * pairs.
   */
  static final Object[][] contents = {
      {BAD_JDK_VER_TITLE, "Versione JDK non supportata" },
      {BAD_JDK_VER,
          "Tentativo di esecuzione con Java {0}.\\n\\nL''esecuzione di questo prodotto \u00e8 supportata con una " +
                  "versione Java minima {1} e una versione massima minore di {2}.\\n\\nAggiornare SetJavaHome in " +
                  "jdeveloper/jdev/bin/jdev.conf in modo da puntare a un''altra versione Java.\\n\\nSe si continua, " +
                  "il prodotto non sar\u00e0 supportato e potrebbe non essere eseguito in modo corretto. Continuare " +
          "comunque?"},
      {BAD_JDK_VER_NO_PROMPT,
          "AVVERTENZA: questo prodotto \u00e8 certificato su JDK {0}. Tentativo di esecuzione su JDK {1}. Questo " +
                  "prodotto potrebbe non essere eseguito correttamente su questa versione di JDK."},
      {JDK_CHECKBOX_TEXT, "Salta questo messaggio la prossima volta"},
      {JDK_CHECKBOX_MNEMONIC, "S" },
      { SPLASH_SCREEN_LOADING_TITLE, "Caricamento in corso..." },
  };
  
  /**
   * getBundle needs this public no-argument constructor to instantiate the class.
   */
  public LauncherBundle_it() {
    super();
  }
  /**
   * Returns the shared static array on every call.
   */
  public Object[][] getContents() {
    return contents;
  }
}
