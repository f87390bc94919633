/*
 * Supplies the Spanish launcher texts as a ListResourceBundle that ResourceBundle.getBundle
 * chooses for any Spanish locale, such as es_ES or es_MX, when no class for the country is found.
 * The key constants label the rows of contents, and getContents passes those rows to the
 * superclass for its lookup map.
 */
package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_es
 * This is the Spanish version of the LauncherBundle
 *
 * @hidden
 */
public class LauncherBundle_es extends ListResourceBundle {
  /**
   * Keys match their constant names, so getString("BAD_JDK_VER") and getString(BAD_JDK_VER) return
   * the same text.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  /**
   * BAD_JDK_VER carries the three placeholders {0}, {1} and {2}, and BAD_JDK_VER_NO_PROMPT carries
   * two. The text uses backslash-n pairs where paragraph breaks fall.
   */
  static final Object[][] contents = {
      {BAD_JDK_VER_TITLE, "Versi\u00f3n JDK no soportada"},
      {BAD_JDK_VER,
          "Est\u00e1 intentando ejecutar con Java {0}.\\n\\nLa ejecuci\u00f3n de este producto est\u00e1 soportada con " +
                  "una versi\u00f3n de Java m\u00ednima {1} y una versi\u00f3n m\u00e1xima inferior a {2}.\\n\\nActualice" +
                  " SetJavaHome en jdeveloper/jdev/bin/jdev.conf para apuntar a otra versi\u00f3n de Java.\\n\\nEste " +
                  "producto no estar\u00e1 soportado y puede que no se ejecute correctamente si contin\u00faa. \u00bfDesea " +
          "continuar de todas formas?"},
      {BAD_JDK_VER_NO_PROMPT,
          "ADVERTENCIA: Este producto est\u00e1 certificado en JDK {0}. Est\u00e1 intentando ejecutarlo en JDK {1}. " +
                  "Puede que este producto no se ejecute correctamente en esta versi\u00f3n de JDK."},
      {JDK_CHECKBOX_TEXT, "Omitir Este Mensaje la Pr\u00f3xima Vez"},
      {JDK_CHECKBOX_MNEMONIC, "S"},
      { SPLASH_SCREEN_LOADING_TITLE, "Cargando..." },
  };
  
  /**
   * A public no-argument constructor is what getBundle needs to instantiate the class
   * reflectively.
   */
  public LauncherBundle_es() {
    super();
  }
  
  /**
   * If the same key appeared twice in this table, the later row would replace the earlier one in
   * the superclass's map.
   */
  public Object[][] getContents() {
    return contents;
  }
}
