/*
 * Supplies the German launcher texts as a ListResourceBundle that ResourceBundle.getBundle picks
 * through the _de class suffix. For Locale.GERMANY it is used once no LauncherBundle_de_DE class
 * is found. getContents hands the key/value table to the superclass, which builds its lookup map
 * from it on first use.
 */
package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_de.
 * This is the German version of the LauncherBundle.
 *
 * @hidden
 */
public class LauncherBundle_de extends ListResourceBundle {
  /**
   * Each key constant equals its own name, so a lookup by constant and a lookup by the plain
   * string reach the same row.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  /**
   * By its wording, BAD_JDK_VER expects {0} to be the running Java, {1} the minimum and {2} an
   * upper bound it must stay below. Its breaks are written as backslash-n pairs, not real
   * newlines.
   */
  static final Object[][] contents = {
      {BAD_JDK_VER_TITLE, "Nicht unterst\u00fctzte JDK-Version"}, 
      {BAD_JDK_VER,
          "Sie versuchen, das Produkt mit Java {0} auszuf\u00fchren.\\n\\nZur Ausf\u00fchrung dieses Produkts ist " +
                  "mindestens eine Java-Version von {1} und h\u00f6chstens eine Version unter {2} " +
                  "erforderlich.\\n\\nAktualisieren Sie SetJavaHome in jdeveloper/jdev/bin/jdev.conf, damit auf eine " +
                  "andere Java-Version verwiesen wird.\\n\\nDieses Produkt wird nicht unterst\u00fctzt und kann nicht " +
          "ordnungsgem\u00e4\u00df ausgef\u00fchrt werden, wenn Sie fortfahren. Dennoch fortfahren?"},
      {BAD_JDK_VER_NO_PROMPT,
          "WARNUNG: Dieses Produkt ist zertifiziert f\u00fcr JDK {0}. Sie versuchen, es mit JDK {1} einzusetzen. " +
                  "Beim Einsatz des Produkts mit Ihrer JDK-Version k\u00f6nnen Fehler auftreten."},
      {JDK_CHECKBOX_TEXT, "Diese Meldung nicht mehr anzeigen"},
      {JDK_CHECKBOX_MNEMONIC, "S"},
      { SPLASH_SCREEN_LOADING_TITLE, "Wird geladen..." },
  };
  
  /**
   * getBundle creates the bundle through this public no-argument constructor.
   */
  public LauncherBundle_de() {
    super();
  }
  
  /**
   * Returns the shared static array itself. ListResourceBundle throws NullPointerException for a
   * null key or value in it.
   */
  public Object[][] getContents() {
    return contents;
  }
  
}
